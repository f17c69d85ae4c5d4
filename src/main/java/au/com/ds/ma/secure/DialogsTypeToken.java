package au.com.ds.ma.secure;

import au.com.ds.ma.dialog.Dialogs;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument Dialogs is the type DialogsLookup looks up; change it and the resolved
 * instance changes
 */
public final class DialogsTypeToken extends TypeReference<Dialogs> {
   DialogsTypeToken() {
   }
}
