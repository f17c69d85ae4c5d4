/*
 * Captures Activity as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import android.app.Activity
import com.github.salomonbrys.kodein.TypeReference

class ActivityTypeToken internal constructor(): TypeReference<Activity>()
