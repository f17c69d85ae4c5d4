package au.com.ds.ma.h.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A note row strikes its title through when the note is a done task, and only then. */
@RunWith(RobolectricTestRunner.class)
public class ListItemViewTest {
    private static ListItemView drawRow(boolean done) {
        ListItemView row = new ListItemView(RuntimeEnvironment.getApplication());
        row.setTitle("Buy milk");
        row.setStrikeThroughTitle(done);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 60);
        row.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        return row;
    }

    @Test
    public void doneTaskTitleIsStruckThrough() {
        assertTrue(drawRow(true).getTitleTextPaint().isStrikeThruText());
        assertFalse(drawRow(false).getTitleTextPaint().isStrikeThruText());
    }
}
