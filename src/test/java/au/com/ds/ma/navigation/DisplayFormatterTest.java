/*
 * Checks how DisplayFormatter words dates relative to the current clock, that it returns an empty
 * string for a null date, its title fallback for a missing title, and that takeSelectedText
 * returns the whole text of an unfocused TextView.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayFormatterTest {

    @Test
    public void relativeDatesAndTitles() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayFormatter formatter = new DisplayFormatter(context);
        long now = System.currentTimeMillis();

        // An offset of 30 s in either direction counts as now, worded as the past or the future.
        assertEquals("just now", formatter.formatRelative(new Date(now - 30_000)));
        assertEquals("in a moment", formatter.formatRelative(new Date(now + 30_000)));
        // 150 s is 2.5 minutes and reads as 2 minutes, 3 h plus 60 s reads as 3 hours, and
        // 90,000,000 ms is 25 hours and reads as 1 day.
        assertEquals("2 minutes ago", formatter.formatRelative(new Date(now - 150_000)));
        assertEquals("in 3 hours", formatter.formatRelative(new Date(now + 3 * 3_600_000 + 60_000)));
        assertEquals("1 day ago", formatter.formatRelative(new Date(now - 90_000_000)));
        assertEquals("", formatter.formatDate(null));

        assertEquals("(no title)", formatter.getTitleOrDefault(note(null)));
        assertEquals("Shopping", formatter.getTitleOrDefault(note("Shopping")));
    }

    @Test
    public void takesTheWholeTextWhenNotFocused() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("all of it");
        assertEquals("all of it", DisplayFormatter.takeSelectedText(view, false));
    }

    private static Note note(String title) {
        // Only the title changes between calls, and both dates are the current time.
        return new NoteEntityImpl(1, null, -1, 0, null, title, null, new Date(), new Date(), null, false);
    }
}
