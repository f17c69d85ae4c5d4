package au.com.ds.ma.dialog

import android.app.Activity
import com.b.a.a.g

/**
 * Pins the type argument to Activity; TypedFetch reads it through a().
 */
internal class ActivityTypeToken : g<Activity>()
