package au.com.ds.app

import com.b.a.a.d

/**
 * Hard-coded endpoints passed to CoreParams in policy, API, filex order.
 */
internal object EndpointsFactory: Function1<d, CoreParams> {
  override fun invoke(p1: d): CoreParams {
    val policiesEndpoint = "https://notes.example/cloud/api/policy/v1"
    val domainEndpoint1 = "https://notes.example/cloud/api"
    val domainEndpoint2 = "https://notes.example/cloud/filex"

    return CoreParams(policiesEndpoint, domainEndpoint1, domainEndpoint2)
  }
}
