/*
 * Fixes ThemeManager as the type argument that ThemeManagerLookup reads back reflectively.
 */
package au.com.ds.app;

import au.com.ds.ma.theme.ThemeManager;

import com.github.salomonbrys.kodein.TypeReference;

public final class ThemeManagerLookupTypeToken extends TypeReference<ThemeManager> {
    ThemeManagerLookupTypeToken() {
    }
}
