package au.com.ds.app;

import android.app.Activity;

import com.b.a.a.g;

public final class ActivityTypeToken extends g<Activity> {
    ActivityTypeToken() {
    }
}
