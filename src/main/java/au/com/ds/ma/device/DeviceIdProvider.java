/*
 * Gathers device and user details for a policy request and bundles them in createPolicyParams. It
 * reads the identifier, the model name and the "android:" platform string through LazyValue
 * wrappers. It reads account emails, app and OS versions and the language on each call. The
 * constructor takes Context and SettingsManager from the injector. The identifier supplier and the
 * account lookups read that Context; the cloud email comes from SettingsManager.
 */
package au.com.ds.ma.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import au.com.ds.app.App;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.navigation.LazyValue;
import au.com.ds.oakleaf.rest.policy.events.GetPolicyParams;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.collect.Sets;
import com.google.common.base.Supplier;
import com.splunk.mint.Mint;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class DeviceIdProvider {
    private SettingsManager settings;
    private Context context;

    /**
     * Tries ANDROID_ID from secure settings first and falls back to the telephony device ID.
     * Exceptions from either lookup are swallowed, so the result is null when both fail or return
     * null.
     */
    private LazyValue<String> deviceId = new LazyValue<>(new Supplier() {
        public String readDeviceId() {
            String deviceId = null;
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            // Reached when the secure-settings lookup returned null or threw.
            if (deviceId == null) {
                try {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                }
            }
            return deviceId;
        }

        @Override
        public Object get() {
            return readDeviceId();
        }
    });
    /**
     * Builds a display name from manufacturer and model. For example, manufacturer "acme" with
     * model "X1" gives "ACME X1", while model "Acme X1" is returned unchanged because it already
     * contains the manufacturer.
     */
    private LazyValue<String> deviceModel = new LazyValue<>(new Supplier() {
        public String readDeviceModel() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // If only one of the two values is null, the other is returned; if both are null, the
            // result is "unknown".
            if (model == null || manufacturer == null) {
                if (model == null && manufacturer == null) {
                    return "unknown";
                }
                if (model == null) {
                    return manufacturer;
                }
                return model;
            }
            // The containment check ignores case, so a manufacturer name already in the model is
            // not repeated.
            if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
                return model;
            }
            return manufacturer.toUpperCase() + " " + model;
        }

        @Override
        public Object get() {
            return readDeviceModel();
        }
    });
    /**
     * Prefixes the device model, so "ACME X1" becomes "android:ACME X1".
     */
    private LazyValue<String> platformId = new LazyValue<>(new Supplier() {
        public String readPlatformId() {
            return "android:" + getDeviceModel();
        }

        @Override
        public Object get() {
            return readPlatformId();
        }
    });

    public DeviceIdProvider(TKodein injector) {
        context = injector.instance(Context.class);
        settings = injector.instance(SettingsManager.class);
    }

    public String getDeviceId2() {
        return deviceId.get();
    }

    /**
     * First collects "com.google" account names that match the email pattern, then falls back to
     * all accounts only if none matched. Lookup failures are logged through Mint and never thrown,
     * so the set can be empty. Duplicates collapse because it is a set.
     */
    public Set<String> getAccountEmails() {
        Set<String> emails = Sets.newHashSet();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            Mint.logException("Couldn't get list of accounts. Security exception.", "DeviceIdProvider", e);
        } catch (Exception e) {
            Mint.logException("Couldn't get list of accounts. Other exception.", "DeviceIdProvider", e);
        }
        // The fallback also runs when the first lookup threw, since emails is still empty then.
        if (emails.isEmpty()) {
            try {
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        emails.add(account.name);
                    }
                }
            } catch (SecurityException e) {
                Mint.logException("Couldn't get list of accounts. Security exception.", "DeviceIdProvider", e);
            } catch (Exception e) {
                Mint.logException("Couldn't get list of accounts. Other exception.", "DeviceIdProvider", e);
            }
        }
        // The cloud account is added as is, without the email-pattern filter.
        if (settings.getCloudEnabledNew()) {
            emails.add(settings.getCloudAccount());
        }
        return emails;
    }

    public String getAppVersion() {
        return App.companion.getInstance().getVersionName();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceModel() {
        return deviceModel.get();
    }

    public String getPlatformId() {
        return platformId.get();
    }

    /**
     * Each call re-reads the accounts, versions and language. The last argument is always the
     * literal "un".
     */
    public GetPolicyParams createPolicyParams() {
        return new GetPolicyParams(
                getDeviceId2(),
                getDeviceModel(),
                getAccountEmails(),
                getAppVersion(),
                getOsVersion(),
                getLanguage2(),
                "un"
        );
    }
}
