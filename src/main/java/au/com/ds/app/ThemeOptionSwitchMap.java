/*
 * Lookup table indexed by ThemeKey ordinal. TOOLBAR_PRIMARY_COLOR maps to case 1, THEME_STYLE to
 * case 2, and every other key stays 0.
 */
package au.com.ds.app;

import au.com.ds.ma.theme.ThemeKey;

/**
 * Switch table for ThemeKey values
 */
public final class ThemeOptionSwitchMap {
    public static final int[] $SwitchMap$au$com$ds$ma$theme$ThemeOption = new int[ThemeKey.values().length];

    static {
        $SwitchMap$au$com$ds$ma$theme$ThemeOption[ThemeKey.TOOLBAR_PRIMARY_COLOR.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$theme$ThemeOption[ThemeKey.THEME_STYLE.ordinal()] = 2;
    }
}
