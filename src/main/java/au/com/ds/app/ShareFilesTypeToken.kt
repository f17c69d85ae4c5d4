/*
 * Captures ShareFiles as a runtime-readable type for Kodein bindings and lookups.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.ShareFiles
import com.github.salomonbrys.kodein.TypeReference

class ShareFilesTypeToken internal constructor(): TypeReference<ShareFiles>()
