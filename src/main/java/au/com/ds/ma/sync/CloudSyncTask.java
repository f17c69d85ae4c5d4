/*
 * Resolves its collaborators from the activity's injection container, then drives the inherited
 * action sync. syncPending checks that cloud sync is enabled and the client is online, hands a run
 * to the scheduler, and picks a full or incremental sync from the stored last-sync time. The
 * running flag stops a new run from starting until onError clears it. onError ends each run here:
 * it stores the sync time on success, posts the completion event and schedules the toast.
 * onLastArrived persists the marker that the next syncPending passes back into sync.
 */
package au.com.ds.ma.sync;

import android.app.Activity;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.R;
import au.com.ds.app.SettingsManager;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.SyncCompletedEvent;
import au.com.ds.ma.events.SyncStartedEvent;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.navigation.NavigationController;
import au.com.ds.ma.network.AppHttpClient;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.oakleaf.model.ActionApplier;
import au.com.ds.oakleaf.model.ActionSyncer;

import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.KodeinContainer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.anko.ToastsKt;

/**
 * Runs the cloud sync in the background and reports its result to the UI.
 */
public final class CloudSyncTask extends ActionSyncer {

    private final NotesDataStore database;
    private final AppEventBus eventBus;
    private final AppHttpClient cloudClient;
    private final SettingsManager settings;
    private final TaskRunner scheduler;
    private final CloudSignIn signInFlow;
    private final SyncPreferences syncPreferences;
    private final NavigationController navigationController;
    private final Activity activity;
    /**
     * Set when a run starts in syncPending and cleared only in onError's finally block; while it
     * is set, a scheduled run returns without syncing.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Toast action built once in the constructor and wrapped in a new FunctionRunnable each time
     * onError schedules it.
     */
    private final Function0<Unit> completion;
    /**
     * Reset to 0 by sync before each run.
     */
    private int actionsReceived;

