package au.com.ds.ma.dialog

import au.com.ds.app.CoreParams
import com.github.salomonbrys.kodein.TypeReference

/**
 * Pins the type argument to CoreParams; CoreParamsFetch reads it through getTrueType().
 */
internal class CoreParamsTypeToken : TypeReference<CoreParams>()
