/*
 * Compares the versionCode stored in settings with the installed one, and when they differ,
 * records the new code. If no code had been recorded before, it also turns on cloud sync when a
 * token and an account are already saved. App's instance must be set first, because getInstance's
 * result is used without a null check.
 */
package au.com.ds.app;

import android.util.Log;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.base.Strings;

public class VersionChecker {

    private SettingsManager settingsManager;

    public VersionChecker(TKodein provider) {
        settingsManager = provider.instance(SettingsManager.class);
    }

    public void checkVersion() {
        int ver = settingsManager.getCurrentAppVersion();
        int newVer = App.companion.getInstance().getVersionCode();

        Log.i("VER", "Old version " + ver + " new " + newVer);

        if (ver != newVer) {

            if (ver == 0) {
                // No stored version yet: keep cloud sync on when credentials already exist
                if (!Strings.isNullOrEmpty(settingsManager.getCloudToken()) && !Strings.isNullOrEmpty(settingsManager.getCloudAccount())) {
                    Log.i("VER", "Enabling cloud sync");
                    settingsManager.setCloudEnabledNew(true);
                }
            }

            // Written on every mismatch, so the branch runs once per version change and a later
            // launch with the same code does nothing.
            settingsManager.setCurrentAppVersion(newVer);
            Log.i("VER", "Setting current version to " + newVer);
        }
    }
}
