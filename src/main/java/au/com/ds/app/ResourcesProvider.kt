/*
 * Kodein provider that returns the held MainActivity's Resources, read from the activity at each
 * call.
 */
package au.com.ds.app

import android.content.res.Resources
import com.github.salomonbrys.kodein.Kodein

internal class ResourcesProvider(private val activity: MainActivity) : (Kodein) -> Resources {
    override fun invoke(scope: Kodein): Resources {
        return activity.getResources()
    }
}
