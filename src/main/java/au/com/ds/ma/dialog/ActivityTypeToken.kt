package au.com.ds.ma.dialog

import android.app.Activity
import com.github.salomonbrys.kodein.TypeReference

/**
 * Pins the type argument to Activity; ActivityFetch reads it through getTrueType().
 */
internal class ActivityTypeToken : TypeReference<Activity>()
