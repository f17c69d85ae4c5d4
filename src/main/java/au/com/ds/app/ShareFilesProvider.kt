/*
 * Kodein provider that wraps the formatter given at construction in a new ShareFiles on each call.
 * The scope is unused.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.ma.navigation.ShareFiles
import com.github.salomonbrys.kodein.Kodein

internal class ShareFilesProvider(private val formatter: DisplayFormatter) : (Kodein) -> ShareFiles {
    override fun invoke(scope: Kodein): ShareFiles {
        return ShareFiles(formatter)
    }
}
