package au.com.ds.ma.dialog

import au.com.ds.ma.theme.ThemeManager
import com.github.salomonbrys.kodein.TypeReference

/**
 * Pins the type argument to ThemeManager; ThemeManagerFetch reads it through getTrueType().
 */
internal class ThemeManagerTypeToken : TypeReference<ThemeManager>()
