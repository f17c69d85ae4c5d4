package au.com.ds.ma.sync;

import android.app.Activity;

import com.b.a.a.g;

/** Type token used to look up the Activity binding. */
public final class ActivityToken extends g<Activity> {
    /**
     * Package-private, so only this package builds the Activity lookup token.
     */
    ActivityToken() {}
}
