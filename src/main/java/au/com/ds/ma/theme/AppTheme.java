/*
 * Pairs an AppSettings with a ThemeDetails so callers read colours and settings from one object.
 * Colour getters forward to the details, while size, height, flag and style getters forward to the
 * settings. The constructor sets the delegate fields and the plain fields to the same two objects,
 * and no method here reassigns them. Because the held objects are shared, a setter later called on
 * that AppSettings is seen through this theme.
 */
package au.com.ds.ma.theme;

import kotlin.jvm.internal.Intrinsics;

public final class AppTheme {

    private final ThemeDetails themeDetailsDelegate;
    private final AppSettings appSettingsDelegate;

    private ThemeDetails themeDetails;
    private AppSettings appSettings;

    public final AppSettings getAppSettings() {
        return this.appSettings;
    }

    public final ThemeDetails getThemeDetails() {
        return this.themeDetails;
    }

    public final AppTheme copy() {
        // Mask 15 takes all four settings values from this.appSettings, yielding a new AppSettings
        // equal to the current one, so setter calls on the copy's settings leave this theme alone.
        // The 1023 mask has its ten low bits set, one per zero value passed to
        // ThemeDetails.copyDefault.
        return new AppTheme(AppSettings.copy(this.appSettings, null, 0.0F, 0, false, 15, null), ThemeDetails.copyDefault(this.themeDetails, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1023, null));
    }


    public int getDetailsSplitterColor() {
        return this.themeDetailsDelegate.getDetailsSplitterColor();
    }

    public int getListActiveItemBgColor() {
        return this.themeDetailsDelegate.getListActiveItemBgColor();
    }

    public int getListBgColor() {
        return this.themeDetailsDelegate.getListBgColor();
    }

    public int getListItemTextColor() {
        return this.themeDetailsDelegate.getListItemTextColor();
    }

    public int getListSplitterColor() {
        return this.themeDetailsDelegate.getListSplitterColor();
    }

    public int getNoteDetailsBgColor() {
        return this.themeDetailsDelegate.getNoteDetailsBgColor();
    }

    public int getNoteDetailsButtonBgColor() {
        return this.themeDetailsDelegate.getNoteDetailsButtonBgColor();
    }

    public int getNoteDetailsTextColor() {
        return this.themeDetailsDelegate.getNoteDetailsTextColor();
    }

    public int getToolbarBgColor() {
        return this.themeDetailsDelegate.getToolbarBgColor();
    }

    public int getToolbarPrimaryColor() {
        return this.themeDetailsDelegate.getToolbarPrimaryColor();
    }


    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AppTheme) {
                AppTheme that = (AppTheme) obj;
                // Equality goes by value of both held objects, so two themes built from separate
                // but equal settings and details are equal.
                if (Intrinsics.areEqual(this.appSettings, that.appSettings) && Intrinsics.areEqual(this.themeDetails, that.themeDetails)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int getListItemHeight() {
        return appSettingsDelegate.getListItemHeight();
    }

    public float getNoteDetailsTextSize() {
        return appSettingsDelegate.getNoteDetailsTextSize();
    }

    public boolean isShowDetailsInList() {
        return appSettingsDelegate.getShowDetailsInList();
    }

    public ThemeStyle getStyle() {
        return appSettingsDelegate.getStyle();
    }

    @Override
    public int hashCode() {
        AppSettings settings = this.appSettings;
        // Combined as the settings hash times 31 plus the details hash, matching the two fields
        // compared in equals.
        int result = (settings != null ? settings.hashCode() : 0) * 31;
        ThemeDetails details = this.themeDetails;
        result += details != null ? details.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "AppTheme(appSettings=" + this.appSettings + ", themeDetails=" + this.themeDetails + ")";
    }

    public AppTheme(AppSettings appSettings, ThemeDetails themeDetails) {
        Intrinsics.checkParameterIsNotNull(appSettings, "appSettings");
        Intrinsics.checkParameterIsNotNull(themeDetails, "themeDetails");

        this.themeDetailsDelegate = themeDetails;
        this.appSettingsDelegate = appSettings;
        this.appSettings = appSettings;
        this.themeDetails = themeDetails;
    }

}
