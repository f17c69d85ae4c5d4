/*
 * Creates a fresh CloudSyncTask on each invoke call; the Kodein argument goes unused.
 */
package au.com.ds.app

import au.com.ds.ma.sync.CloudSyncTask
import com.github.salomonbrys.kodein.Kodein

internal object CloudSyncTaskFactory : Function1<Kodein, CloudSyncTask> {
  override fun invoke(p1: Kodein): CloudSyncTask {
    return CloudSyncTask()
  }
}
