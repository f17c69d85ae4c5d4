package au.com.ds.app

import android.app.Activity
import com.b.a.a.g

/**
 * Subclass bound to android.app.Activity; only code in this module can construct it.
 */
class ActivityToken internal constructor(): g<Activity>()
