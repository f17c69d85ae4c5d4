/*
 * Creates a fresh SettingsManager on each invoke call; the Kodein argument goes unused.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

internal object SettingsManagerFactory: Function1<Kodein, SettingsManager> {
  override fun invoke(p1: Kodein): SettingsManager {
    return SettingsManager()
  }
}
