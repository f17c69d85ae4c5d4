package au.com.ds.ma.dialog

import au.com.ds.app.ThemeDrawables
import com.github.salomonbrys.kodein.TypeReference

/**
 * Pins the type argument to ThemeDrawables; ThemeDrawablesFetch reads it through getTrueType().
 */
internal class ThemeDrawablesTypeToken : TypeReference<ThemeDrawables>()
