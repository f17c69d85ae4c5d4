package au.com.ds.app;

import au.com.ds.ma.theme.ThemeOption;

/**
 * Switch table for ThemeOption values
 */
public final class ThemeOptionSwitchMap {
    public static final int[] $SwitchMap$au$com$ds$ma$theme$ThemeOption = new int[ThemeOption.values().length];

    static {
        $SwitchMap$au$com$ds$ma$theme$ThemeOption[ThemeOption.TOOLBAR_PRIMARY_COLOR.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$theme$ThemeOption[ThemeOption.THEME_STYLE.ordinal()] = 2;
    }
}
