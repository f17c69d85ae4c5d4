package au.com.ds.app

import au.com.ds.ma.sync.CloudSyncTask
import com.b.a.a.g

/**
 * The concrete CloudSyncTask argument is preserved in this subclass's generic signature.
 */
class CloudSyncTaskTypeToken internal constructor() : g<CloudSyncTask>()
