/*
 * Checks how StateManager saves and restores the main list's view mode in the "StateManager"
 * preferences file. Each list mode keeps its own filter and sort under keys ending in a number.
 * Loading with null returns the last view saved. A stored ordinal outside its enum makes the load
 * fall back to the no-argument default MainViewMode.
 */
package au.com.ds.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.ds.ma.navigation.MainViewMode;
import au.com.ds.ma.navigation.MainViewMode.ListViewFilter;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;
import au.com.ds.oakleaf.model.NoteRepository.SortField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StateManager", Context.MODE_PRIVATE);
    }

    @Test
    public void eachListKeepsItsOwnFilterAndSortAcrossARestart() {
        StateManager state = new StateManager();
        MainViewMode inbox = new MainViewMode(ListViewMode.INBOX, ListViewFilter.SHOW_COMPLETED, SortField.TITLE, "");
        MainViewMode search = new MainViewMode(ListViewMode.SEARCH, ListViewFilter.SHOW_INCOMPLETED, SortField.UPDATE_DATE, "milk");
        state.saveViewMode(inbox);
        state.saveViewMode(search);

        // Sort is stored as the enum ordinal under a per-list key: the inbox's TITLE sort is still
        // found under sortMode_1 after the search view was saved.
        assertEquals(SortField.TITLE.ordinal(), stored().getInt("sortMode_1", -1));
        StateManager afterRestart = new StateManager();
        // Null asks for the last saved view, here the search with its query "milk". A list never
        // saved, like HOME, comes back as SHOW_ALL with MANUAL sort and an empty query.
        assertEquals(search, afterRestart.loadViewMode(null));
        assertEquals(inbox, afterRestart.loadViewMode(ListViewMode.INBOX));
        assertEquals(new MainViewMode(ListViewMode.HOME, ListViewFilter.SHOW_ALL, SortField.MANUAL, ""),
                afterRestart.loadViewMode(ListViewMode.HOME));
    }

    @Test
    public void aStoredValueOutsideItsEnumGivesTheDefaultView() {
        StateManager state = new StateManager();
        state.saveViewMode(new MainViewMode(ListViewMode.BIN, ListViewFilter.SHOW_COMPLETED, SortField.TITLE, ""));
        // Overwriting the bin's sort with 99, an ordinal outside SortField, makes the whole load
        // return the default view rather than a partly restored one.
        stored().edit().putInt("sortMode_3", 99).commit();

        assertEquals(new MainViewMode(), new StateManager().loadViewMode(null));
    }
}
