package au.com.ds.app;

import a.d.b.i;
import a.d.b.p;
import a.d.b.r;
import a.g.g;
import a.k;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import au.com.ds.ma.dialog.Dialogs;

import com.b.a.a.d;

import org.a.a.s;

/**
 * Request permissions
 */
public final class PermissionRequester {
    static final g[] delegatedProperties = {(g) r.a(new p(r.a(PermissionRequester.class), "activity", "getActivity()Landroid/app/Activity;")), (g) r.a(new p(r.a(PermissionRequester.class), "dialogs", "getDialogs()Lau/com/ds/ma/ui/Dialogs;"))};

    private a.d.a.b_2<? super Boolean, k> pendingCallback;
    private final a.b_2 activity$delegate;
    private final a.b_2 dialogs$delegate;

    public PermissionRequester() {
        final d client = ActivityBindings.getClient();
        a.d.a.a_2<d> createInstance = new ActivityProvider(client);
        activity$delegate = a.c_2.a((a.d.a.a_2) new ActivityLazy(createInstance, null));

        final d client2 = ActivityBindings.getClient();
        a.d.a.a_2<d> createInstance2 = new DialogsProvider(client2);
        dialogs$delegate = a.c_2.a((a.d.a.a_2) new DialogsLazy(createInstance2, null));
    }

    /**
     * Passes the permission result to the pending callback
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        i.b(permissions, "permissions");
        i.b(grantResults, "grantResults");
        a.d.a.b_2<? super Boolean, k> callback = pendingCallback;
        if (callback != null) {
            k unit = callback.a(grantResults.length != 0 && grantResults[0] == 0);
        }
        pendingCallback = null;
    }

    /**
     * Check for accounts permission, explaining it in a dialog before asking
     */
    public final void requestAccountsPermission(a.d.a.b_2<? super Boolean, k> callback) {
        i.b(callback, "callback");
        if (android.support.v4.a.b_2.a((Context) getActivity(), "android.permission.GET_ACCOUNTS") == 0) {
            callback.a(true);
        } else {
            pendingCallback = callback;
            Dialogs dialogs = this.getDialogs();
            final class AccountsPermissionCallback extends a.d.b.j implements a.d.a.b_2 {
                @Override
                public Object a(Object o) {
                    a((org.a.a.d_2) o);
                    return k.a;
                }

                public final void a(org.a.a.d_2 builder) {
                    final class RequestPermissionClick extends a.d.b.j implements a.d.a.b_2 {
                        @Override
                        public Object a(Object o) {
                            a((DialogInterface) o);
                            return k.a;
                        }

                        public final void a(DialogInterface dialog) {
                            android.support.v4.app.a_2.a(PermissionRequester.this.getActivity(), new String[]{"android.permission.GET_ACCOUNTS"}, 0);
                        }

                        public RequestPermissionClick() {
                            super(1);
                        }
                    }
                    builder.b((a.d.a.b_2) new RequestPermissionClick());
                }

                public AccountsPermissionCallback() {
                    super(1);
                }
            }

            s.a((Context) dialogs.getActivity(), dialogs.getContactsPermissionText(), dialogs.getInfoMessage(), (a.d.a.b_2) new AccountsPermissionCallback()).b();
        }
    }

    /**
     * Check for storage permission
     */
    public final void requestStoragePermission(a.d.a.b_2<? super Boolean, k> callback) {
        i.b(callback, "callback");

        if (android.support.v4.a.b_2.a((Context) getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            callback.a(true);
        } else {
            pendingCallback = callback;
            Activity act = getActivity();
            android.support.v4.app.a_2.a(act, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }

    public final Activity getActivity() {
        a.b_2 delegate = this.activity$delegate;
        g property = delegatedProperties[0];
        return (Activity) delegate.a();
    }

    public final Dialogs getDialogs() {
        a.b_2 delegate = this.dialogs$delegate;
        g property = delegatedProperties[1];
        return (Dialogs) delegate.a();
    }
}