    public CloudSyncTask() {
        // Each dependency is looked up the same way. The token's true type is taken; if it is
        // parameterized, the token's getType() is used instead. A plain Class is used as it is,
        // and any other Type throws. The type is wrapped in a Kodein.Bind with a null tag, and the
        // container's non-null provider is invoked and cast to the field type.
        KodeinContainer activityContainer = ActivityBindings.getClient().getContainer();
        Type activityType = new ActivityToken().getTrueType();
        boolean activityParameterized = activityType instanceof ParameterizedType;
        if (activityParameterized) {
            activityType = new ActivityToken().getType();
        } else if (!activityParameterized && !(activityType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.activity = (Activity) activityContainer.nonNullProvider(new Kodein.Bind(activityType, null)).invoke();

        // Same lookup as the block above, here for the event bus; each following block repeats it
        // for one more field.
        KodeinContainer eventBusContainer = ActivityBindings.getClient().getContainer();
        Type eventBusType = new AppEventBusToken().getTrueType();
        boolean eventBusParameterized = eventBusType instanceof ParameterizedType;
        if (eventBusParameterized) {
            eventBusType = new AppEventBusToken().getType();
        } else if (!eventBusParameterized && !(eventBusType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.eventBus = (AppEventBus) eventBusContainer.nonNullProvider(new Kodein.Bind(eventBusType, null)).invoke();

        KodeinContainer cloudClientContainer = ActivityBindings.getClient().getContainer();
        Type cloudClientType = new AppHttpClientToken().getTrueType();
        boolean cloudClientParameterized = cloudClientType instanceof ParameterizedType;
        if (cloudClientParameterized) {
            cloudClientType = new AppHttpClientToken().getType();
        } else if (!cloudClientParameterized && !(cloudClientType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.cloudClient = (AppHttpClient) cloudClientContainer.nonNullProvider(new Kodein.Bind(cloudClientType, null)).invoke();

        KodeinContainer databaseContainer = ActivityBindings.getClient().getContainer();
        Type databaseType = new NotesDataStoreToken().getTrueType();
        boolean databaseParameterized = databaseType instanceof ParameterizedType;
        if (databaseParameterized) {
            databaseType = new NotesDataStoreToken().getType();
        } else if (!databaseParameterized && !(databaseType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.database = (NotesDataStore) databaseContainer.nonNullProvider(new Kodein.Bind(databaseType, null)).invoke();

        KodeinContainer signInContainer = ActivityBindings.getClient().getContainer();
        Type signInType = new CloudSignInToken().getTrueType();
        boolean signInParameterized = signInType instanceof ParameterizedType;
        if (signInParameterized) {
            signInType = new CloudSignInToken().getType();
        } else if (!signInParameterized && !(signInType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.signInFlow = (CloudSignIn) signInContainer.nonNullProvider(new Kodein.Bind(signInType, null)).invoke();

        KodeinContainer schedulerContainer = ActivityBindings.getClient().getContainer();
        Type schedulerType = new TaskRunnerToken().getTrueType();
        boolean schedulerParameterized = schedulerType instanceof ParameterizedType;
        if (schedulerParameterized) {
            schedulerType = new TaskRunnerToken().getType();
        } else if (!schedulerParameterized && !(schedulerType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.scheduler = (TaskRunner) schedulerContainer.nonNullProvider(new Kodein.Bind(schedulerType, null)).invoke();

        KodeinContainer syncPreferencesContainer = ActivityBindings.getClient().getContainer();
        Type syncPreferencesType = new SyncPreferencesToken().getTrueType();
        boolean syncPreferencesParameterized = syncPreferencesType instanceof ParameterizedType;
        if (syncPreferencesParameterized) {
            syncPreferencesType = new SyncPreferencesToken().getType();
        } else if (!syncPreferencesParameterized && !(syncPreferencesType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.syncPreferences = (SyncPreferences) syncPreferencesContainer.nonNullProvider(new Kodein.Bind(syncPreferencesType, null)).invoke();

        KodeinContainer settingsContainer = ActivityBindings.getClient().getContainer();
        Type settingsType = new SettingsManagerToken().getTrueType();
        boolean settingsParameterized = settingsType instanceof ParameterizedType;
        if (settingsParameterized) {
            settingsType = new SettingsManagerToken().getType();
        } else if (!settingsParameterized && !(settingsType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.settings = (SettingsManager) settingsContainer.nonNullProvider(new Kodein.Bind(settingsType, null)).invoke();

        KodeinContainer navigationControllerContainer = ActivityBindings.getClient().getContainer();
        Type navigationControllerType = new NavigationControllerToken().getTrueType();
        boolean navigationControllerParameterized = navigationControllerType instanceof ParameterizedType;
        if (navigationControllerParameterized) {
            navigationControllerType = new NavigationControllerToken().getType();
        } else if (!navigationControllerParameterized && !(navigationControllerType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.navigationController = (NavigationController) navigationControllerContainer.nonNullProvider(new Kodein.Bind(navigationControllerType, null)).invoke();

        // The toast action is created once here, so every completed run reuses the same instance.
        this.completion = new SyncToastAction();

        // Runs last because it needs database and cloudClient already resolved; the applier is
        // built over the same data store instance that is passed first.
        super.init(database, cloudClient, new ActionApplier(database));
    }


    /**
     * Schedules a cloud sync when cloud sync is enabled and the client is online. A full sync is
     * requested when forced or when the last successful sync is too old.
     */
    public final void syncPending(boolean force) {

        // Nothing is scheduled when cloud sync is off or the client is offline; both checks happen
        // at call time, not when the run fires.
        if (signInFlow.isCloudEnabled() && cloudClient.isOnline()) {

            // The run is handed to the scheduler's debounce under the CLOUD_SYNC_TASK key, with
            // 1500 as its delay argument.
            scheduler.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 1500, new Runnable() {
                @Override
                public final void run() {
                    
                    // Skips the run if a previous sync has not yet reached onError.
                    if (!running.get()) {
                        // The flag is set before SyncStartedEvent is posted, so listeners never
                        // see a start while the flag is still clear.
                        running.set(true);
                        eventBus.post(new SyncStartedEvent());
                        // The stored token is read when the run fires, so a sign-in that completes
                        // after syncPending but before the run is picked up.
                        String token = settings.getCloudToken();

                        // With the 600000 interval, a last sync at 1000000 and a current time of
                        // 1700000 gives 1600000 < 1700000, so the sync is full. At 1500000 the sum
                        // is not smaller, so the sync is incremental unless force is set.
                        boolean full = force ||
                            (settings.getCloudLastSynced() + SyncIntervals.getIntervalMillis() < System.currentTimeMillis());

                        // lastArrived is the value that onLastArrived stored during the previous
                        // sync.
                        sync(full, syncPreferences.getLastActionArrived(), token);
                    }
                }
            });
        }
    }

    @Override
    public void sync(boolean full, long lastArrived, String token) {
        // The counter is cleared before delegating, so each run starts counting from 0.
        actionsReceived = 0;
        super.sync(full, lastArrived, token);
    }

    /**
     * Stores the id of the last action that arrived.
     */
    @Override
    protected void onLastArrived(long last) {

        // Persisted so that the next syncPending passes it back into sync as lastArrived.
        syncPreferences.setLastActionArrived(last);
    }

    /**
     * Progress is not reported.
     */
    @Override
    protected void onProgress(int counter) {
    }


    /**
     * Reports the end of a sync: shows a toast, stores the sync time on success, notifies
     * listeners and shows the content when actions were received.
     */
    @Override
    protected void onError(Exception theError) {

        try {
            // Schedules the toast under the CLOUD_SYNC_PROGRESS key with argument 1; completion is
            // wrapped in a FunctionRunnable because the scheduler takes a Runnable.
            scheduler.debounce(TaskRunner.TaskKey.CLOUD_SYNC_PROGRESS, 1, completion != null ? new FunctionRunnable(completion) : null);
            // A null error counts as success, and only then is the last-sync time advanced, which
            // delays the next full sync by the interval.
            if (theError == null) {
                settings.setCloudLastSynced(System.currentTimeMillis());
            }
        } catch (Exception ignored) {
            // Failures here are ignored; the state below is reset regardless.
        } finally {
            // The finally block runs even when scheduling or saving throws, so running is cleared
            // and listeners get SyncCompletedEvent with the success flag on each call.
            running.set(false);
            eventBus.post(new SyncCompletedEvent(theError == null));
            // Content is shown only when actions were received; a count of 0 leaves the current
            // screen as it is.
            if (receivedCount > 0) {
                navigationController.showContent();
            }
        }

    }

    /**
     * Shows a toast with the number of received actions on the UI thread.
     */
    private final class SyncToastAction implements Function0<Unit> {

        @Override
        public Unit invoke() {
            showToast();
            // Unit.INSTANCE is returned to satisfy Function0<Unit>.
            return Unit.INSTANCE;
        }

        public final void showToast() {
            // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
            // thread invokes the completion.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The count is read when the UI runnable executes, not when showToast is
                    // called; with a count of 0 no toast is shown.
                    if (receivedCount > 0) {
                        // The count both selects the plural form and fills its placeholder; for
                        // example, 3 picks the form for 3 and formats it with 3.
                        String quantityString = activity.getResources()
                                .getQuantityString(R.plurals.ntf_gtsync_running_text, receivedCount,
                                Integer.valueOf(receivedCount));
                        ToastsKt.toast(activity, quantityString);
                    }
                }
            });
        }
    }

}
