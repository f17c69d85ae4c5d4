package au.com.ds.app

import au.com.ds.ma.store.CloudRepository
import com.b.a.a.g

/**
 * CloudRepository remains readable through reflection on the generic superclass.
 */
class CloudRepositoryTypeToken internal constructor() : g<CloudRepository>()
