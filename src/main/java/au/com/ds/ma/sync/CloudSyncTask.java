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

import com.b.a.a.h;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.a.a.aa;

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
        com.b.a.a.a.a_2 activityContainer = ActivityBindings.getClient().b();
        Type activityType = new ActivityToken().a();
        boolean activityParameterized = activityType instanceof ParameterizedType;
        if (activityParameterized && h.a()) {
            activityType = (Type) new com.b.a.a.e((ParameterizedType) activityType);
        } else if (!activityParameterized && !(activityType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.activity = (Activity) activityContainer.b(new com.b.a.a.d.a_2(activityType, null)).a();

        com.b.a.a.a.a_2 eventBusContainer = ActivityBindings.getClient().b();
        Type eventBusType = new EventBusToken().a();
        boolean eventBusParameterized = eventBusType instanceof ParameterizedType;
        if (eventBusParameterized && h.a()) {
            eventBusType = (Type) new com.b.a.a.e((ParameterizedType) eventBusType);
        } else if (!eventBusParameterized && !(eventBusType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.eventBus = (AppEventBus) eventBusContainer.b(new com.b.a.a.d.a_2(eventBusType, null)).a();

        com.b.a.a.a.a_2 cloudClientContainer = ActivityBindings.getClient().b();
        Type cloudClientType = new CloudClientToken().a();
        boolean cloudClientParameterized = cloudClientType instanceof ParameterizedType;
        if (cloudClientParameterized && h.a()) {
            cloudClientType = (Type) new com.b.a.a.e((ParameterizedType) cloudClientType);
        } else if (!cloudClientParameterized && !(cloudClientType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.cloudClient = (AppHttpClient) cloudClientContainer.b(new com.b.a.a.d.a_2(cloudClientType, null)).a();

        com.b.a.a.a.a_2 databaseContainer = ActivityBindings.getClient().b();
        Type databaseType = new DatabaseToken().a();
        boolean databaseParameterized = databaseType instanceof ParameterizedType;
        if (databaseParameterized && h.a()) {
            databaseType = (Type) new com.b.a.a.e((ParameterizedType) databaseType);
        } else if (!databaseParameterized && !(databaseType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.database = (NotesDataStore) databaseContainer.b(new com.b.a.a.d.a_2(databaseType, null)).a();

        com.b.a.a.a.a_2 signInContainer = ActivityBindings.getClient().b();
        Type signInType = new SignInToken().a();
        boolean signInParameterized = signInType instanceof ParameterizedType;
        if (signInParameterized && h.a()) {
            signInType = (Type) new com.b.a.a.e((ParameterizedType) signInType);
        } else if (!signInParameterized && !(signInType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.signInFlow = (CloudSignIn) signInContainer.b(new com.b.a.a.d.a_2(signInType, null)).a();

        com.b.a.a.a.a_2 schedulerContainer = ActivityBindings.getClient().b();
        Type schedulerType = new SchedulerToken().a();
        boolean schedulerParameterized = schedulerType instanceof ParameterizedType;
        if (schedulerParameterized && h.a()) {
            schedulerType = (Type) new com.b.a.a.e((ParameterizedType) schedulerType);
        } else if (!schedulerParameterized && !(schedulerType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.scheduler = (TaskRunner) schedulerContainer.b(new com.b.a.a.d.a_2(schedulerType, null)).a();

        com.b.a.a.a.a_2 clientProviderContainer = ActivityBindings.getClient().b();
        Type clientProviderType = new ClientProviderToken().a();
        boolean clientProviderParameterized = clientProviderType instanceof ParameterizedType;
        if (clientProviderParameterized && h.a()) {
            clientProviderType = (Type) new com.b.a.a.e((ParameterizedType) clientProviderType);
        } else if (!clientProviderParameterized && !(clientProviderType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.clientProvider = (SyncPreferences) clientProviderContainer.b(new com.b.a.a.d.a_2(clientProviderType, null)).a();

        com.b.a.a.a.a_2 settingsContainer = ActivityBindings.getClient().b();
        Type settingsType = new SettingsToken().a();
        boolean settingsParameterized = settingsType instanceof ParameterizedType;
        if (settingsParameterized && h.a()) {
            settingsType = (Type) new com.b.a.a.e((ParameterizedType) settingsType);
        } else if (!settingsParameterized && !(settingsType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.settings = (SettingsManager) settingsContainer.b(new com.b.a.a.d.a_2(settingsType, null)).a();

        com.b.a.a.a.a_2 notifierContainer = ActivityBindings.getClient().b();
        Type notifierType = new NotifierToken().a();
        boolean notifierParameterized = notifierType instanceof ParameterizedType;
        if (notifierParameterized && h.a()) {
            notifierType = (Type) new com.b.a.a.e((ParameterizedType) notifierType);
        } else if (!notifierParameterized && !(notifierType instanceof Class)) {
            throw new RuntimeException("Invalid TypeToken; must specify type parameters");
        }
        this.notifier = (NavigationController) notifierContainer.b(new com.b.a.a.d.a_2(notifierType, null)).a();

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
                        String token = settings.getCloudToken2();

                        // Full when forced or when the last sync is stale. For example, last
                        // synced at T with a 600000 ms interval makes any run after T + 600000 ms
                        // full.
                        boolean full = z ||
                            (settings.getCloudLastSynced2() + SyncIntervals.getIntervalMillis() < System.currentTimeMillis());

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
                        aa.a(context, quantityString);
                    }
                }
            });
        }
    }

}
