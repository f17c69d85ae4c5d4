package au.com.ds.app;

import au.com.ds.ma.navigation.Navigation;

/**
 * Switch tables for Navigation.Section values
 */
public final class NavigationSectionSwitchMap {
    public static final int[] $SwitchMap$au$com$ds$ma$navigation$Navigation$Section = new int[Navigation.Section.values().length];
    public static final int[] $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$;

    static {
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[Navigation.Section.FAVORITES.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[Navigation.Section.INBOX.ordinal()] = 2;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[Navigation.Section.HOME.ordinal()] = 3;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[Navigation.Section.BIN.ordinal()] = 4;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section[Navigation.Section.SEARCH.ordinal()] = 5;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$ = new int[Navigation.Section.values().length];
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[Navigation.Section.FAVORITES.ordinal()] = 1;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[Navigation.Section.INBOX.ordinal()] = 2;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[Navigation.Section.HOME.ordinal()] = 3;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[Navigation.Section.BIN.ordinal()] = 4;
        $SwitchMap$au$com$ds$ma$navigation$Navigation$Section$[Navigation.Section.SEARCH.ordinal()] = 5;
    }
}
