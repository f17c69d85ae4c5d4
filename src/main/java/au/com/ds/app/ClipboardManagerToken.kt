package au.com.ds.app

import android.content.ClipboardManager
import com.github.salomonbrys.kodein.TypeReference

/**
 * Subclass bound to the platform ClipboardManager; the constructor is module-internal.
 */
class ClipboardManagerToken internal constructor(): TypeReference<ClipboardManager>()
