package au.com.ds.ma.sync;

import android.util.Log;

import au.com.ds.app.MainActivity;
import au.com.ds.app.R;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.device.DeviceIdProvider;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.rest.cloud.events.AccountInfo;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.base.Strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs the cloud sign-in flow through {@link AppHttpClient#cloudSignIn(String)} and stores
 * the returned account details in the settings.
 */
public class CloudSignIn {

    /**
     * Results passed to the signIn callback.
     */
    public static enum SignInResult {SUCCESS, CANCEL, FAILURE}

    private String pendingSignIn = null;
    /**
     * Owning activity supplied by the injection container.
     */
    private MainActivity activity;
    /**
     * Stores cloud credentials and sync toggles.
     */
    private SettingsManager settings;
    private NotesDataStore database;
    /**
     * Asks the user for confirmation before signing in.
     */
    private Dialogs dialogs;
    /**
     * Schedules background work such as sign-in flows.
     */
    private TaskRunner scheduler;
    /**
     * Client used for the cloud sign-in request.
     */
    private AppHttpClient cloudClient;
    private AppEventBus eventBus;
    private DeviceIdProvider deviceIdProvider;
    /**
     * Localised strings loaded from the resources.
     */
    private String errorMessage, dialogTitle, dialogMessage;


    /**
     * The strings are loaded once here, so the activity's resources must be usable at construction
     * time.
     */
    public CloudSignIn(com.github.salomonbrys.kodein.TKodein scope) {

        activity = scope.instance(MainActivity.class);
        deviceIdProvider = scope.instance(DeviceIdProvider.class);
        eventBus = scope.instance(AppEventBus.class);
        database = scope.instance(NotesDataStore.class);
        scheduler = scope.instance(TaskRunner.class);
        settings = scope.instance(SettingsManager.class);
        dialogs = scope.instance(Dialogs.class);
        cloudClient = scope.instance(AppHttpClient.class);

        errorMessage = activity.getResources().getString(R.string.msg_error);
        dialogTitle = activity.getResources().getString(R.string.dlg_mcsync_title);
        dialogMessage = activity.getResources().getString(R.string.dlg_mcsync_msg);
    }

    /**
     * Runs the sign-in flow after a short delay, asking for confirmation first when requested,
     * and posts the result through the callback.
     */
    public void signIn(final boolean confirm, final Callback<SignInResult> callback) {

        // The whole flow runs 100 ms later through the scheduler, so signIn returns before any
        // dialog or token request.
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (confirm) {

                    // The Boolean parameter shadows the outer confirm flag. Here it is the user's
                    // answer from the dialog.
                    Function1<Boolean, Unit> answerCallback = new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean confirm) {

                            if (confirm) {
                                signInWith(callback);
                            } else {
                                callback.call(SignInResult.CANCEL);
                            }
                            return null;
                        }
                    };

                    dialogs.showLockConfirm(answerCallback);

                } else {
                    signInWith(callback);
                }
            }

        }, 100);
    }

    /**
     * Requests a sign-in token, exchanges it for account details in the background, and caches them locally.
     */
    private void signInWith(final Callback<SignInResult> callback) {

        Function1<String, Unit> tokenCallback = new Function1<String, Unit>() {
            @Override
            public Unit invoke(String token) {

                // An empty token is reported as FAILURE without any network call.
                if (token.equals("")) {
                    callback.call(SignInResult.FAILURE);
                    return null;
                }

                // The sign-in request runs through the scheduler. The result callback is invoked
                // from that runnable, not from the token callback.
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {

                        AccountInfo info = cloudClient.cloudSignIn(token);

                        if (info != null) {
                            Log.i("AccountInfo", "" + info);

                            // All account fields are written between beginBulkEdit and commitBulkEdit so
                            // they are committed as one edit.
                            settings.beginBulkEdit();

                            settings.setCloudEnabledNew(true);
                            settings.setCloudAccount(info.getEmail());
                            settings.setCloudName(info.getName());
                            settings.setCloudToken(info.getToken());
                            // Client id and content tag arrive as hex text, so "1f" is stored as
                            // 31. Non-hex text makes parseLong throw before commitBulkEdit.
                            settings.setCloudClientId(Long.parseLong(info.getClientId(), 16));
                            settings.setCloudContentTag(Long.parseLong(info.getContentTag(), 16));
                            settings.commitBulkEdit();

                            callback.call(SignInResult.SUCCESS);

                        } else {
                            callback.call(SignInResult.FAILURE);
                        }
                    }
                });

                return null;
            }
        };

        activity.requestSignInToken(tokenCallback);
    }


    /**
     * Indicates whether the user has enabled cloud sync.
     */
    public boolean isCloudEnabled() {
        return settings.getCloudEnabledNew();
    }

    /**
     * Checks whether a cloud token is stored in the settings.
     */
    public boolean hasAccount() {
        // A null or empty stored token counts as no account.
        return !Strings.isNullOrEmpty(settings.getCloudToken());
    }
}
