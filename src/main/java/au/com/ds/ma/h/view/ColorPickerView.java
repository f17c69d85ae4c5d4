/*
 * Builds one settings row: a title label that takes the spare width, and a 200dp swatch that shows
 * the colour as hex text on that colour. Tapping the swatch opens a colour dialog through
 * ColorClickHandler, which writes the chosen value back with setColor and then notifies the
 * handler. setColor and setBgColor both repaint the swatch. The text colour is chosen for contrast
 * from the colour, or from bgColor when the colour is mostly transparent. The activity and theme
 * drawables come from Kodein through Lazy values that must exist before the row is built.
 */
package au.com.ds.ma.h.view;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.app.ThemeDrawables;

import com.github.salomonbrys.kodein.Kodein;

import org.jetbrains.anko.$$Anko$Factories$Sdk15View;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk15ListenersKt;
import org.jetbrains.anko.Sdk15PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;

public final class ColorPickerView extends LinearLayout {
    /**
     * Property metadata for the two delegated properties: index 0 for activity and index 1 for
     * drawables. The getters fetch their entry, but each value comes from its Lazy alone.
     */
    static final KProperty[] propertyDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPickerView.class), "activity", "getActivity()Lau/com/ds/app/MainActivity;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPickerView.class), "drawables", "getDrawables()Lau/com/ds/app/ThemeDrawables;"))};
    /**
     * Resolved through ActivityLookup on the first getActivity call; later calls reuse the same
     * instance.
     */
    private final Lazy activityProvider;
    /**
     * Starts at 0 and is only consulted for text contrast when the colour's alpha is below 180.
     */
    private int bgColor;
    private final Lazy drawablesProvider;
    private int color;
    /**
     * Set once by createRow. Before that, updateIndicator throws an uninitialized-property
     * exception.
     */
    private TextView indicator;

    public final int getBgColor() {
        return this.bgColor;
    }

    /**
     * Repaints at once so the contrast choice reflects the new background; this needs the row to
     * be built.
     */
    public final void setBgColor(int value) {
        this.bgColor = value;
        updateIndicator();
    }

    public final int getColor() {
        return this.color;
    }

    /**
     * Called by createRow with the initial colour and by the dialog's confirm button with the
     * chosen one.
     */
    public final void setColor(int value) {
        this.color = value;
        updateIndicator();
    }

    // Shows the color code on the indicator and picks black or white text so it stays readable.
    private final void updateIndicator() {
        TextView receiver = this.indicator;
        if (receiver == null) {
            Intrinsics.throwUninitializedPropertyAccessException("indicator");
        }
        // %08X prints all 32 ARGB bits, alpha first. For example, opaque red 0xFFFF0000 becomes
        // "#FFFF0000", and negative ints still print as eight hex digits.
        receiver.setText(String.format("#%08X", Integer.valueOf(this.color)));
        TextView background = this.indicator;
        if (background == null) {
            Intrinsics.throwUninitializedPropertyAccessException("indicator");
        }
        Sdk15PropertiesKt.setBackgroundColor(background, this.color);
        // The sum of the three channels runs from 0 to 765, and 381 is about halfway. For example,
        // opaque grey 0xFF808080 sums to 384 and gets black text, while 0xFF7F7F7F sums to 381 and
        // gets white.
        int brightness = Color.red(this.color) + Color.green(this.color) + Color.blue(this.color);
        TextView textColorTarget = this.indicator;
        if (textColorTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("indicator");
        }
        // When the alpha of color is below 180, the sum for bgColor decides instead of the
        // colour's own: a sum of 600 picks black text and a sum of 0 picks white.
        Sdk15PropertiesKt.setTextColor(textColorTarget,
                (Color.alpha(this.color) < 180 ? Color.red(this.bgColor) + Color.green(this.bgColor) + Color.blue(this.bgColor) > 381 : brightness > 381) ? Color.BLACK : Color.WHITE);
    }

    /**
     * Performs the Kodein lookup on the first call only; a missing binding fails here rather than
     * in the constructor.
     */
    public final MainActivity getActivity() {
        Lazy provider = this.activityProvider;
        KProperty thisProperty = propertyDelegates[0];
        return (MainActivity) provider.getValue();
    }

    public final ThemeDrawables getDrawables() {
        Lazy provider = this.drawablesProvider;
        KProperty thisProperty = propertyDelegates[1];
        return (ThemeDrawables) provider.getValue();
    }

    /**
     * The two Lazy fields must be assigned before createRow, because building the swatch calls
     * getDrawables. The handler receives each colour confirmed in the dialog.
     */
    public ColorPickerView(Context context, String title, int initialColor, Function1<? super Integer, Unit> handler) {
        super(context);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        Kodein activityClient = ActivityBindings.getClient();
        Function0<Kodein> activityClientProvider = (Function0) new KodeinForActivity(activityClient);
        // A null tag looks up the untagged MainActivity binding.
        this.activityProvider = LazyKt.lazy((Function0) new ActivityLookup(activityClientProvider, null));
        Kodein drawablesClient = ActivityBindings.getClient();
        Function0<Kodein> drawablesClientProvider = (Function0) new KodeinForDrawables(drawablesClient);
        this.drawablesProvider = LazyKt.lazy((Function0) new DrawablesLookup(drawablesClientProvider, null));
        createRow(title, initialColor, handler);
    }

    private final AnkoContext<ColorPickerView> createRow(String title, int initialColor, Function1<? super Integer, Unit> handler) {
        // The delegate adds each created view as a child of this layout rather than of a new
        // parent.
        AnkoContext<ColorPickerView> ui = AnkoContext.Companion.createDelegate(this);
        ViewManager manager = ui;
        View view = $$Anko$Factories$Sdk15View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0));
        TextView text = (TextView) view;
        text.setText(title);
        text.setTextSize(16.0f);
        CustomViewPropertiesKt.setHorizontalPadding(text, DimensionsKt.dip(text.getContext(), 5));
        CustomViewPropertiesKt.setLeftPadding(text, DimensionsKt.dip(text.getContext(), 15));
        // Weight 1 lets the title fill whatever width the fixed 200dp swatch leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent());
        layoutParams.weight = 1.0f;
        text.setLayoutParams(layoutParams);
        AnkoInternals.INSTANCE.addView(manager, view);
        View view2 = $$Anko$Factories$Sdk15View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0));
        TextView colorText = (TextView) view2;
        colorText.setTextSize(16.0f);
        CustomViewPropertiesKt.setHorizontalPadding(colorText, DimensionsKt.dip(colorText.getContext(), 5));
        CustomViewPropertiesKt.setBackgroundDrawable(colorText,
                new LayerDrawable(new Drawable[]{new ColorDrawable(Color.GREEN), getDrawables().createListItemNormalBackground()}));
        // The handler gets the swatch, this picker and the caller's handler, so a confirmed colour
        // updates both the picker and the caller.
        Sdk15ListenersKt.onClick(colorText, (Function1) new ColorClickHandler(colorText, this, title, handler, initialColor));
        colorText.setGravity(Gravity.CENTER);
        colorText.setLayoutParams(new LinearLayout.LayoutParams(DimensionsKt.dip(colorText.getContext(), 200), CustomLayoutPropertiesKt.getMatchParent()));
        AnkoInternals.INSTANCE.addView(manager, view2);
        // Must be assigned before setColor below, which would otherwise throw when repainting.
        this.indicator = colorText;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent());
        // These margins apply to the whole row inside its parent.
        layoutParams3.topMargin = DimensionsKt.dip(ui.getCtx(), 10);
        layoutParams3.rightMargin = DimensionsKt.dip(ui.getCtx(), 20);
        setLayoutParams(layoutParams3);
        // Paints the swatch and its hex text with the initial colour, using the default bgColor of
        // 0 for contrast.
        setColor(initialColor);
        return ui;
    }
}
