/*
 * Builds backgrounds and color state lists from the current theme's colors for the activity's
 * views. Each create method returns a new object on each call. Most read colors through the
 * activity's ThemeManager, but createColorStateList uses this class's own lazily looked-up
 * ThemeManager. The theme's selectableItemBackground resource id is resolved once, on first use,
 * and reused after that. Sizes are converted from dip with the activity's display metrics.
 */
package au.com.ds.app;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import au.com.ds.ma.theme.ThemeManager;

import com.github.salomonbrys.kodein.Kodein;

import org.jetbrains.anko.DimensionsKt;

/**
 * Provides drawables with the current theme applied
 */
public final class ThemeDrawables {

    /**
     * Reflection references naming the two lazily delegated properties, themeManager and
     * listItemNormalBackgroundResId.
     */
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThemeDrawables.class), "themeManager", "getThemeManager()Lau/com/ds/ma/theme/ThemeManager;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThemeDrawables.class), "listItemNormalBackgroundResId", "getListItemNormalBackgroundResId()I"))};

    private final Lazy themeManager$delegate;
    private final Lazy listItemNormalBackgroundResId$delegate;
    /**
     * Supplies the resources, theme, ThemeManager and display density used by every create method.
     */
    private final MainActivity activity;

    public ThemeDrawables(MainActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        Kodein client = ActivityBindings.getClient();
        Function0<Kodein> createInstance = new ThemeManagerKodeinHolder(client);
        // Lazy, so the Kodein lookup runs only on the first getThemeManager call.
        themeManager$delegate = LazyKt.lazy((Function0) new ThemeManagerLookup(createInstance, null));
        // Lazily resolves the theme's selectableItemBackground resource id
        final class ListItemBackgroundResId extends Lambda<Object> implements Function0<Object> {
            @Override
            public Object invoke() {
                return getResourceId();
            }

            public final int getResourceId() {
                TypedValue value = new TypedValue();
                // Passing true resolves references, so resourceId names the final resource rather
                // than an intermediate attribute.
                ThemeDrawables.this.getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                return value.resourceId;
            }

            ListItemBackgroundResId() {
                super(0);
            }
        }
        // Computed once, on the first getListItemNormalBackgroundResId call. A later change of the
        // activity's theme does not update the cached id.
        listItemNormalBackgroundResId$delegate = LazyKt.lazy((Function0) new ListItemBackgroundResId());
    }

    /**
     * Returns the activity
     */
    public final MainActivity getActivity() {
        return this.activity;
    }

    /**
     * Returns the selectable item background of the activity's theme
     */
    public final Drawable createListItemNormalBackground() {
        // The activity theme is passed so that theme attributes inside the drawable resolve. The
        // resource id comes from the cached lazy value.
        Drawable drawable = activity.getResources().getDrawable(getListItemNormalBackgroundResId(), activity.getTheme());
        // These checks throw if getDrawable returned null, so callers never receive null.
        Intrinsics.checkExpressionValueIsNotNull(drawable, "resources.getDrawable(li…alBackgroundResId, theme)");
        Intrinsics.checkExpressionValueIsNotNull(drawable, "with(activity) {\n       …ndResId, theme)\n        }");
        return drawable;
    }

    /**
     * Returns a drawable colored with the current theme's color
     */
    public final Drawable createColorDrawable() {
        // The note-details text color is passed through ThemeManager.adjustAlpha with 0xff before
        // being wrapped.
        return new ColorDrawable(activity.getThemeManager().adjustAlpha(activity.getThemeManager().getTheme().getNoteDetailsTextColor(), 0xff));
    }

    /**
     * Returns the theme's color layered under the selectable item background
     */
    public final Drawable createLayerDrawable() {
        // LayerDrawable draws its layers in array order, so the plain theme color sits underneath
        // the selectable item background.
        return new LayerDrawable(new Drawable[]{new ColorDrawable(activity.getThemeManager().getTheme().getNoteDetailsTextColor()), activity.getResources().getDrawable(getListItemNormalBackgroundResId(), activity.getTheme())});

    }

    /**
     * Returns a circular ripple drawable that gets a highlighted stroke when selected
     */
    public final Drawable createRippleDrawable() {
        // The ripple is tinted with the toolbar primary color.
        ColorStateList colorStateList = ColorStateList.valueOf(activity.getThemeManager().getTheme().getToolbarPrimaryColor());
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected state is added first because a StateListDrawable uses the first entry whose
        // states match. The empty default set matches everything, so it has to come last.
        int[] selectedState = {android.R.attr.state_selected};
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(activity.getThemeManager().getTheme().getToolbarBgColor());
        // Selected circles get a 2dp stroke in the toolbar primary color.
        gradientDrawable.setStroke(DimensionsKt.dip(activity, 2), activity.getThemeManager().getTheme().getToolbarPrimaryColor());

        stateListDrawable.addState(selectedState, gradientDrawable);

        int[] defaultState = {};
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(activity.getThemeManager().getTheme().getToolbarBgColor());
        // The unselected stroke color is the note-details background color run through adjustAlpha
        // with -100.
        int strokeColor = activity.getThemeManager().adjustAlpha(activity.getThemeManager().getTheme().getNoteDetailsBgColor(), -100);
        gradientDrawable.setStroke(DimensionsKt.dip(activity, 1), strokeColor);

        // Inset by 1dp on every side, so the unselected circle is drawn slightly inside the bounds
        // of the selected one.
        stateListDrawable.addState(defaultState, new InsetDrawable(gradientDrawable, DimensionsKt.dip(activity, 1)));

        // With no mask layer, the ripple is clipped to the content drawable, here the circular
        // state list.
        return new RippleDrawable(colorStateList, stateListDrawable, null);
    }

    /**
     * Returns a color state list for the current theme, dimmed when disabled
     */
    public final ColorStateList createColorStateList() {
        // The negative attribute matches "not enabled" and is listed first, so disabled views get
        // the list background color adjusted by -150. Enabled views get the plain color.
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}}, new int[]{this.getThemeManager().adjustAlpha(this.getThemeManager().getTheme().getListBgColor(), -150), this.getThemeManager().getTheme().getListBgColor()});
    }

    private final int getListItemNormalBackgroundResId() {
        // The lazy value is boxed, so it is unboxed here to an int.
        return ((Number) listItemNormalBackgroundResId$delegate.getValue()).intValue();
    }

    public final ThemeManager getThemeManager() {
        return (ThemeManager) themeManager$delegate.getValue();
    }
}
