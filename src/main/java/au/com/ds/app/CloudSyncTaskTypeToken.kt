/*
 * Kodein TypeReference that captures CloudSyncTask for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.sync.CloudSyncTask
import com.github.salomonbrys.kodein.TypeReference

class CloudSyncTaskTypeToken internal constructor() : TypeReference<CloudSyncTask>()
