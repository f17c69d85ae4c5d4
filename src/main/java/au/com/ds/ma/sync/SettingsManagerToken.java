package au.com.ds.ma.sync;

import au.com.ds.app.SettingsManager;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the settings binding. */
public final class SettingsManagerToken extends TypeReference<SettingsManager> {
    /**
     * Package-private, so only this package builds the settings lookup token.
     */
    SettingsManagerToken() {}
}
