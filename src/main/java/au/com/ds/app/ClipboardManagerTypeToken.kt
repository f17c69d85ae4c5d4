/*
 * Captures ClipboardManager as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import android.content.ClipboardManager
import com.github.salomonbrys.kodein.TypeReference

class ClipboardManagerTypeToken internal constructor(): TypeReference<ClipboardManager>()
