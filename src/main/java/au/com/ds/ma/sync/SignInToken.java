package au.com.ds.ma.sync;

import com.b.a.a.g;

/** Type token used to look up the sign-in flow binding. */
public final class SignInToken extends g<CloudSignIn> {
    /**
     * Package-private, so only this package builds the sign-in flow lookup token.
     */
    SignInToken() {}
}
