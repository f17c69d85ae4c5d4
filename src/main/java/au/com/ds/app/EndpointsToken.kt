package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

/**
 * EndpointConfigurer creates one of these per call to obtain its Type via a().
 */
class EndpointsToken internal constructor(): TypeReference<CoreParams>()
