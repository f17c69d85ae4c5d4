/*
 * Kodein TypeReference that captures NavigationController for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.navigation.NavigationController
import com.github.salomonbrys.kodein.TypeReference

class NavigationControllerTypeToken internal constructor() : TypeReference<NavigationController>()
