package au.com.ds.app

import android.content.ClipboardManager
import com.b.a.a.g

/**
 * Subclass bound to the platform ClipboardManager; the constructor is module-internal.
 */
class ClipboardManagerToken internal constructor(): g<ClipboardManager>()
