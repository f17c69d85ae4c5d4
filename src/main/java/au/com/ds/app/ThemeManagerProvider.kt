/*
 * Kodein provider that ignores its scope and creates a new ThemeManager on each call.
 */
package au.com.ds.app

import au.com.ds.ma.theme.ThemeManager
import com.github.salomonbrys.kodein.Kodein

internal object ThemeManagerProvider : (Kodein) -> ThemeManager {
    override fun invoke(scope: Kodein): ThemeManager {
        return ThemeManager()
    }
}
