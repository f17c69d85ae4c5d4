package au.com.ds.app

import com.github.salomonbrys.kodein.Kodein

/**
 * Endpoints passed to CoreParams in policy, API, filex order, under the servers' base: the setting
 * [ENDPOINT_SETTING] (a system property), by default a server on this machine.
 */
internal object EndpointsFactory: Function1<Kodein, CoreParams> {
  const val ENDPOINT_SETTING = "au.com.ds.app.endpoint"

  override fun invoke(p1: Kodein): CoreParams {
    val base = System.getProperty(ENDPOINT_SETTING, "http://localhost:8080")
    val policiesEndpoint = "$base/cloud/api/policy/v1"
    val cloudEndpoint = "$base/cloud/api"
    val filexEndpoint = "$base/cloud/filex"

    return CoreParams(policiesEndpoint, cloudEndpoint, filexEndpoint)
  }
}
