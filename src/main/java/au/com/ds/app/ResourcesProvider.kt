package au.com.ds.app

import android.content.res.Resources
import com.b.a.a.d

/**
 * Ignores the scope; resources always come from the activity given at construction.
 */
internal class ResourcesProvider(private val activity: MainActivity) : (d) -> Resources {
    override fun invoke(scope: d): Resources {
        return activity.getResources()
    }
}
