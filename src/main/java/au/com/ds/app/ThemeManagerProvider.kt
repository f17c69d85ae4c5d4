package au.com.ds.app

import au.com.ds.ma.theme.ThemeManager
import com.b.a.a.d

/**
 * Each call returns a new ThemeManager; the scope is never read.
 */
internal object ThemeManagerProvider : (d) -> ThemeManager {
    override fun invoke(scope: d): ThemeManager {
        return ThemeManager()
    }
}
