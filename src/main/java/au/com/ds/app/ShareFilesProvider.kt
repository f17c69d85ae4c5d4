package au.com.ds.app

import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.ma.navigation.ShareFiles
import com.b.a.a.d

/**
 * Each call wraps the constructor-supplied formatter in a fresh ShareFiles.
 */
internal class ShareFilesProvider(private val formatter: DisplayFormatter) : (d) -> ShareFiles {
    override fun invoke(scope: d): ShareFiles {
        return ShareFiles(formatter)
    }
}
