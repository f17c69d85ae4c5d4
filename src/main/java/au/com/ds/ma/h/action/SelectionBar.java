/*
 * Builds a horizontal row of twelve icon buttons and switches which ones are visible according to
 * an (editing, selection) state. The constructor calls initButtons, which creates and adds every
 * button, fills the buttons list and the groups map, and shows the idle group. Everything else
 * reads those two structures, so initButtons must run first. updateButtonVisibility picks the set
 * keyed by a ButtonGroup and hides every other button, while the recycle button follows the note
 * id instead. setButtonHandler sends clicks from every button in the list to one shared function,
 * which tells the buttons apart by the View it receives.
 */
package au.com.ds.ma.h.action;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.anko.$$Anko$Factories$Sdk15View;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Each button is held in up to three places: its own field, the buttons list, and one or more sets
 * in groups. These are linked only by the references initButtons stored, so all three must be kept
 * in step when a button is replaced.
 */
public final class SelectionBar extends LinearLayout {

    /**
     * Value-type key for groups: one of the four combinations of the editing and selection flags.
     * Equality and hash depend only on the two flags, so a ButtonGroup created at lookup time
     * finds the entry stored under an equal one.
     */
    public static final class ButtonGroup {
        private final boolean editing;
        private final boolean selection;

        public ButtonGroup(boolean editing, boolean selection) {
            this.editing = editing;
            this.selection = selection;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ButtonGroup)) {
                return false;
            }
            ButtonGroup buttonGroup = (ButtonGroup) obj;
            return this.editing == buttonGroup.editing && this.selection == buttonGroup.selection;
        }

        @Override
        public final int hashCode() {
            // The hash is editing*31 + selection, which gives a distinct value for each of the
            // four keys: (false,false)=0, (false,true)=1, (true,false)=31, (true,true)=32.
            int result = (this.editing ? 1 : 0) * 31;
            return result + (this.selection ? 1 : 0);
        }

        @Override
        public final String toString() {
            return "ButtonGroup(editing=" + this.editing + ", selection=" + this.selection + ")";
        }
    }

    /**
     * Each field pairs one ImageButton with its icon. initButtons assigns all twelve during
     * construction.
     */
    public DetailsButtonInfo btnBinRecycle;
    public DetailsButtonInfo btnCancel;
    public DetailsButtonInfo btnConfirm;
    public DetailsButtonInfo btnDelete;
    public DetailsButtonInfo btnDone;
    public DetailsButtonInfo btnEdit;
    public DetailsButtonInfo btnFav;
    public DetailsButtonInfo btnProtect;
    public DetailsButtonInfo btnSelectAll;
    public DetailsButtonInfo btnSelectCopy;
    public DetailsButtonInfo btnSelectCut;
    public DetailsButtonInfo btnShare;
    /**
     * All twelve buttons in a fixed order: confirm, cancel, cut, edit, delete, select all, copy,
     * share, fav, done, protect, recycle. This order drives the listener and visibility loops. It
     * is not the on-screen order.
     */
    public List<DetailsButtonInfo> buttons;
    /**
     * Maps each of the four ButtonGroup states to the buttons visible in that state. btnBinRecycle
     * is in none of the sets; btnShare is in three of them.
     */
    public Map<ButtonGroup, ? extends Set<DetailsButtonInfo>> groups;
    /**
     * The last function passed to setButtonHandler, or null if none has been set. getButtonHandler
     * reads it back.
     */
    private Function1<? super View, Unit> buttonHandler;

    /**
     * Gives every button in buttons a new ClickHandlerListener that wraps the same handler. The
     * handler must therefore tell buttons apart by the clicked View, for example by comparing it
     * with getBtnEdit().getButton(). A button swapped in later through a setter gets no listener
     * until this is called again.
     */
    public final void setButtonHandler(Function1<? super View, Unit> handler) {
        this.buttonHandler = handler;
        Iterable<DetailsButtonInfo> iterable = this.buttons;
        // Throws Kotlin's uninitialized-property exception if buttons was never set; once the
        // constructor has run, it always is.
        if (iterable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttons");
        }
        // Collects the ImageButtons first. The capacity is the list size (12 after initButtons),
        // or 10 for an iterable that is not a collection.
        Collection imageButtons = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (DetailsButtonInfo button : iterable) {
            imageButtons.add(button.getButton());
        }
        for (ImageButton button : (List<ImageButton>) imageButtons) {
            View.OnClickListener buttonClickListener;
            // A null handler gives a null listener, which clears any listener set by an earlier
            // call.
            if (handler != null) {
                buttonClickListener = new ClickHandlerListener(handler);
            } else {
                buttonClickListener = null;
            }
            button.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * Builds the whole bar and returns the delegate context that was used to add the views. The
     * order matters: the twelve buttons must exist before buttons and groups are built from their
     * fields, and both must exist before the final visibility loop. It is called once, from the
     * constructor.
     */
    private final AnkoContext<SelectionBar> initButtons(int iconColor, Drawable drawable) {
        // A delegate context around this view: views added through it become children of this
        // SelectionBar rather than of a new parent.
        AnkoContext<SelectionBar> layoutContext = AnkoContext.Companion.createDelegate(this);
        // Dividers appear only between buttons, none before the first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Color 0 is fully transparent, so the divider draws nothing visible; it only carries the
        // 3dp left and top insets set below.
        Drawable colorDrawable = new ColorDrawable(0);
        Drawable[] layers = new Drawable[]{colorDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, DimensionsKt.dip(layoutContext.getCtx(), 3), DimensionsKt.dip(layoutContext.getCtx(), 3), 0, 0);
        setDividerDrawable(layerDrawable);
        ViewManager viewManager = layoutContext;
        // Each button below repeats three steps: create an ImageButton in this bar's context, add
        // it to the bar through the delegate, and store it with its icon. Children of a
        // LinearLayout with no orientation set are laid out left to right. This creation order
        // (select all, cut, edit, delete, copy, share, confirm, cancel, fav, done, protect,
        // recycle) is therefore the on-screen order.
        View view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        ImageButton imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnSelectAll = new DetailsButtonInfo(imageButton, MaterialIcons.md_select_all);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnSelectCut = new DetailsButtonInfo(imageButton, MaterialIcons.md_content_cut);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnEdit = new DetailsButtonInfo(imageButton, MaterialIcons.md_edit);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnDelete = new DetailsButtonInfo(imageButton, MaterialIcons.md_delete);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnSelectCopy = new DetailsButtonInfo(imageButton, MaterialIcons.md_content_copy);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnShare = new DetailsButtonInfo(imageButton, MaterialIcons.md_share);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        // btnConfirm and btnDone use the same md_done icon. They belong to different groups:
        // confirm to the editing states, done to the idle state.
        this.btnConfirm = new DetailsButtonInfo(imageButton, MaterialIcons.md_done);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnCancel = new DetailsButtonInfo(imageButton, MaterialIcons.md_clear);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnFav = new DetailsButtonInfo(imageButton, MaterialIcons.md_star_border);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnDone = new DetailsButtonInfo(imageButton, MaterialIcons.md_done);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        this.btnProtect = new DetailsButtonInfo(imageButton, MaterialIcons.md_security);
        view = $$Anko$Factories$Sdk15View.INSTANCE.getIMAGE_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        imageButton = (ImageButton) view;
        AnkoInternals.INSTANCE.addView(viewManager, view);
        // btnBinRecycle takes its icon from the community icon set, unlike the other eleven
        // buttons.
        this.btnBinRecycle = new DetailsButtonInfo(imageButton, MaterialCommunityIcons.mdi_recycle);
        // Wrap-content size in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), CustomLayoutPropertiesKt.getWrapContent());
        // Above the view with id 3, at the parent's left. These params only take effect when the
        // parent is a RelativeLayout holding a sibling with id 3.
        layoutParams.addRule(RelativeLayout.ABOVE, 3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A 5dp margin on every side of the bar.
        CustomLayoutPropertiesKt.setMargin((ViewGroup.MarginLayoutParams) layoutParams, DimensionsKt.dip(layoutContext.getCtx(), 5));
        setLayoutParams(layoutParams);
        // The order in this array becomes the order of buttons. Each null check passes here,
        // because every field was assigned just above.
        DetailsButtonInfo[] buttonArray = new DetailsButtonInfo[12];
        DetailsButtonInfo detailsButtonInfo = this.btnConfirm;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        }
        buttonArray[0] = detailsButtonInfo;
        detailsButtonInfo = this.btnCancel;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
        }
        buttonArray[1] = detailsButtonInfo;
        detailsButtonInfo = this.btnSelectCut;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCut");
        }
        buttonArray[2] = detailsButtonInfo;
        detailsButtonInfo = this.btnEdit;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnEdit");
        }
        buttonArray[3] = detailsButtonInfo;
        detailsButtonInfo = this.btnDelete;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
        }
        buttonArray[4] = detailsButtonInfo;
        detailsButtonInfo = this.btnSelectAll;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectAll");
        }
        buttonArray[5] = detailsButtonInfo;
        detailsButtonInfo = this.btnSelectCopy;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCopy");
        }
        buttonArray[6] = detailsButtonInfo;
        detailsButtonInfo = this.btnShare;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        }
        buttonArray[7] = detailsButtonInfo;
        detailsButtonInfo = this.btnFav;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnFav");
        }
        buttonArray[8] = detailsButtonInfo;
        detailsButtonInfo = this.btnDone;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDone");
        }
        buttonArray[9] = detailsButtonInfo;
        detailsButtonInfo = this.btnProtect;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnProtect");
        }
        buttonArray[10] = detailsButtonInfo;
        detailsButtonInfo = this.btnBinRecycle;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBinRecycle");
        }
        buttonArray[11] = detailsButtonInfo;
        this.buttons = CollectionsKt.listOf(buttonArray);
        Iterable<DetailsButtonInfo> iterable = this.buttons;
        if (iterable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttons");
        }
        for (DetailsButtonInfo info : iterable) {
            // Each icon is drawn in iconColor at action-bar size. Each button's background is the
            // result of drawable.mutate(), called once per button.
            info.getButton().setImageDrawable(new IconDrawable(getContext(), info.getIcon()).color(iconColor).actionBarSize());
            CustomViewPropertiesKt.setBackgroundDrawable(info.getButton(), drawable.mutate());
        }
        // Builds the four visibility sets. Idle (false, false): edit, delete, share, fav, done,
        // protect. Selection only (false, true): copy, select all, share. Editing only (true,
        // false): confirm, cancel. Editing with selection (true, true): cut, copy, select all,
        // share, confirm, cancel.
        Pair[] pairs = new Pair[4];
        ButtonGroup buttonGroup = new ButtonGroup(false, false);
        DetailsButtonInfo[] groupButtons = new DetailsButtonInfo[6];
        DetailsButtonInfo member = this.btnEdit;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnEdit");
        }
        groupButtons[0] = member;
        member = this.btnDelete;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
        }
        groupButtons[1] = member;
        member = this.btnShare;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        }
        groupButtons[2] = member;
        member = this.btnFav;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnFav");
        }
        groupButtons[3] = member;
        member = this.btnDone;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDone");
        }
        groupButtons[4] = member;
        member = this.btnProtect;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnProtect");
        }
        groupButtons[5] = member;
        pairs[0] = TuplesKt.to(buttonGroup, SetsKt.setOf(groupButtons));
        buttonGroup = new ButtonGroup(false, true);
        groupButtons = new DetailsButtonInfo[3];
        member = this.btnSelectCopy;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCopy");
        }
        groupButtons[0] = member;
        member = this.btnSelectAll;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectAll");
        }
        groupButtons[1] = member;
        member = this.btnShare;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        }
        groupButtons[2] = member;
        pairs[1] = TuplesKt.to(buttonGroup, SetsKt.setOf(groupButtons));
        buttonGroup = new ButtonGroup(true, false);
        groupButtons = new DetailsButtonInfo[2];
        member = this.btnConfirm;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        }
        groupButtons[0] = member;
        member = this.btnCancel;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
        }
        groupButtons[1] = member;
        pairs[2] = TuplesKt.to(buttonGroup, SetsKt.setOf(groupButtons));
        buttonGroup = new ButtonGroup(true, true);
        groupButtons = new DetailsButtonInfo[6];
        member = this.btnSelectCut;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCut");
        }
        groupButtons[0] = member;
        member = this.btnSelectCopy;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCopy");
        }
        groupButtons[1] = member;
        member = this.btnSelectAll;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectAll");
        }
        groupButtons[2] = member;
        member = this.btnShare;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        }
        groupButtons[3] = member;
        member = this.btnConfirm;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        }
        groupButtons[4] = member;
        member = this.btnCancel;
        if (member == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
        }
        groupButtons[5] = member;
        pairs[3] = TuplesKt.to(buttonGroup, SetsKt.setOf(groupButtons));
        // All four keys are distinct, so mapOf keeps all four pairs.
        this.groups = MapsKt.mapOf(pairs);
        Iterable<DetailsButtonInfo> allButtons = this.buttons;
        if (allButtons == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttons");
        }
        // Initially only the buttons of the idle group (not editing, nothing selected) are shown.
        for (DetailsButtonInfo buttonInfo : allButtons) {
            // This key is present in the map built just above, so the null branch is not reached
            // here.
            Set<DetailsButtonInfo> group = this.groups.get(new ButtonGroup(false, false));
            if (group == null) {
                Intrinsics.throwNpe();
            }
            ImageButton button = buttonInfo.getButton();
            boolean hidden = !group.contains(buttonInfo);
            // Hidden buttons are GONE, so they take no space in the row.
            button.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        // The constructor does not use the returned context.
        return layoutContext;
    }

    /**
     * Each getter returns its field, or throws Kotlin's uninitialized-property exception when the
     * field is null. After construction that happens only if the public field was set to null
     * directly.
     */
    public final DetailsButtonInfo getBtnBinRecycle() {
        DetailsButtonInfo detailsButtonInfo = this.btnBinRecycle;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnBinRecycle");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnCancel() {
        DetailsButtonInfo detailsButtonInfo = this.btnCancel;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnConfirm() {
        DetailsButtonInfo detailsButtonInfo = this.btnConfirm;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnDelete() {
        DetailsButtonInfo detailsButtonInfo = this.btnDelete;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnDone() {
        DetailsButtonInfo detailsButtonInfo = this.btnDone;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDone");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnEdit() {
        DetailsButtonInfo detailsButtonInfo = this.btnEdit;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnEdit");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnFav() {
        DetailsButtonInfo detailsButtonInfo = this.btnFav;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnFav");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnProtect() {
        DetailsButtonInfo detailsButtonInfo = this.btnProtect;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnProtect");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnSelectAll() {
        DetailsButtonInfo detailsButtonInfo = this.btnSelectAll;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectAll");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnSelectCopy() {
        DetailsButtonInfo detailsButtonInfo = this.btnSelectCopy;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCopy");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnSelectCut() {
        DetailsButtonInfo detailsButtonInfo = this.btnSelectCut;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSelectCut");
        }
        return detailsButtonInfo;
    }

    public final DetailsButtonInfo getBtnShare() {
        DetailsButtonInfo detailsButtonInfo = this.btnShare;
        if (detailsButtonInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnShare");
        }
        return detailsButtonInfo;
    }

    /**
     * Returns the list object that initButtons stored, or the one last passed to setButtons.
     */
    public final List<DetailsButtonInfo> getButtons() {
        List<DetailsButtonInfo> list = this.buttons;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttons");
        }
        return list;
    }

    /**
     * Returns the stored map itself. Its value type is widened from a wildcard Set to Set through
     * a raw Map.
     */
    public final Map<ButtonGroup, Set<DetailsButtonInfo>> getGroups() {
        Map map = this.groups;
        if (map == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groups");
        }
        return map;
    }

    /**
     * Each setter rejects null and only replaces the field. The buttons list, the groups map, the
     * view hierarchy and the click listeners still refer to the old DetailsButtonInfo.
     * updateButtonVisibility and setButtonHandler therefore ignore the new button unless buttons
     * and groups are replaced too.
     */
    public final void setBtnBinRecycle(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnBinRecycle = detailsButtonInfo;
    }

    public final void setBtnCancel(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnCancel = detailsButtonInfo;
    }

    public final void setBtnConfirm(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnConfirm = detailsButtonInfo;
    }

    public final void setBtnDelete(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnDelete = detailsButtonInfo;
    }

    public final void setBtnDone(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnDone = detailsButtonInfo;
    }

    public final void setBtnEdit(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnEdit = detailsButtonInfo;
    }

    public final void setBtnFav(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnFav = detailsButtonInfo;
    }

    public final void setBtnProtect(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnProtect = detailsButtonInfo;
    }

    public final void setBtnSelectAll(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnSelectAll = detailsButtonInfo;
    }

    public final void setBtnSelectCopy(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnSelectCopy = detailsButtonInfo;
    }

    public final void setBtnSelectCut(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnSelectCut = detailsButtonInfo;
    }

    public final void setBtnShare(DetailsButtonInfo detailsButtonInfo) {
        Intrinsics.checkParameterIsNotNull(detailsButtonInfo, "<set-?>");
        this.btnShare = detailsButtonInfo;
    }

    /**
     * Replacing the list changes which buttons setButtonHandler and updateButtonVisibility act on.
     * It does not add views to the bar or remove any.
     */
    public final void setButtons(List<DetailsButtonInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.buttons = list;
    }

    /**
     * updateButtonVisibility reads the set for whichever of the four keys the current state names,
     * so a replacement map needs an entry for every state that is used.
     */
    public final void setGroups(Map<ButtonGroup, ? extends Set<DetailsButtonInfo>> map) {
        Intrinsics.checkParameterIsNotNull(map, "<set-?>");
        this.groups = map;
    }

    /**
     * iconColor colors every icon, and drawable supplies each button's background. A null drawable
     * is rejected before any button is built. All views, the buttons list and the groups map exist
     * once this returns.
     */
    public SelectionBar(Context context, int iconColor, Drawable drawable) {
        super(context);
        Intrinsics.checkParameterIsNotNull(drawable, "iconBackground");
        initButtons(iconColor, drawable);
    }

    /**
     * Returns null until setButtonHandler is called with a non-null function.
     */
    public final Function1<View, Unit> getButtonHandler() {
        return (Function1<View, Unit>) this.buttonHandler;
    }

    /**
     * Shows the buttons of the group for the editing and selection state and hides the rest. The
     * empty-bin button, in no group, shows only on the bin (note -4).
     */
    public final void updateButtonVisibility(boolean editing, boolean selection, int activeNoteId) {
        // A new key that is equal by value to one stored in groups; see ButtonGroup.equals.
        Set<DetailsButtonInfo> group = this.groups.get(new ButtonGroup(editing, selection));
        for (DetailsButtonInfo buttonInfo : this.buttons) {
            // btnBinRecycle is in no set, so this loop always hides it; the next line then sets
            // its final visibility.
            buttonInfo.getButton().setVisibility(group.contains(buttonInfo) ? View.VISIBLE : View.GONE);
        }
        // Trace: editing=false, selection=true, activeNoteId=-4 shows copy, select all, share and
        // recycle. The same call with editing=true hides recycle, whatever the note id.
        getBtnBinRecycle().getButton().setVisibility(activeNoteId == -4 && !editing ? View.VISIBLE : View.GONE);
    }
}
