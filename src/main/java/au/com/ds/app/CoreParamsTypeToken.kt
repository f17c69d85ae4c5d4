package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

/**
 * EndpointConfigurer creates one of these per call to obtain its Type via trueType.
 */
class CoreParamsTypeToken internal constructor(): TypeReference<CoreParams>()
