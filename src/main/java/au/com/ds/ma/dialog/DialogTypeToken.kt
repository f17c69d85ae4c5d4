package au.com.ds.ma.dialog

import au.com.ds.app.ThemeDrawables
import com.b.a.a.g

/**
 * Pins the type argument to ThemeDrawables; DialogFetch reads it through a().
 */
internal class DialogTypeToken : g<ThemeDrawables>()
