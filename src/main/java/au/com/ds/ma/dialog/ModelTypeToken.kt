package au.com.ds.ma.dialog

import au.com.ds.app.CoreParams
import com.b.a.a.g

/**
 * Pins the type argument to CoreParams; ModelFetch reads it through a().
 */
internal class ModelTypeToken : g<CoreParams>()
