/*
 * Kodein provider that creates a new VersionChecker on each call from
 * ActivityBindings.instance().registeredClient().
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object VersionCheckerProvider : (Kodein) -> VersionChecker {
    override fun invoke(scope: Kodein): VersionChecker {
        return VersionChecker(ActivityBindings.instance().registeredClient())
    }
}
