/*
 * Runs cloud downloads and uploads on a background task and reports each one as a SyncResult, with
 * a progress dialog shown on the UI thread. Each public sync method creates the dialog, schedules
 * work through runAsync, asks the HTTP client for account info, then hands off to the superclass
 * transfer. The completion callback returns to the UI thread to dismiss the dialog and either
 * report OK or let the user pick RETRY or ERROR. The progressDialog field is shared by the running
 * sync, the progress hook and the completion handlers. The other overrides give the superclass
 * local paths, the bundled initial database and the HTTP client.
 */
package au.com.ds.ma.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import au.com.ds.app.R;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.oakleaf.rest.CommonHttpClient;
import au.com.ds.oakleaf.rest.CommonRepositoryExchange;
import au.com.ds.oakleaf.util.Callback;

import java.io.InputStream;
import java.util.Map;

/**
 * Supplies the superclass's protected hooks (threading, progress, paths, HTTP client) from the
 * Activity and the services injected through the container.
 */
public class CloudRepository extends CommonRepositoryExchange {

    /**
     * OK means the transfer succeeded; ERROR and RETRY are only produced from the user's answer in
     * the error dialog after a failure or exception.
     */
    public enum SyncResult {
        OK,
        ERROR,
        RETRY
    }

    private Activity activity;
    private AppHttpClient httpClient;
    private TaskRunner taskExecutor;
    private Dialogs dialogs;
    /**
     * Null whenever no sync is showing progress, which is why onDownloadProgress and the exception
     * handlers check it before use.
     */
    private ProgressDialog progressDialog = null;
    private String successMessage;

    /**
     * The Activity must already be bound in the container, because its resources are read here for
     * the success message.
     */
    public CloudRepository(com.github.salomonbrys.kodein.TKodein container) {
        activity = container.instance(Activity.class);
        httpClient = container.instance(AppHttpClient.class);
        taskExecutor = container.instance(TaskRunner.class);
        dialogs = container.instance(Dialogs.class);
        successMessage = activity.getResources().getString(R.string.success_msg);
    }

    /**
     * Only this path shows the success toast; syncUpload reports OK without one.
     */
    public void downloadFromCloud(final String account, final Callback<SyncResult> callback) {
        progressDialog = dialogs.createProgressDialog(false);
        runAsync(1, new Runnable() {
            @Override
            public void run() {
                try {
                    // If the account info call throws, the catch below takes over and getFromCloud
                    // is never reached.
                    httpClient.cloudGetAccountInfo(account);
                    CloudRepository.super.getFromCloud(account, new Callback<Boolean>() {
                        @Override
                        public void call(Boolean arg) {
                            onResult(arg);
                        }

                        public void onResult(final Boolean success) {
                            // The dialog, Toast and error dialog are UI objects, so the result is
                            // handled on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    if(success) {
                                        Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show();
                                        callback.call(SyncResult.OK);
                                    } else {
                                        // The callback is not called until the user answers: true
                                        // maps to RETRY, false to ERROR.
                                        dialogs.showDbInitError(new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean retry) {
                                                callback.call(retry? SyncResult.RETRY : SyncResult.ERROR);
                                                return null;
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // On an exception the dialog is closed and the error dialog asks for
                    // RETRY or ERROR, as for a failed transfer.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field may already have been cleared, so dismiss only runs when a
                            // dialog is still set.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            showError(callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as downloadFromCloud, but passes name and params to uploadToCloud.
     */
    public void syncUpload(final String accountId, final String name, final Map<String, String> params,
                           final Callback<SyncResult> callback) {
        progressDialog = dialogs.createProgressDialog(true);
        runAsync(1, new Runnable() {
            @Override
            public void run() {
                try {
                    httpClient.cloudGetAccountInfo(accountId);
                    CloudRepository.super.uploadToCloud(accountId, name, params, new Callback<Boolean>() {
                        @Override
                        public void call(Boolean arg) {
                            onResult(arg);
                        }

                        public void onResult(final Boolean success) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    if (success) {
                                        callback.call(SyncResult.OK);
                                    } else {
                                        dialogs.showDbInitError(new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean retry) {
                                                callback.call(retry ? SyncResult.RETRY : SyncResult.ERROR);
                                                return null;
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            showError(callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Used when an exception ends a sync: it asks the user in the same error dialog and maps true
     * to RETRY and false to ERROR.
     */
    private void showError(final Callback<SyncResult> callback) {
        dialogs.showDbInitError(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean retry) {
                callback.call(retry ? SyncResult.RETRY : SyncResult.ERROR);
                return null;
            }
        });
    }

    /**
     * The null check runs on the calling thread, and the field is read again on the UI thread when
     * setProgress runs.
     */
    @Override
    protected void onDownloadProgress(final int progress) {
        if(progressDialog != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });
    }

    /**
     * Sleeps on the executor thread before running the task; an interrupt only cuts the sleep
     * short, and the task still runs. Both sync methods pass 1, so work starts about 1 ms after
     * submission.
     */
    @Override
    protected void runAsync(final long delayMs, final Runnable task) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {

                }
                task.run();
            }
        });
    }

    /**
     * Resolves the folder of notes-sqlite.db, the same file name that NotesDataStore opens and
     * deletes.
     */
    @Override
    protected String getDatabaseDir() {
        return activity.getDatabasePath("notes-sqlite.db").getParent();
    }

    @Override
    protected String getFilesDir() {
        return activity.getFilesDir().getPath();
    }

    /**
     * Opens a new stream on the bundled raw resource on each call.
     */
    @Override
    protected InputStream getLocalInitialDbZip() {
        return activity.getResources().openRawResource(R.raw.notes);
    }

    @Override
    protected CommonHttpClient httpClient() {
        return httpClient;
    }


}
