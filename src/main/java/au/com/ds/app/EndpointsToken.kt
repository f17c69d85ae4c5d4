package au.com.ds.app

import com.b.a.a.g

/**
 * EndpointConfigurer creates one of these per call to obtain its Type via a().
 */
class EndpointsToken internal constructor(): g<CoreParams>()
