/*
 * Kodein provider that ignores its scope and creates a new SessionTag on each call.
 */
package au.com.ds.app

import au.com.ds.ma.network.SessionTag
import com.github.salomonbrys.kodein.Kodein

internal object SessionTagProvider : (Kodein) -> SessionTag {
    override fun invoke(scope: Kodein): SessionTag {
        return SessionTag()
    }
}
