/*
 * Builds lookup tables indexed by MainViewMode.ListViewMode ordinal that turn each list mode into
 * a small case number a switch can branch on. FAVORITES, INBOX, HOME, BIN and SEARCH map to 1
 * through 5 in that order. Any other mode keeps 0.
 */
package au.com.ds.app;

import au.com.ds.ma.navigation.MainViewMode;

/**
 * Switch tables for MainViewMode.ListViewMode values
 */
public final class NavigationSectionSwitchMap {
    /**
     * Sized from values().length so every mode has a slot, even one not numbered below. For
     * example, HOME's ordinal slot holds 3.
     */
    public static final int[] $SwitchMap$au$com$ds$ma$navigation$Navigation$Section = new int[MainViewMode.ListViewMode.values().length];
    public static final int[] $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$;

    static {
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[MainViewMode.ListViewMode.FAVORITES.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[MainViewMode.ListViewMode.INBOX.ordinal()] = 2;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[MainViewMode.ListViewMode.HOME.ordinal()] = 3;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[MainViewMode.ListViewMode.BIN.ordinal()] = 4;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[MainViewMode.ListViewMode.SEARCH.ordinal()] = 5;
        // Assigned here rather than at its declaration because it is a blank final. It is given
        // the same numbering as the first table.
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$ = new int[MainViewMode.ListViewMode.values().length];
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[MainViewMode.ListViewMode.FAVORITES.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[MainViewMode.ListViewMode.INBOX.ordinal()] = 2;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[MainViewMode.ListViewMode.HOME.ordinal()] = 3;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[MainViewMode.ListViewMode.BIN.ordinal()] = 4;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[MainViewMode.ListViewMode.SEARCH.ordinal()] = 5;
    }
}
