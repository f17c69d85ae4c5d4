/*
 * Serves as the process-wide Application object. Its constructor publishes itself through the
 * Companion so other code can reach it statically. onCreate then initialises preferences, reads
 * version data and the build date, and registers icon fonts. Kotpref is initialised before
 * anything else in onCreate, so preference models such as SettingsManager can only be read after
 * that call. Failures while reading version or build data are swallowed, which leaves those fields
 * at their defaults.
 */
package au.com.ds.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.chibatching.kotpref.Kotpref;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class App extends Application {
    public static final Companion companion = new Companion(null);

    /**
     * Sets the static instance during construction, before onCreate runs, so getInstance returns
     * this object from then on.
     */
    public App() {
        companion.setInstance(this);
    }

    private static App instance;
    /**
     * Fixed constant returned by both getBuildId methods; it is not read from the installed
     * package.
     */
    private static final String buildId = "bccdaa70";

    private String versionName;
    private int versionCode;
    private int versionNumber;
    private Date buildDate;

    public static final void setInstance(App app) {
        App.instance = app;
    }

    public static final String getBuildId() {
        return buildId;
    }

    public static final App getInstance() {
        return instance;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Kotpref.INSTANCE.init(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            // Takes the first two dot-separated parts as major and minor: "2.15.1" gives 2 * 100 +
            // 15 = 215. A name with only one part, or with a non-numeric part, throws. The catch
            // swallows that after versionName and versionCode are already set, so versionNumber
            // stays 0.
            List<String> split = StringsKt.split(versionName, new char[]{'.'}, false, 0);
            versionNumber = Integer.parseInt(split.get(0)) * 100 + Integer.parseInt(split.get(1));
        } catch (Exception e) {
        }
        try {
            // The build date is taken from the timestamp of the dex entry in the installed APK
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            // Try-with-resources closes the ZipFile. If the entry is missing, ze is null and the
            // resulting exception is swallowed, so buildDate stays null.
            try (ZipFile zf = new ZipFile(applicationInfo.sourceDir)) {
                ZipEntry ze = zf.getEntry("classes.dex");
                buildDate = new Date(ze.getTime());
            }
        } catch (Exception e) {
        }

        // Registers both icon font modules, so icons from either set can be used once onCreate has
        // run.
        Iconify.with(new MaterialModule()).with(new MaterialCommunityModule());
    }

    public static final class Companion {
        private Companion() {
            // Intentionally empty
        }

        /**
         * The marker argument is ignored; this constructor creates the single Companion held in
         * App.companion.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getBuildId() {
            return App.getBuildId();
        }

        public final void setInstance(App app) {
            App.setInstance(app);
        }

        public final App getInstance() {
            return App.getInstance();
        }

        /**
         * Unlike getInstance, this throws a NullPointerException when no instance is set, so
         * callers either get a non-null App or fail at once.
         */
        public final App requireInstance() {
            App app = getInstance();
            if (app == null) {
                Intrinsics.throwNpe();
            }
            return app;
        }
    }

}
