package au.com.ds.app

import com.b.a.a.g

/**
 * SettingsManager stays in the generic signature for runtime retrieval.
 */
class SettingsManagerTypeToken internal constructor() : g<SettingsManager>()
