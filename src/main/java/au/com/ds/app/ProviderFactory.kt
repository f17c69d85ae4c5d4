package au.com.ds.app

import au.com.ds.ma.sync.CloudSyncTask
import com.b.a.a.d

/**
 * Every invocation returns a new CloudSyncTask; the argument is ignored.
 */
internal object ProviderFactory : Function1<d, CloudSyncTask> {
  override fun invoke(p1: d): CloudSyncTask {
    return CloudSyncTask()
  }
}
