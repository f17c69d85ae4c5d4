package au.com.ds.ma.theme;

import a.a.s;
import a.c_2;
import a.d.b.i;
import a.d.b.p;
import a.d.b.r;
import a.g_2;

import android.content.Context;
import android.graphics.Color;

import au.com.ds.app.ContextBindings;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.event.EventBus;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Holds the current theme and the map of custom themes. The constructor calls loadSettings, so
 * both are set before construction returns.
 */
public final class ThemeManager {

    private boolean settingsPanelOn;
    /**
     * Only alpha changes and it is clamped to 0..255. For example, alpha 200 + 100 gives 255 and
     * alpha 50 - 80 gives 0. Red, green and blue pass through unchanged.
     */
    public final int adjustAlpha(int color, int amount) {
        int alpha = Math.min(Math.max(Color.alpha(color) + amount, 0), 255);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    public AppTheme theme;
    public HashMap<ThemeStyle, ThemeDetails> customThemes;
    private final Gson gson;

    /**
     * Each call builds new ThemeDetails objects, so entries from two calls are never the same
     * objects. black01, gray01, green01, blue01 and red01 share one set of colour values; only
     * white01 differs.
     */
    public final HashMap<ThemeStyle, ThemeDetails> getDefaultThemes() {
        return s.b(
                g_2.a(ThemeStyle.black01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                g_2.a(ThemeStyle.white01, new ThemeDetails(Color.parseColor("#00ffffff"), Color.parseColor("#C4000000"), Color.parseColor("#90ffffff"),
                        Color.parseColor("#ffffffff"), Color.parseColor("#521f00e0"), Color.parseColor("#ff000000"),
                        Color.parseColor("#ffffffff"), Color.parseColor("#ff4c00e1"), Color.parseColor("#c6ff3500"),
                        Color.parseColor("#00ff3500"))),
                g_2.a(ThemeStyle.gray01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                g_2.a(ThemeStyle.green01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                g_2.a(ThemeStyle.blue01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))),
                g_2.a(ThemeStyle.red01, new ThemeDetails(Color.parseColor("#00000000"), Color.parseColor("#C4FFFFFF"), Color.parseColor("#90000000"),
                        Color.parseColor("#00000000"), Color.parseColor("#7E000000"), Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#00000000"), Color.parseColor("#FFFDFFD1"), Color.parseColor("#C6000000"),
                        Color.parseColor("#A9000000"))));
    }

    /**
     * loadSettings looks this style up in getDefaultThemes, so it has to stay a key there.
     */
    public final AppSettings getDefaultSettings() {
        return new AppSettings(ThemeStyle.black01, 20.0f, 45, false);
    }

    public final void setCustomThemes(HashMap<ThemeStyle, ThemeDetails> customThemes) {
        i.b(customThemes, "<set-?>");
        this.customThemes = customThemes;
    }

    public final HashMap<ThemeStyle, ThemeDetails> getCustomThemes() {
        HashMap<ThemeStyle, ThemeDetails> customThemes = this.customThemes;
        if (customThemes == null) {
            i.b("customThemes");
        }
        return customThemes;
    }

    public final void setTheme(AppTheme theme) {
        i.b(theme, "<set-?>");
        this.theme = theme;
    }

    public final AppTheme getTheme() {
        AppTheme theme = this.theme;
        if (theme == null) {
            i.b("theme");
        }
        return theme;
    }

    public final Gson getGson() {
        return this.gson;
    }

    /**
     * Any exception in the try switches to the built-in themes and settings. Gson returns null for
     * a null or empty string, so the getCustomThemes call on the result then throws and takes that
     * same path.
     */
    public final void loadSettings() {
        try {
            Gson gson = this.gson;
            String json = this.getSettingsManager().getSettings();
            Type type = new SettingsBundleToken().getType();
            i.a(type, "object : TypeToken<T>() {} .type");
            Type targetType;
            // TypeToken<SettingsBundle> yields the class SettingsBundle itself, which is not a
            // ParameterizedType, so the else branch runs.
            if (type instanceof ParameterizedType && com.b.a.b.a_2.a((ParameterizedType) type)) {
                targetType = ((ParameterizedType) type).getRawType();
                i.a(targetType, "type.rawType");
            } else {
                targetType = com.b.a.b.a_2.a(type);
            }
            Object parsed = gson.fromJson(json, targetType);
            i.a(parsed, "fromJson(json, typeToken<T>())");
            SettingsBundle bundle = (SettingsBundle)parsed;
            // customThemes is assigned before the style lookup. If a later step throws, the catch
            // block overwrites it with the defaults.
            this.customThemes = bundle.getCustomThemes();
            AppSettings settings = bundle.getSettings();
            HashMap<ThemeStyle, ThemeDetails> customThemes = this.customThemes;
            if (customThemes == null) {
                i.b("customThemes");
            }
            // The details come from the stored map, not the defaults, so a stored bundle needs an
            // entry for its own style.
            Object details = customThemes.get(bundle.getSettings().getStyle());
            if(details == null) {
                i.a();
            }

            i.a(details, "customThemes[bundle.settings.style]!!");

            this.theme = new AppTheme(settings, (ThemeDetails)details);
        } catch (Exception e) {
            // The stored bundle could not be used, so the built-in themes and settings apply.
            this.customThemes  = this.getDefaultThemes();
            AppSettings defaultSettings = this.getDefaultSettings();
            // getDefaultThemes runs a second time here, so the details in theme are separate
            // objects from the entries now in customThemes.
            Object details = this.getDefaultThemes().get(defaultSettings.getStyle());
            if(details == null) {
                i.a();
            }

            i.a(details, "defaultThemes[settings.style]!!");


            this.theme  =  new AppTheme(defaultSettings, (ThemeDetails)details);
        }

    }

    /**
     * Order matters: getBus, getContext and getSettingsManager read entries 0, 1 and 2.
     */
    static final a.g.g[] $$delegatedProperties = new a.g.g[]{(a.g.g)r.a(new p(r.a(ThemeManager.class), "bus", "getBus()Lau/com/ds/ma/event/EventBus;")), (a.g.g)r.a(new p(r.a(ThemeManager.class), "context", "getContext()Landroid/content/Context;")), (a.g.g)r.a(new p(r.a(ThemeManager.class), "settingsManager", "getSettingsManager()Lau/com/ds/ma/SettingsManager;"))};

    public final void setSettingsPanelOn(boolean settingsPanelOn) {
        this.settingsPanelOn = settingsPanelOn;
    }

    public final boolean isSettingsPanelOn() {
        return this.settingsPanelOn;
    }

    private final a.b_2 bus$delegate;

    public final EventBus getBus() {
        a.b_2 lazy = this.bus$delegate;
        a.g.g property = $$delegatedProperties[0];
        // Index 0 is the "bus" entry of $$delegatedProperties.
        return (EventBus)lazy.a();
    }

    private final a.b_2 context$delegate;

    public final Context getContext() {
        a.b_2 lazy = this.context$delegate;
        a.g.g property = $$delegatedProperties[1];
        // Index 1 is the "context" entry of $$delegatedProperties.
        return (Context)lazy.a();
    }

    private final a.b_2 settingsManager$delegate;

    public final SettingsManager getSettingsManager() {
        a.b_2 lazy = this.settingsManager$delegate;
        a.g.g property = $$delegatedProperties[2];
        // Index 2 is the "settingsManager" entry of $$delegatedProperties.
        return (SettingsManager)lazy.a();
    }

    public ThemeManager() {
        // Each dependency gets its own provider over ContextBindings.getClient(). No container
        // lookup happens here; the lookup classes do it only when their a() runs. The tag passed
        // to each is null.
        com.b.a.a.d busKodein = ContextBindings.getClient();
        a.d.a.a_2 busKodeinProvider = new KodeinForBus(busKodein);
        this.bus$delegate = c_2.a(new BusLookup(busKodeinProvider, null));
        com.b.a.a.d contextKodein = ContextBindings.getClient();
        a.d.a.a_2 contextKodeinProvider = new KodeinForContext(contextKodein);
        this.context$delegate = c_2.a(new ContextLookup(contextKodeinProvider, null));
        com.b.a.a.d settingsKodein = ContextBindings.getClient();
        a.d.a.a_2 settingsKodeinProvider = new KodeinForSettings(settingsKodein);
        this.settingsManager$delegate = c_2.a(new SettingsManagerLookup(settingsKodeinProvider, null));
        // gson must be assigned before loadSettings, which parses with this.gson.
        this.gson = new Gson();
        this.loadSettings();
    }

}
