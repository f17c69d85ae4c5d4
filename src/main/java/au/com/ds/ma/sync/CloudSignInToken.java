package au.com.ds.ma.sync;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the sign-in flow binding. */
public final class CloudSignInToken extends TypeReference<CloudSignIn> {
    /**
     * Package-private, so only this package builds the sign-in flow lookup token.
     */
    CloudSignInToken() {}
}
