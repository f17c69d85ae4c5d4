/*
 * Kodein TypeReference that captures PermissionRequester for use as a binding type.
 */
package au.com.ds.app

import com.github.salomonbrys.kodein.TypeReference

class PermissionRequesterTypeToken internal constructor() : TypeReference<PermissionRequester>()
