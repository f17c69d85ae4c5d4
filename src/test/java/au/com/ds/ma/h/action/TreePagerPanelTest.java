/*
 * Shows a TreePagerPanel, replaces it with a plain View, initializes navigation, and checks that
 * the pager has no adapter while it is off screen. It then shows the panel again, initializes
 * again, and checks that the adapter has one page per hierarchy note. Each NoteListView found must
 * have as its parent the hierarchy note at its own position.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.oakleaf.model.Note;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tree pager has one page per hierarchy level, each a note list of that level; off the screen it follows nothing. */
@RunWith(RobolectricTestRunner.class)
public class TreePagerPanelTest {
    private UiFixture app;

    @Before
    public void open() throws Exception {
        app = new UiFixture();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void onePageAndNoteListPerLevel() {
        TreePagerPanel tree = app.show(new TreePagerPanel(app.activity));
        NavigationController navigation = app.get(NavigationController.class);
        // The panel is detached before initialize, so the updates from initialize arrive while it
        // is off screen.
        app.show(new View(app.activity));
        navigation.initialize();
        ShadowLooper.idleMainLooper();
        assertNull(tree.pagerView.getAdapter());
        app.show(tree);
        // The first initialize left the pager without an adapter, so it is repeated with the panel
        // shown.
        navigation.initialize();
        ShadowLooper.idleMainLooper();

        List<Note> levels = navigation.getHierarchy();
        assertEquals(levels.size(), tree.pagerView.getAdapter().getCount());
        List<NoteListView> lists = UiFixture.find(tree, NoteListView.class);
        assertFalse(lists.isEmpty());
        for (NoteListView list : lists) {
            // Each list's position indexes the hierarchy, so position 0 must hold the first
            // level's note as its parent.
            assertEquals(levels.get(list.getPosition()).getNoteId(), list.getParentNote().getNoteId());
        }
    }
}
