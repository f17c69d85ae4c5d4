package au.com.ds.app

import au.com.ds.ma.navigation.IntentShareHandler
import com.b.a.a.g

/**
 * Subclass bound to IntentShareHandler; instances can only be created within this module.
 */
class ResponseToken internal constructor(): g<IntentShareHandler>()
