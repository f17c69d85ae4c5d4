/*
 * Its generic supertype lets Gson recover SettingsBundle as the parse target.
 */
package au.com.ds.ma.theme;

import com.google.gson.reflect.TypeToken;

public final class SettingsBundleToken extends TypeToken<SettingsBundle> {
    SettingsBundleToken() {
    }
}
