package au.com.ds.oakleaf.model;

import java.util.List;

/**
 * Applies actions to the local tree. ActionSyncer passes updated as true for remote actions and
 * false when replaying local ones.
 */
public interface ActionHandler {

    /**
     * Store an action and apply it
     *
     * @param action  The action
     * @param updated Whether the action came from elsewhere
     */
    boolean storeItem(ActionItem action, boolean updated);

    /**
     * Store a list of actions and apply them to the tree
     *
     * @param items   The actions
     * @param updated Whether the actions came from elsewhere
     */
    int storeItems(List<ActionItem> items, boolean updated);

    /**
     * Apply the 'new' item to the tree
     *
     * @param action The action
     */
    void applyItem(ActionItem action);

}
