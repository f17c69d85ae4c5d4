/*
 * Kodein TypeReference that captures CloudRepository for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.store.CloudRepository
import com.github.salomonbrys.kodein.TypeReference

class CloudRepositoryTypeToken internal constructor() : TypeReference<CloudRepository>()
