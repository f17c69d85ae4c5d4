package au.com.ds.app;

import au.com.ds.ma.theme.ThemeManager;

import com.b.a.a.g;

public final class AppThemeServiceTypeToken extends g<ThemeManager> {
    AppThemeServiceTypeToken() {
    }
}
