/*
 * Checks that ThemeManager applies, saves and reloads theme choices. It finds its event bus,
 * context and SettingsManager through the Kodein container that @Before installs with
 * ActivityBindings.setClient. The test keeps the bus and settings instances itself, so a second
 * ThemeManager made after a save reads the same JSON, standing in for a restart. The checks cover
 * style and colour edits, a fallback to defaults on unreadable settings, and a theme copy that
 * stays apart from the original.
 */
package au.com.ds.ma.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.AppThemeUpdated;

import com.github.salomonbrys.kodein.CInstance;
import com.github.salomonbrys.kodein.Kodein;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private final AppEventBus bus = new AppEventBus();
    private final SettingsManager settings = new SettingsManager();

    /**
     * Collects the key of each AppThemeUpdated event the bus delivers to onEvent, in arrival
     * order.
     */
    public static class Listener {
        public final List<ThemeKey> updates = new ArrayList<>();

        public void onEvent(AppThemeUpdated event) {
            updates.add(event.getUpdate());
        }
    }

    @Before
    public void bindings() {
        final Context context = RuntimeEnvironment.getApplication();
        // The builder lambda is Kotlin-typed, so from Java it must return Unit.INSTANCE.
        ActivityBindings.setClient(Kodein.Companion.invoke(false, builder -> {
            builder.getTyped().bind(AppEventBus.class, null, null).with(new CInstance<>(AppEventBus.class, bus));
            builder.getTyped().bind(Context.class, null, null).with(new CInstance<>(Context.class, context));
            builder.getTyped().bind(SettingsManager.class, null, null).with(new CInstance<>(SettingsManager.class, settings));
            return Unit.INSTANCE;
        }));
    }

    @Test
    public void aChosenStyleAndColourAreAppliedSavedAsJsonAndLoadedAfterARestart() {
        ThemeManager themes = new ThemeManager();
        assertEquals(ThemeStyle.black01, themes.getTheme().getStyle());
        // Six built-in custom themes come with the defaults.
        assertEquals(6, themes.getCustomThemes().size());
        Listener listener = new Listener();
        themes.getBus().register(listener);

        // As the settings panel does: pick a style, change a colour, post the change, save.
        AppSettings appSettings = themes.getTheme().getAppSettings();
        appSettings.setStyle(ThemeStyle.white01);
        // The theme for the new style is taken from the custom themes map, which is what gets
        // serialised below.
        themes.setTheme(new AppTheme(appSettings, themes.getCustomThemes().get(ThemeStyle.white01)));
        // The restart check shows this edit reaches the saved bundle through that map's theme
        // details.
        themes.getTheme().getThemeDetails().setToolbarBgColor(0xff123456);
        themes.getBus().post(new AppThemeUpdated(ThemeKey.THEME_STYLE));
        settings.setSettings(themes.getGson().toJson(new SettingsBundle(themes.getCustomThemes(), appSettings)));

        assertEquals(List.of(ThemeKey.THEME_STYLE), listener.updates);
        AppTheme restarted = new ThemeManager().getTheme();
        assertEquals(ThemeStyle.white01, restarted.getStyle());
        assertEquals(0xff123456, restarted.getToolbarBgColor());
        // Untouched values such as the 20.0 text size keep their defaults through the save and
        // reload.
        assertEquals(20.0f, restarted.getNoteDetailsTextSize(), 0f);
    }

    @Test
    public void unreadableSettingsGiveTheDefaultTheme() {
        // An unknown style with an empty theme map counts as unreadable, so both settings and
        // themes fall back to their defaults.
        settings.setSettings("{\"settings\":{\"style\":\"red01\"},\"customThemes\":{}}");

        ThemeManager themes = new ThemeManager();

        assertEquals(themes.getDefaultSettings(), themes.getTheme().getAppSettings());
        assertEquals(themes.getDefaultThemes(), themes.getCustomThemes());
    }

    @Test
    public void aCopyOfTheThemeKeepsItsColoursWhenTheThemeIsEdited() {
        AppTheme theme = new ThemeManager().getTheme();
        // The copy must hold its own details and settings: editing the original afterwards leaves
        // the copy's list item height at 45.
        AppTheme copy = theme.copy();
        assertEquals(theme, copy);

        theme.getThemeDetails().setListBgColor(0xff00ff00);
        theme.getAppSettings().setListItemHeight(60);

        assertNotEquals(theme, copy);
        assertEquals(45, copy.getListItemHeight());
    }
}
