package au.com.ds.ma.navigation;

import kotlin.jvm.functions.Function1;

import java.util.HashMap;

/**
 * A generic dispatcher for back button events.
 *
 */
public final class BackPressDispatcher
{
	public enum BackAction
	{
		FINISH_EDIT_MODE,
		CLOSE_DETAILS_PANEL,
		CANCEL_SELECT_MODE,
		GO_UP_HIERARCHY,
		OPEN_SLIDE_MENU,
		CLEAR_SEARCH_QUERY,
		CANCEL_SEARCH_QUERY_AB,
		NOTIFY_BEFORE_EXIT
	}

	private final HashMap<BackAction, Function1<BackAction, Boolean>> handlers = new HashMap<>();

	/**
	 * To be registered and updated by various components.
	 */
	public final HashMap<BackAction, Function1<BackAction, Boolean>> getHandlers() {
		return handlers;
	}

	/**
	 * Calls the back button handlers in the order defined.
	 */
	public final boolean handleBackPress()
	{
		// Handlers run in BackAction declaration order, so reordering the enum changes their
		// priority. The first one returning true ends the loop.
		for (BackAction action: BackAction.values())
		{
			Function1<BackAction, Boolean> handler = handlers.get(action);
			// A missing handler or a null result counts as not handled.
			Boolean handled = (handler != null) ? handler.invoke(action) : null;

			if (handled != null && handled == true)
			{
				return true;
			}
		}

		return false;
	}
}
