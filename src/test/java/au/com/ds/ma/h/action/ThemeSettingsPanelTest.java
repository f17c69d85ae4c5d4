/*
 * Builds a ThemeSettingsPanel in a fully set-up MainActivity and reaches the ThemeManager through
 * the activity bindings' client. One test moves the first slider and reads the note detail text
 * size from the manager. It then presses the button labelled with close_msg and checks that the
 * size is back to the value read before the panel was built. The other test checks that the
 * general section title gets a background when the panel is built, that a style event leaves it
 * without one once the panel is no longer the content, and that the next event sets it again after
 * the panel is shown once more.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.ma.events.AppThemeUpdated;
import au.com.ds.ma.h.view.ColorPickerView;
import au.com.ds.ma.theme.ThemeKey;
import au.com.ds.ma.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The theme panel edits the theme live through ThemeManager; Close puts back the theme it opened with.
 * It is styled when built, and restyled on a new style while it is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsPanelTest {
    /**
     * Walks depth-first and adds each view before its children, so matches come out in tree order.
     * It fills the list passed in and returns that same list.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void sliderChangesTheThemeAndCloseRestoresIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThemeManager themes = ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
        // The size is read before the panel exists, and Close is expected to restore this value.
        float openedWith = themes.getTheme().getNoteDetailsTextSize();

        ThemeSettingsPanel panel = new ThemeSettingsPanel(activity, new View(activity));
        assertEquals(10, find(panel, ColorPickerView.class, new ArrayList<>()).size());

        // Setting progress 70 on the first SeekBar is expected to change the manager's text size
        // to exactly 20 right away.
        find(panel, SeekBar.class, new ArrayList<>()).get(0).setProgress(70);
        assertEquals(20f, themes.getTheme().getNoteDetailsTextSize(), 0f);

        // Close is found by the text of its string resource, and every button with that text is
        // clicked.
        for (Button button : find(panel, Button.class, new ArrayList<>())) {
            if (button.getText().toString().equals(activity.getString(au.com.ds.app.R.string.close_msg))) button.performClick();
        }
        assertEquals(openedWith, themes.getTheme().getNoteDetailsTextSize(), 0f);
        assertTrue(themes.isSettingsPanelOn());
    }

    @Test
    public void styledWhenBuiltAndRestyledOnlyWhileAttached() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThemeManager themes = ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
        ThemeSettingsPanel panel = new ThemeSettingsPanel(activity, new View(activity));
        TextView general = null;
        for (TextView t : find(panel, TextView.class, new ArrayList<>())) {
            if (t.getText().toString().equals(activity.getString(au.com.ds.app.R.string.sett_section_general_title))) general = t;
        }
        assertNotNull(general.getBackground());

        // Setting the panel as content and then a plain View attaches and detaches the panel, so
        // it is off screen when the first event is posted.
        activity.setContentView(panel);
        activity.setContentView(new View(activity));
        // The background is cleared by hand, so any restyle would show up as a non-null
        // background.
        general.setBackground(null);
        themes.getBus().post(new AppThemeUpdated(ThemeKey.THEME_STYLE));
        assertNull(general.getBackground());
        // The panel is attached again, so the second THEME_STYLE event is expected to restyle it.
        activity.setContentView(panel);
        themes.getBus().post(new AppThemeUpdated(ThemeKey.THEME_STYLE));
        assertNotNull(general.getBackground());
    }
}
