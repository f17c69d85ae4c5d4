package au.com.ds.app

import com.b.a.a.d

/**
 * A shared object, yet each call builds a new VersionChecker.
 */
internal object VersionCheckerProvider : (d) -> VersionChecker {
    override fun invoke(scope: d): VersionChecker {
        return VersionChecker(Injector.instance().activity())
    }
}
