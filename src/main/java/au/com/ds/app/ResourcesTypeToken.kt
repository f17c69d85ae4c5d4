/*
 * Kodein TypeReference that captures Android's Resources for use as a binding type.
 */
package au.com.ds.app

import android.content.res.Resources
import com.github.salomonbrys.kodein.TypeReference

class ResourcesTypeToken internal constructor() : TypeReference<Resources>()
