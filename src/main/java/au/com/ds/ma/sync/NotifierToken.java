package au.com.ds.ma.sync;

import au.com.ds.ma.navigation.NavigationController;

import com.b.a.a.g;

/** Type token used to look up the navigation controller binding. */
public final class NotifierToken extends g<NavigationController> {
    /**
     * Package-private, so only this package builds the navigation controller lookup token.
     */
    NotifierToken() {}
}
