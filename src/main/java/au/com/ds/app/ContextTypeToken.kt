/*
 * Kodein TypeReference that captures Android's Context for use as a binding type.
 */
package au.com.ds.app

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference

class ContextTypeToken internal constructor() : TypeReference<Context>()
