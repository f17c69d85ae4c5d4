package au.com.ds.ma.dialog

import au.com.ds.ma.theme.ThemeManager
import com.b.a.a.g

/**
 * Pins the type argument to ThemeManager; ItemFetch reads it through a().
 */
internal class ItemTypeToken : g<ThemeManager>()
