package au.com.ds.app;

import au.com.ds.ma.dialog.Dialogs;

import com.b.a.a.g;

public final class DialogsTypeToken extends g<Dialogs> {
    DialogsTypeToken() {
    }
}
