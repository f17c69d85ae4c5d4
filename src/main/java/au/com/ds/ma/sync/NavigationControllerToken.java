package au.com.ds.ma.sync;

import au.com.ds.ma.navigation.NavigationController;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the navigation controller binding. */
public final class NavigationControllerToken extends TypeReference<NavigationController> {
    /**
     * Package-private, so only this package builds the navigation controller lookup token.
     */
    NavigationControllerToken() {}
}
