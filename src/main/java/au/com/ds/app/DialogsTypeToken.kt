/*
 * Kodein TypeReference that captures Dialogs for use as a binding type.
 */
package au.com.ds.app

import au.com.ds.ma.dialog.Dialogs
import com.github.salomonbrys.kodein.TypeReference

class DialogsTypeToken internal constructor() : TypeReference<Dialogs>()
