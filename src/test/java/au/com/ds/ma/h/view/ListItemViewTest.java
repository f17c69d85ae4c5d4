/*
 * Builds ListItemView rows on the application context and puts each one through measure, layout
 * and draw on a 400x60 bitmap, so the drawing code runs. The strike-through test reads the title
 * paint after drawing, and the search row test passes as long as drawing under native graphics
 * throws nothing. The action mode test wraps a callback whose create step adds one item,
 * invalidates the wrapper, and checks that the menu holds one item and that performing it reaches
 * the callback.
 */
package au.com.ds.ma.h.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A note row strikes its title through when the note is a done task, and only then; a search row draws
 * without bread crumbs. A text selection's action mode builds its menu once and reports its clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class ListItemViewTest {
    /**
     * Sets the title and the strike flag before drawing, so the title paint is read after a full
     * draw.
     */
    private static ListItemView drawRow(boolean done) {
        ListItemView row = new ListItemView(RuntimeEnvironment.getApplication());
        row.setTitle("Buy milk");
        row.setStrikeThroughTitle(done);
        return draw(row);
    }

    private static ListItemView draw(ListItemView row) {
        // EXACTLY specs fix the size at 400x60, which matches the layout bounds and the bitmap.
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchRowWithoutBreadCrumbsDraws() {
        ListItemView row = new ListItemView(RuntimeEnvironment.getApplication());
        row.setMode(ListItemView.ListItemMode.SEARCH);
        draw(row);
    }

    @Test
    public void actionModeMenuIsCreatedOnceAndItsClicksReachTheCallback() {
        List<MenuItem> clicked = new ArrayList<>();
        ActionModeWrapper mode = new ActionModeWrapper(RuntimeEnvironment.getApplication(), new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode m, Menu menu) { menu.add("Copy"); return true; }
            // onPrepareActionMode returns false, and the test expects one invalidate to leave
            // exactly the single item that create added.
            @Override public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) { return clicked.add(item); }
            @Override public void onDestroyActionMode(ActionMode m) { }
        });
        mode.invalidate();
        assertEquals(1, mode.getMenu().size());
        // Performing item 0 through the menu builder is expected to go to onActionItemClicked,
        // which records it in clicked.
        mode.getMenuBuilder().performItemAction(mode.getMenu().getItem(0), 0);
        assertEquals(1, clicked.size());
    }
}
