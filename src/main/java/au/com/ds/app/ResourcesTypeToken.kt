package au.com.ds.app

import android.content.res.Resources
import com.b.a.a.g

/**
 * Subclassing with a concrete argument keeps Resources readable by reflection at runtime.
 */
class ResourcesTypeToken internal constructor() : g<Resources>()
