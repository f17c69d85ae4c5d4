package au.com.ds.app

import com.b.a.a.g

/**
 * Keeps ThemeDrawables as the reflectable type argument of the superclass.
 */
class ThemeDrawablesTypeToken internal constructor() : g<ThemeDrawables>()
