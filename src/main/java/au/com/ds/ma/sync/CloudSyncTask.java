package au.com.ds.ma.sync;

import android.app.Activity;
import android.content.Context;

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
    private final SyncPreferences clientProvider;
    private final NavigationController notifier;
    private final Activity activity;
    /**
     * Prevents a second sync from starting while one runs. It is cleared in the finally block of
     * onError.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final Function0<Unit> completion;
    private int actionsReceived;

    /**
     * Each block below resolves one collaborator from its token's Type. A type that is neither
     * parameterized nor a Class aborts construction with RuntimeException.
     */
    public CloudSyncTask() {
        KodeinContainer activityContainer = ActivityBindings.getClient().getContainer();
        Type activityType = new ActivityToken().getTrueType();
        boolean activityParameterized = activityType instanceof ParameterizedType;
        if (activityParameterized) {
            activityType = new ActivityToken().getType();
        } else if (!activityParameterized && !(activityType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.activity = (Activity) activityContainer.nonNullProvider(new Kodein.Bind(activityType, null)).invoke();

        KodeinContainer eventBusContainer = ActivityBindings.getClient().getContainer();
        Type eventBusType = new EventBusToken().getTrueType();
        boolean eventBusParameterized = eventBusType instanceof ParameterizedType;
        if (eventBusParameterized) {
            eventBusType = new EventBusToken().getType();
        } else if (!eventBusParameterized && !(eventBusType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.eventBus = (AppEventBus) eventBusContainer.nonNullProvider(new Kodein.Bind(eventBusType, null)).invoke();

        KodeinContainer cloudClientContainer = ActivityBindings.getClient().getContainer();
        Type cloudClientType = new CloudClientToken().getTrueType();
        boolean cloudClientParameterized = cloudClientType instanceof ParameterizedType;
        if (cloudClientParameterized) {
            cloudClientType = new CloudClientToken().getType();
        } else if (!cloudClientParameterized && !(cloudClientType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.cloudClient = (AppHttpClient) cloudClientContainer.nonNullProvider(new Kodein.Bind(cloudClientType, null)).invoke();

        KodeinContainer databaseContainer = ActivityBindings.getClient().getContainer();
        Type databaseType = new DatabaseToken().getTrueType();
        boolean databaseParameterized = databaseType instanceof ParameterizedType;
        if (databaseParameterized) {
            databaseType = new DatabaseToken().getType();
        } else if (!databaseParameterized && !(databaseType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.database = (NotesDataStore) databaseContainer.nonNullProvider(new Kodein.Bind(databaseType, null)).invoke();

        KodeinContainer signInContainer = ActivityBindings.getClient().getContainer();
        Type signInType = new SignInToken().getTrueType();
        boolean signInParameterized = signInType instanceof ParameterizedType;
        if (signInParameterized) {
            signInType = new SignInToken().getType();
        } else if (!signInParameterized && !(signInType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.signInFlow = (CloudSignIn) signInContainer.nonNullProvider(new Kodein.Bind(signInType, null)).invoke();

        KodeinContainer schedulerContainer = ActivityBindings.getClient().getContainer();
        Type schedulerType = new SchedulerToken().getTrueType();
        boolean schedulerParameterized = schedulerType instanceof ParameterizedType;
        if (schedulerParameterized) {
            schedulerType = new SchedulerToken().getType();
        } else if (!schedulerParameterized && !(schedulerType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.scheduler = (TaskRunner) schedulerContainer.nonNullProvider(new Kodein.Bind(schedulerType, null)).invoke();

        KodeinContainer clientProviderContainer = ActivityBindings.getClient().getContainer();
        Type clientProviderType = new ClientProviderToken().getTrueType();
        boolean clientProviderParameterized = clientProviderType instanceof ParameterizedType;
        if (clientProviderParameterized) {
            clientProviderType = new ClientProviderToken().getType();
        } else if (!clientProviderParameterized && !(clientProviderType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.clientProvider = (SyncPreferences) clientProviderContainer.nonNullProvider(new Kodein.Bind(clientProviderType, null)).invoke();

        KodeinContainer settingsContainer = ActivityBindings.getClient().getContainer();
        Type settingsType = new SettingsToken().getTrueType();
        boolean settingsParameterized = settingsType instanceof ParameterizedType;
        if (settingsParameterized) {
            settingsType = new SettingsToken().getType();
        } else if (!settingsParameterized && !(settingsType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.settings = (SettingsManager) settingsContainer.nonNullProvider(new Kodein.Bind(settingsType, null)).invoke();

        KodeinContainer notifierContainer = ActivityBindings.getClient().getContainer();
        Type notifierType = new NotifierToken().getTrueType();
        boolean notifierParameterized = notifierType instanceof ParameterizedType;
        if (notifierParameterized) {
            notifierType = new NotifierToken().getType();
        } else if (!notifierParameterized && !(notifierType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.notifier = (NavigationController) notifierContainer.nonNullProvider(new Kodein.Bind(notifierType, null)).invoke();

        this.completion = new SyncToastAction();

        // super.init runs last, after every field the callbacks use has been assigned.
        super.init(database, cloudClient, new ActionApplier(database));
    }


    /**
     * Schedules a cloud sync when cloud sync is enabled and the client is online. A full sync is
     * requested when forced or when the last successful sync is too old.
     */
    public final void syncPending(boolean z) {

        // When cloud sync is off or the client is offline, the request is dropped, not queued.
        if (signInFlow.isCloudEnabled() && cloudClient.isOnline()) {

            // All requests go through debounce under the single CLOUD_SYNC_TASK key with a 1500 ms
            // delay. SyncManager calls this after every change.
            scheduler.debounce(TaskRunner.TaskKey.CLOUD_SYNC_TASK, 1500, new Runnable() {
                @Override
                public final void run() {
                    
                    // A run that finds a sync already in progress does nothing, and the request is
                    // not retried.
                    if (!running.get()) {
                        running.set(true);
                        eventBus.post(new SyncStartedEvent());
                        String token = settings.getCloudToken();

                        // Full when forced or when the last sync is stale. For example, last
                        // synced at T with a 600000 ms interval makes any run after T + 600000 ms
                        // full.
                        boolean full = z ||
                            (settings.getCloudLastSynced() + SyncIntervals.getIntervalMillis() < System.currentTimeMillis());

                        // An incremental sync starts from the last arrived action id stored by
                        // onLastArrived.
                        sync(full, clientProvider.getLastActionArrived(), token);
                    }
                }
            });
        }
    }

    @Override
    public void sync(boolean all, long counter, String token) {
        // Cleared before each sync so the count covers only that run.
        actionsReceived = 0;
        super.sync(all, counter, token);
    }

    /**
     * Stores the id of the last action that arrived.
     */
    @Override
    protected void onLastArrived(long last) {

        // Persisted so the next incremental sync resumes after this id.
        clientProvider.setLastActionArrived(last);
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

        // This callback ends both outcomes; a null error means success.
        try {
            scheduler.debounce(TaskRunner.TaskKey.CLOUD_SYNC_PROGRESS, 1, completion != null ? new FunctionRunnable(completion) : null);
            // The last-synced time is stored only on success, so after a failure the next sync can
            // still turn full.
            if (theError == null) {
                settings.setCloudLastSynced(System.currentTimeMillis());
            }
        } catch (Exception ignored) {
            // Failures here are ignored; the state below is reset regardless.
        } finally {
            // The finally block clears running and posts SyncCompletedEvent even if the steps
            // above throw, so later syncs can start.
            running.set(false);
            eventBus.post(new SyncCompletedEvent(theError == null));
            if (receivedCount > 0) {
                notifier.showContent();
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
            return Unit.INSTANCE;
        }

        public final void showToast() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Runs on the UI thread and shows nothing when no actions were received.
                    if (receivedCount > 0) {
                        Context context = activity;
                        String quantityString = activity.getResources()
                                .getQuantityString(R.plurals.ntf_gtsync_running_text, receivedCount,
                                Integer.valueOf(receivedCount));
                        ToastsKt.toast(context, quantityString);
                    }
                }
            });
        }
    }

}
