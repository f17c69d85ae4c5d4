/*
 * Kodein provider that creates a new IntentShareHandler on each call from
 * ActivityBindings.instance().registeredClient(), ignoring the scope passed in.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.IntentShareHandler
import com.github.salomonbrys.kodein.Kodein

internal object IntentShareHandlerProvider : (Kodein) -> IntentShareHandler {
    override fun invoke(scope: Kodein): IntentShareHandler {
        return IntentShareHandler(ActivityBindings.instance().registeredClient())
    }
}
