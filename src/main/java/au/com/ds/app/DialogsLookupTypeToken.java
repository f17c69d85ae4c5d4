/*
 * Carries Dialogs as the type argument DialogsLookup resolves per invoke.
 */
package au.com.ds.app;

import au.com.ds.ma.dialog.Dialogs;

import com.github.salomonbrys.kodein.TypeReference;

public final class DialogsLookupTypeToken extends TypeReference<Dialogs> {
    DialogsLookupTypeToken() {
    }
}
