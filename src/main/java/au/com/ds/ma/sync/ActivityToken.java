package au.com.ds.ma.sync;

import android.app.Activity;

import com.github.salomonbrys.kodein.TypeReference;

/** Type token used to look up the Activity binding. */
public final class ActivityToken extends TypeReference<Activity> {
    /**
     * Package-private, so only this package builds the Activity lookup token.
     */
    ActivityToken() {}
}
