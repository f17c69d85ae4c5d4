/*
 * Runs a runtime-permission request and reports the outcome to a Boolean callback. If the
 * permission is already held, the callback gets true at once. Otherwise the callback is parked in
 * pendingCallback and the system request is started. For contacts access an explanatory alert
 * comes first, and the request starts from its OK button. The activity's permission result has to
 * be forwarded to onRequestPermissionsResult, which hands the first grant result to the parked
 * callback and then drops it. The activity and Dialogs helpers are looked up through Kodein
 * lazily, on first use.
 */
package au.com.ds.app;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import au.com.ds.ma.dialog.Dialogs;

import com.github.salomonbrys.kodein.Kodein;

import org.jetbrains.anko.AlertDialogBuilder;
import org.jetbrains.anko.DialogsKt;

/**
 * Request permissions
 */
public final class PermissionRequester {
    /**
     * Reflection references naming the two lazily delegated properties, activity and dialogs, with
     * their getter signatures.
     */
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PermissionRequester.class), "activity", "getActivity()Landroid/app/Activity;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PermissionRequester.class), "dialogs", "getDialogs()Lau/com/ds/ma/dialog/Dialogs;"))};

    /**
     * Holds at most one waiting callback and is null when none waits. A second request made before
     * the result arrives overwrites the first callback, which is then never called.
     */
    private Function1<? super Boolean, Unit> pendingCallback;
    private final Lazy activity$delegate;
    private final Lazy dialogs$delegate;

    public PermissionRequester() {
        final Kodein client = ActivityBindings.getClient();
        Function0<Kodein> createInstance = new ActivityKodeinHolder(client);
        // Lazy, so the Kodein lookup runs only when getActivity is first called, and its result is
        // then cached.
        activity$delegate = LazyKt.lazy((Function0) new ActivityLookup(createInstance, null));

        final Kodein client2 = ActivityBindings.getClient();
        Function0<Kodein> createInstance2 = new DialogsKodeinHolder(client2);
        dialogs$delegate = LazyKt.lazy((Function0) new DialogsLookup(createInstance2, null));
    }

    /**
     * Passes the permission result to the pending callback
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Read into a local before invoking, because the field is cleared afterwards.
        Function1<? super Boolean, Unit> callback = pendingCallback;
        if (callback != null) {
            // An empty grantResults array counts as denied. Only the first entry is checked
            // because each request here asks for a single permission. requestCode and permissions
            // are not examined, so any result reaches the callback.
            callback.invoke(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        // Cleared even when no callback was waiting, so a later result cannot invoke a stale
        // callback.
        pendingCallback = null;
    }

    /**
     * Check for accounts permission, explaining it in a dialog before asking
     */
    public final void requestAccountsPermission(Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // When the permission is already granted, the callback runs synchronously, and neither the
        // dialog nor pendingCallback is touched.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(true);
        } else {
            // Stored before the alert is shown. If the alert is dismissed without OK, no request
            // is made and the callback stays parked until some later result or request.
            pendingCallback = callback;
            Dialogs dialogs = this.getDialogs();
            final class AccountsPermissionCallback extends Lambda<Unit> implements Function1<Object, Unit> {
                @Override
                public Unit invoke(Object o) {
                    a((AlertDialogBuilder) o);
                    return Unit.INSTANCE;
                }

                public final void a(AlertDialogBuilder builder) {
                    final class RequestPermissionClick extends Lambda<Unit> implements Function1<Object, Unit> {
                        @Override
                        public Unit invoke(Object o) {
                            a((DialogInterface) o);
                            return Unit.INSTANCE;
                        }

                        public final void a(DialogInterface dialog) {
                            // Uses request code 0, the same code as the storage request.
                            ActivityCompat.requestPermissions(PermissionRequester.this.getActivity(), new String[]{"android.permission.GET_ACCOUNTS"}, 0);
                        }

                        public RequestPermissionClick() {
                            super(1);
                        }
                    }
                    // Only the OK button is wired; it starts the system permission request.
                    builder.okButton((Function1) new RequestPermissionClick());
                }

                public AccountsPermissionCallback() {
                    super(1);
                }
            }

            // The alert is built from the Dialogs helper's activity and strings and shown
            // immediately.
            DialogsKt.alert(dialogs.getActivity(), dialogs.getDlg_access_permissions_contacts(), dialogs.getMsg_info(), (Function1) new AccountsPermissionCallback()).show();
        }
    }

    /**
     * Check for storage permission
     */
    public final void requestStoragePermission(Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        // Storage access is requested directly, without the explanatory alert used for contacts.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(true);
        } else {
            pendingCallback = callback;
            // The result comes back through onRequestPermissionsResult, which fires the callback
            // stored just above.
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }

    /**
     * The first call resolves the activity through Kodein, and later calls return the cached
     * instance.
     */
    public final Activity getActivity() {
        return (Activity) activity$delegate.getValue();
    }

    public final Dialogs getDialogs() {
        return (Dialogs) dialogs$delegate.getValue();
    }
}
