package au.com.ds.app

import com.b.a.a.d

/**
 * Returns a fresh SettingsManager every time, independent of the argument.
 */
internal object SettingsManagerFactory: Function1<d, SettingsManager> {
  override fun invoke(p1: d): SettingsManager {
    return SettingsManager()
  }
}
