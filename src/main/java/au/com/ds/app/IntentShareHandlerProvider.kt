package au.com.ds.app

import au.com.ds.ma.navigation.IntentShareHandler
import com.b.a.a.d

/**
 * Each call builds a new IntentShareHandler from the injector's activity.
 */
internal object IntentShareHandlerProvider : (d) -> IntentShareHandler {
    override fun invoke(scope: d): IntentShareHandler {
        return IntentShareHandler(Injector.instance().activity())
    }
}
