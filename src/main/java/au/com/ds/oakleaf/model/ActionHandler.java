package au.com.ds.oakleaf.model;

import java.util.List;

/**
 * Applies actions to the local tree. ActionSyncer passes remote as true for remote actions and
 * false when replaying local ones.
 */
public interface ActionHandler {

    /**
     * Store an action and apply it
     *
     * @param action  The action
     * @param remote  Whether the action came from elsewhere
     */
    boolean storeItem(ActionItem action, boolean remote);

    /**
     * Store a list of actions and apply them to the tree
     *
     * @param items   The actions
     * @param remote  Whether the actions came from elsewhere
     */
    int storeItems(List<ActionItem> items, boolean remote);

    /**
     * Apply the 'new' item to the tree
     *
     * @param action The action
     */
    void applyItem(ActionItem action);

}
