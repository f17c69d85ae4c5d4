/*
 * Captures Activity as the type argument ActivityLookup reflects on each invoke.
 */
package au.com.ds.app;

import android.app.Activity;

import com.github.salomonbrys.kodein.TypeReference;

public final class ActivityLookupTypeToken extends TypeReference<Activity> {
    ActivityLookupTypeToken() {
    }
}
