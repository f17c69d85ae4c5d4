package au.com.ds.app

import com.b.a.a.g

/**
 * Captures PermissionRequester so reflection can read the type argument.
 */
class PermissionRequesterTypeToken internal constructor() : g<PermissionRequester>()
