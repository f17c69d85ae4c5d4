/*
 * Registers four BackPressDispatcher handlers in mixed order. Each one logs its action and returns
 * true, false or null. The test checks the order they run in, the result, and what happens once no
 * handler is left.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.navigation.BackPressDispatcher.BackAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BackPressDispatcherTest {

    @Test
    public void handlersRunInEnumOrderUntilOneConsumes() {
        BackPressDispatcher dispatcher = new BackPressDispatcher();
        List<BackAction> ran = new ArrayList<>();
        dispatcher.getHandlers().put(BackAction.GO_UP_HIERARCHY, a -> { ran.add(a); return true; });
        dispatcher.getHandlers().put(BackAction.NOTIFY_BEFORE_EXIT, a -> { ran.add(a); return true; });
        dispatcher.getHandlers().put(BackAction.FINISH_EDIT_MODE, a -> { ran.add(a); return false; });
        dispatcher.getHandlers().put(BackAction.CANCEL_SELECT_MODE, a -> { ran.add(a); return null; });

        assertTrue(dispatcher.handleBackPress());
        // FINISH_EDIT_MODE returns false and CANCEL_SELECT_MODE returns null, so neither consumes
        // the press. GO_UP_HIERARCHY returns true and stops the chain, so NOTIFY_BEFORE_EXIT never
        // runs even though it was registered before some of them.
        assertEquals(List.of(BackAction.FINISH_EDIT_MODE, BackAction.CANCEL_SELECT_MODE, BackAction.GO_UP_HIERARCHY), ran);

        dispatcher.getHandlers().clear();
        // With no handlers, the press is not consumed.
        assertFalse(dispatcher.handleBackPress());
    }
}
