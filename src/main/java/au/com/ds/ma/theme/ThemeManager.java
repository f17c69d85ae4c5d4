/*
 * Owns the current theme and the per-style colour map, loading both at construction from a JSON
 * string supplied by the settings manager. The constructor first installs lazy lookups for the
 * event bus, context and settings manager and creates the Gson instance, then calls loadSettings,
 * which needs both. loadSettings parses the string into a SettingsBundle, keeps its colour map,
 * and builds an AppTheme from the bundle's settings and the colours stored for its style; any
 * failure on the way swaps in the built-in themes and default settings. An alpha helper and a
 * settings panel flag are also kept here.
 */
package au.com.ds.ma.theme;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.Context;
import android.graphics.Color;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.events.AppEventBus;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kotson.GsonBuilderKt;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class ThemeManager {

    private boolean settingsPanelOn;
    /**
     * Shifts only the alpha channel and clamps it to 0..255, leaving red, green and blue as they
     * are. Example: alpha 200 with amount 100 gives 300, clamped to 255; alpha 20 with amount -50
     * gives -30, clamped to 0.
     */
    public final int adjustAlpha(int color, int amount) {
        int alpha = Math.min(Math.max(Color.alpha(color) + amount, 0), 255);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Assigned by loadSettings on both its success and fallback paths; getTheme throws if it is
     * read while still null.
     */
    public AppTheme theme;
    public HashMap<ThemeStyle, ThemeDetails> customThemes;
    private final Gson gson;

    public final HashMap<ThemeStyle, ThemeDetails> getDefaultThemes() {
        // Builds a fresh map on each call, with one ThemeDetails of ten colours for each of six
        // styles; every entry except white01 passes the same ten colour strings.
        return MapsKt.hashMapOf(
                TuplesKt.to(ThemeStyle.black01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                TuplesKt.to(ThemeStyle.white01, new ThemeDetails(Color.parseColor("#00ffffff"), Color.parseColor("#C4000000"), Color.parseColor("#90ffffff"),
                        Color.parseColor("#ffffffff"), Color.parseColor("#521f00e0"), Color.parseColor("#ff000000"),
                        Color.parseColor("#ffffffff"), Color.parseColor("#ff4c00e1"), Color.parseColor("#c6ff3500"),
                        Color.parseColor("#00ff3500"))),
                TuplesKt.to(ThemeStyle.gray01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                TuplesKt.to(ThemeStyle.green01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                TuplesKt.to(ThemeStyle.blue01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                TuplesKt.to(ThemeStyle.red01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))));
    }

    public final AppSettings getDefaultSettings() {
        // Style black01 is a key in the default map, so the fallback lookup in loadSettings finds
        // colours for it.
        return new AppSettings(ThemeStyle.black01, 20.0f, 45, false);
    }

    public final void setCustomThemes(HashMap<ThemeStyle, ThemeDetails> customThemes) {
        Intrinsics.checkParameterIsNotNull(customThemes, "<set-?>");
        this.customThemes = customThemes;
    }

    public final HashMap<ThemeStyle, ThemeDetails> getCustomThemes() {
        HashMap<ThemeStyle, ThemeDetails> customThemes = this.customThemes;
        if (customThemes == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customThemes");
        }
        return customThemes;
    }

    public final void setTheme(AppTheme theme) {
        Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
        this.theme = theme;
    }

    public final AppTheme getTheme() {
        AppTheme theme = this.theme;
        if (theme == null) {
            Intrinsics.throwUninitializedPropertyAccessException("theme");
        }
        return theme;
    }

    public final Gson getGson() {
        return this.gson;
    }

    public final void loadSettings() {
        // Every failure in this block, including Gson parse errors and the Kotlin null and
        // uninitialized-property checks, is handled by the catch below.
        try {
            Gson gson = this.gson;
            // The settings manager is fetched through its lazy lookup here, so the first call runs
            // the Kodein container lookup; that is why the constructor installs the lazies before
            // calling this method.
            String json = this.getSettingsManager().getSettings();
            Type type = new SettingsBundleToken().getType();
            Intrinsics.checkExpressionValueIsNotNull(type, "object : TypeToken<T>() {} .type");
            Type targetType;
            // SettingsBundle is a plain class, not a parameterized type, so the token's type goes
            // through removeTypeWildcards.
            if (type instanceof ParameterizedType && GsonBuilderKt.isWildcard((ParameterizedType) type)) {
                targetType = ((ParameterizedType) type).getRawType();
                Intrinsics.checkExpressionValueIsNotNull(targetType, "type.rawType");
            } else {
                targetType = GsonBuilderKt.removeTypeWildcards(type);
            }
            // A null stored string makes Gson return null, and the not-null check on the next line
            // then throws into the catch.
            Object parsed = gson.fromJson(json, targetType);
            Intrinsics.checkExpressionValueIsNotNull(parsed, "fromJson(json, typeToken<T>())");
            SettingsBundle bundle = (SettingsBundle)parsed;
            // The map is stored before the remaining checks; if any later step throws, the catch
            // replaces it with the defaults, so no half-loaded state is kept.
            this.customThemes = bundle.getCustomThemes();
            AppSettings settings = bundle.getSettings();
            HashMap<ThemeStyle, ThemeDetails> customThemes = this.customThemes;
            if (customThemes == null) {
                Intrinsics.throwUninitializedPropertyAccessException("customThemes");
            }
            // A bundle whose chosen style has no colours in its own map fails here through
            // throwNpe and falls back to the defaults; a null settings object fails on this same
            // line.
            Object details = customThemes.get(bundle.getSettings().getStyle());
            if(details == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(details, "customThemes[bundle.settings.style]!!");

            // The theme shares the bundle's AppSettings object and the map's ThemeDetails object
            // rather than copies of them.
            this.theme = new AppTheme(settings, (ThemeDetails)details);
        } catch (Exception e) {
            // The stored bundle could not be used, so the built-in themes and settings apply.
            this.customThemes  = this.getDefaultThemes();
            AppSettings defaultSettings = this.getDefaultSettings();
            // getDefaultThemes builds a second, separate map here, so the details taken from it
            // are not the object held in customThemes, though built from the same colours.
            Object details = this.getDefaultThemes().get(defaultSettings.getStyle());
            if(details == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(details, "defaultThemes[settings.style]!!");


            this.theme  =  new AppTheme(defaultSettings, (ThemeDetails)details);
        }

    }

    /**
     * Property references for bus, context and settingsManager, in that order; each getter below
     * reads the entry at its own index.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThemeManager.class), "bus", "getBus()Lau/com/ds/ma/events/AppEventBus;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThemeManager.class), "context", "getContext()Landroid/content/Context;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThemeManager.class), "settingsManager", "getSettingsManager()Lau/com/ds/app/SettingsManager;"))};

    public final void setSettingsPanelOn(boolean settingsPanelOn) {
        this.settingsPanelOn = settingsPanelOn;
    }

    /**
     * Only stored and returned in this class; nothing in this class reacts to it.
     */
    public final boolean isSettingsPanelOn() {
        return this.settingsPanelOn;
    }

    /**
     * Kotlin's lazy runs the lookup on the first getBus call and returns that cached bus
     * afterwards, with synchronized initialization.
     */
    private final Lazy bus$delegate;

    public final AppEventBus getBus() {
        Lazy lazy = this.bus$delegate;
        KProperty property = $$delegatedProperties[0];
        return (AppEventBus)lazy.getValue();
    }

    private final Lazy context$delegate;

    public final Context getContext() {
        Lazy lazy = this.context$delegate;
        KProperty property = $$delegatedProperties[1];
        return (Context)lazy.getValue();
    }

    private final Lazy settingsManager$delegate;

    public final SettingsManager getSettingsManager() {
        Lazy lazy = this.settingsManager$delegate;
        KProperty property = $$delegatedProperties[2];
        return (SettingsManager)lazy.getValue();
    }

    public ThemeManager() {
        // Each dependency gets its own provider over ActivityBindings.getClient(). No container
        // lookup happens here; the lookup classes do it only when their invoke() runs. The tag passed
        // to each is null.
        Kodein busKodein = ActivityBindings.getClient();
        Function0<?> busKodeinProvider = new KodeinForBus(busKodein);
        this.bus$delegate = LazyKt.lazy(new BusLookup(busKodeinProvider, null));
        Kodein contextKodein = ActivityBindings.getClient();
        Function0<?> contextKodeinProvider = new KodeinForContext(contextKodein);
        this.context$delegate = LazyKt.lazy(new ContextLookup(contextKodeinProvider, null));
        Kodein settingsKodein = ActivityBindings.getClient();
        Function0<?> settingsKodeinProvider = new KodeinForSettings(settingsKodein);
        this.settingsManager$delegate = LazyKt.lazy(new SettingsManagerLookup(settingsKodeinProvider, null));
        // Gson must exist before loadSettings runs, since that method reads this.gson.
        this.gson = new Gson();
        // Runs last so both the lazy settings manager and Gson are in place; afterwards theme and
        // customThemes are set unless the fallback itself throws.
        this.loadSettings();
    }

}
