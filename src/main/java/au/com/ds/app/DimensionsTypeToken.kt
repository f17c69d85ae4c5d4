/*
 * Kodein TypeReference that captures Dimensions for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class DimensionsTypeToken internal constructor() : TypeReference<Dimensions>()
