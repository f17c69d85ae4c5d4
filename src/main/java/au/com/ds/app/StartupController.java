/*
 * Runs the app's startup as an event-driven state machine. The steps cover license acceptance,
 * cloud sign-in, checking, migrating or restoring the local notes database, loading policy, an
 * optional unlock, importing a shared intent, and daily tasks and reminders, ending in COMPLETED
 * or EXIT. start() builds the transition tree and attaches handlers to the steps. Each handler
 * does its work, often through an asynchronous callback, then fires an event, and that event only
 * means something relative to the step that fired it. activate() must come after start() and
 * begins a run with a fresh StartupState, which carries the launch intent and the detected
 * database type between steps. The initialized flag outlives runs, so UI setup is reported to the
 * StartupListener only once.
 */
package au.com.ds.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import au.com.ds.common.Result;
import au.com.ds.statemachine.Event;
import au.com.ds.statemachine.State;
import au.com.ds.statemachine.StateContext;
import au.com.ds.statemachine.StateMachine;
import au.com.ds.statemachine.Transition;
import au.com.ds.b.listeners.StateListener;
import au.com.ds.ma.sync.CloudSignIn;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.ma.device.DeviceIdProvider;
import au.com.ds.ma.device.PolicyManager;
import au.com.ds.ma.device.Tier;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.dialog.TrialOfferPresenter;
import au.com.ds.ma.navigation.IntentShareHandler;
import au.com.ds.ma.navigation.LaunchStore;
import au.com.ds.ma.navigation.MainThreadExecutor;
import au.com.ds.ma.navigation.ShareFiles;
import au.com.ds.ma.navigation.TierResolver;
import au.com.ds.ma.network.SessionTag;
import au.com.ds.ma.secure.SecurityController;
import au.com.ds.ma.store.CloudRepository;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.rest.CommonRepositoryExchange;
import au.com.ds.oakleaf.rest.policy.PolicyDetails;
import au.com.ds.oakleaf.util.Callback;
import au.com.ds.oakleaf.util.Callbacks;
import au.com.ds.oakleaf.util.MapBuilder;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the collaborators resolved once in the constructor, the state machine built by start(),
 * and the context of the current run. The collaborators are shared by every run, but each
 * activation gets its own StartupState.
 */
public class StartupController {
  private static final Logger log = LoggerFactory.getLogger(StartupController.class);

  /**
   * Context of the run in progress. activate() replaces it and deactivate() terminates it and sets
   * it back to null.
   */
  private StartupState state;
  /**
   * Assigned only in start(), so activate() depends on start() having been called first.
   */
  private StateMachine<StartupState> flow;
  private Context context;
  private PermissionRequester permissionRequester;
  private SettingsManager settings;
  private SecurityConfig securityConfig;
  /**
   * Does the database type checks, old-database zip preparation and upload, reset, file cleanup
   * and creation of the initial database during the migration steps.
   */
  private CloudRepository dbMigrator;
  /**
   * Keeps the license-shown stat read in CHECK_SHOW_LICENSE and the daily stats updated in
   * CHECK_SHOWING_DAILY_TASK: due flag, first launch date and launch count.
   */
  private LaunchStore dailyTasks;
  /**
   * Supplies the reminder tier in RUNNING_DAILY_TASK. That tier is released right after it is
   * read, and revoked when a review prompt is accepted.
   */
  private TierResolver reminders;
  /**
   * Generates the device tag in INITIALIZING_POLICY from a device id, the app version name and the
   * BASIC access flag.
   */
  private SessionTag deviceRegistry;
  private PolicyManager policyManager;
  private Dialogs dialogs;
  private IntentShareHandler noteImporter;
  private CloudSignIn accountManager;
  private SyncManager syncManager;
  private SecurityController passwordManager;
  private NotesDataStore localDb;
  private TrialOfferPresenter premiumPrompt;
  /**
   * Provides the account id and content tag of the backup, which VALIDATING_LOCAL_DB compares with
   * the values stored in settings.
   */
  private SyncPreferences backupInfo;
  private DeviceIdProvider deviceIdProvider;
  private ShareFiles shareFiles;
  private VersionChecker versionChecker;

  /**
   * Set to true by the first COMPLETED and never cleared here, so it spans activations and
   * deactivations.
   */
  private boolean initialized = false;

  /**
   * Resolves every collaborator from the injector by class. Nothing runs here; version checks and
   * the state machine wait for start().
   */
  public StartupController(TKodein injector) {
    context = injector.instance(Context.class);
    dialogs = injector.instance(Dialogs.class);
    policyManager = injector.instance(PolicyManager.class);
    passwordManager = injector.instance(SecurityController.class);
    dailyTasks = injector.instance(LaunchStore.class);
    reminders = injector.instance(TierResolver.class);
    noteImporter = injector.instance(IntentShareHandler.class);
    localDb = injector.instance(NotesDataStore.class);
    deviceIdProvider = injector.instance(DeviceIdProvider.class);
    deviceRegistry = injector.instance(SessionTag.class);
    accountManager = injector.instance(CloudSignIn.class);
    dbMigrator = injector.instance(CloudRepository.class);
    syncManager = injector.instance(SyncManager.class);
    backupInfo = injector.instance(SyncPreferences.class);
    settings = injector.instance(SettingsManager.class);
    securityConfig = injector.instance(SecurityConfig.class);
    versionChecker = injector.instance(VersionChecker.class);
    premiumPrompt = injector.instance(TrialOfferPresenter.class);
    shareFiles = injector.instance(ShareFiles.class);
    permissionRequester = injector.instance(PermissionRequester.class);
  }

  /**
   * Checks the version, deletes leftover share files, and then builds the machine. The activity is
   * captured for the cloud restore, import dialogs and the error toast, and the listener is
   * captured by the handlers that report progress. Calling it again rebuilds flow but leaves the
   * current state field alone.
   */
  public void start(final Activity activity, final StartupController.StartupListener listener) {
    versionChecker.checkVersion();

    shareFiles.deleteShareFiles();

    // Each to() names the step an event leads to, then() lists the events accepted in that step,
    // and finish() marks the terminal steps EXIT and COMPLETED. On a first launch with cloud off
    // the path is CHECK_SHOW_LICENSE, yes, SHOWING_LICENSE, accept, CHECK_SIGNED_UP, no,
    // VALIDATING_INITIAL_LOCAL_DB, ok, INITIALIZING_POLICY. Some steps appear in several branches
    // with different follow-ups: fail re-enters SIGNING_UP, retry re-enters the upload and cloud
    // restore steps, and a wrong password returns to CHECKING_AUTO_UNLOCK. Handlers are run
    // through MainThreadExecutor.
    flow =
        Transition.from(StartupStep.CHECK_SHOW_LICENSE)
            .transit(
                true,
                // check license
                Transition.on(StartupEvent.yes)
                    .to(StartupStep.SHOWING_LICENSE)
                    .then(
                        // show license
                        Transition.on(StartupEvent.reject).finish(StartupStep.EXIT),
                        // continue startup
                        Transition.on(StartupEvent.accept)
                            .to(StartupStep.CHECK_SIGNED_UP)
                            .then(
                                // check signed up
                                Transition.on(StartupEvent.no)
                                    .to(StartupStep.VALIDATING_INITIAL_LOCAL_DB)
                                    .then(
                                        Transition.on(StartupEvent.ok).to(StartupStep.INITIALIZING_POLICY),
                                        Transition.on(StartupEvent.missing)
                                            .to(StartupStep.RESTORING_DB_FROM_ZIP)
                                            .then(Transition.on(StartupEvent.done).to(StartupStep.VALIDATING_INITIAL_LOCAL_DB)),
                                        Transition.on(StartupEvent.other)
                                            .to(StartupStep.SIGNING_UP)
                                            .then(
                                                Transition.on(StartupEvent.ok).to(StartupStep.VALIDATING_LOCAL_DB),
                                                Transition.on(StartupEvent.fail).to(StartupStep.SIGNING_UP),
                                                Transition.on(StartupEvent.cancel).finish(StartupStep.EXIT))),
                                Transition.on(StartupEvent.yes)
                                    .to(StartupStep.CHECK_HAS_ACCESS_TOKEN)
                                    .then(
                                        // check if had a token
                                        Transition.on(StartupEvent.no).to(StartupStep.SIGNING_UP),
                                        // has token
                                        Transition.on(StartupEvent.yes)
                                            .to(StartupStep.VALIDATING_LOCAL_DB)
                                            .then(
                                                // determine DB type
                                                Transition.on(StartupEvent.upload_new_db).to(StartupStep.UPLOADING_OLD_DB),
                                                Transition.on(StartupEvent.fail)
                                                    .to(StartupStep.SEARCHING_OLD_DB)
                                                    .then(
                                                        // search for notes.zip
                                                        Transition.on(StartupEvent.yes) // notes.zip was found
                                                            .to(StartupStep.CHECK_LEGACY_SIGNED_UP)
                                                            .then(
                                                                // determine if was legacy user
                                                                Transition.on(StartupEvent.yes)
                                                                    .to(StartupStep.CLEANING_UP_OLD_DB),
                                                                Transition.on(StartupEvent.no)
                                                                    .to(StartupStep.UPLOADING_OLD_DB)
                                                                    .then(
                                                                        Transition.on(StartupEvent.fail).finish(StartupStep.EXIT),
                                                                        // retry upload old DB
                                                                        Transition.on(StartupEvent.retry).to(StartupStep.UPLOADING_OLD_DB),
                                                                        // upload completed
                                                                        Transition.on(StartupEvent.ok)
                                                                            .to(StartupStep.CLEANING_UP_OLD_DB)
                                                                            .then(
                                                                                Transition.on(StartupEvent.done)
                                                                                    .to(StartupStep.RESTORING_DB_FROM_CLOUD)))),
                                                        // notes.zip does not exist
                                                        Transition.on(StartupEvent.no)
                                                            .to(StartupStep.RESTORING_DB_FROM_CLOUD)
                                                            .then(
                                                                Transition.on(StartupEvent.fail).finish(StartupStep.EXIT),
                                                                Transition.on(StartupEvent.retry).to(StartupStep.RESTORING_DB_FROM_CLOUD),
                                                                Transition.on(StartupEvent.ok).to(StartupStep.VALIDATING_LOCAL_DB))),
                                                Transition.on(StartupEvent.ok)
                                                    .to(StartupStep.INITIALIZING_POLICY)
                                                    .then(
                                                        Transition.on(StartupEvent.done)
                                                            .to(StartupStep.CHECKING_AUTO_UNLOCK)
                                                            .then(
                                                                // check locker
                                                                Transition.on(StartupEvent.yes)
                                                                    .to(StartupStep.VALIDATING_PASSWORD)
                                                                    .then(
                                                                        // passcode validated
                                                                        Transition.on(StartupEvent.yes).to(StartupStep.INITIALIZING_UI),
                                                                        Transition.on(StartupEvent.yes_skip_init).to(StartupStep.CHECKING_DAILY_TASK),
                                                                        Transition.on(StartupEvent.no).to(StartupStep.CHECKING_AUTO_UNLOCK),
                                                                        Transition.on(StartupEvent.cancel).finish(StartupStep.EXIT)),
                                                                Transition.on(StartupEvent.no_skip_init).to(StartupStep.CHECKING_DAILY_TASK),
                                                                Transition.on(StartupEvent.no)
                                                                    .to(StartupStep.INITIALIZING_UI)
                                                                    .then(
                                                                        Transition.on(StartupEvent.done)
                                                                            .to(StartupStep.CHECKING_IMPORT_START)
                                                                            .then(
                                                                                // check importing
                                                                                Transition.on(StartupEvent.yes)
                                                                                    .to(StartupStep.IMPORTING) // importing
                                                                                    .then(
                                                                                        Transition.on(StartupEvent.done)
                                                                                            .finish(StartupStep.COMPLETED)),
                                                                                Transition.on(StartupEvent.no)
                                                                                    .to(StartupStep.CHECKING_DAILY_TASK)
                                                                                    .then(
                                                                                        Transition.on(StartupEvent.yes)
                                                                                            .to(StartupStep.RUNNING_DAILY_TASK)
                                                                                            .then(
                                                                                                Transition.on(StartupEvent.remind_premium)
                                                                                                    .to(StartupStep.REMINDING_PREMIUM)
                                                                                                    .then(Transition.on(StartupEvent.done)
                                                                                                            .finish(StartupStep.COMPLETED)),
                                                                                                Transition.on(StartupEvent.remind_review)
                                                                                                    .to(StartupStep.REMINDING_REVIEW)
                                                                                                    .then(Transition.on(StartupEvent.done)
                                                                                                            .finish(StartupStep.COMPLETED)),
                                                                                                Transition.on(StartupEvent.remind_sync)
                                                                                                    .to(StartupStep.REMINDING_SYNC)
                                                                                                    .then(Transition.on(StartupEvent.done)
                                                                                                          .finish(StartupStep.COMPLETED)),
                                                                                                Transition.on(StartupEvent.no)
                                                                                                    .finish(StartupStep.COMPLETED)),
                                                                                        Transition.on(StartupEvent.no)
                                                                                            .finish(StartupStep.COMPLETED)))))))))),
                Transition.on(StartupEvent.no).to(StartupStep.CHECK_SIGNED_UP))
            .whenEnter(
                StartupStep.CHECK_SHOW_LICENSE,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // The stat is only written as 1 when the license is accepted, so any positive
                    // value skips straight to CHECK_SIGNED_UP. The stored 0 of a first launch
                    // leads to the dialog.
                    if (dailyTasks.getStatLicenseShown() > 0) {
                      state.trigger(StartupEvent.no);
                    } else {
                      state.trigger(StartupEvent.yes);
                    }
                  }
                })
            .whenEnter(
                StartupStep.SHOWING_LICENSE,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Only acceptance records the stat. A rejection fires reject, which ends the
                    // run in EXIT, and the dialog is shown again on the next activation.
                    dialogs.showPrivacyDialog(
                        true,
                        false,
                        new Function1<Boolean, Unit>() {
                          @Override
                          public Unit invoke(Boolean accepted) {
                            if (accepted) {
                              dailyTasks.setStatLicenseShown(1);
                              state.trigger(StartupEvent.accept);
                            } else {
                              state.trigger(StartupEvent.reject);
                            }
                            return null;
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.CHECK_SIGNED_UP,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // If cloud is enabled, the run goes on to the access token check. If not, it
                    // goes to VALIDATING_INITIAL_LOCAL_DB, the branch for local-only use.
                    state.trigger(accountManager.isCloudEnabled() ? StartupEvent.yes : StartupEvent.no);
                  }
                })
            .whenEnter(
                StartupStep.CHECK_HAS_ACCESS_TOKEN,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // With an account, the run goes on to VALIDATING_LOCAL_DB. Without one, it
                    // goes to SIGNING_UP to obtain one.
                    state.trigger(accountManager.hasAccount() ? StartupEvent.yes : StartupEvent.no);
                  }
                })
            .whenEnter(
                StartupStep.CHECK_LEGACY_SIGNED_UP,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // A legacy cloud user goes straight to CLEANING_UP_OLD_DB. Any other user is
                    // sent to UPLOADING_OLD_DB so the found old database reaches the cloud first.
                    state.trigger(settings.getCloudEnabled() ? StartupEvent.yes : StartupEvent.no);
                  }
                })
            .whenEnter(
                StartupStep.SIGNING_UP,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // The callback maps the sign-in result to an event. SUCCESS gives ok and
                    // FAILURE gives fail, which re-enters this step and asks again. Every other
                    // result gives cancel, which ends in EXIT.
                    accountManager.signIn(
                        false,
                        new Callback() {
                          @Override
                          public void call(Object o) {
                            handleSignIn((CloudSignIn.SignInResult) o);
                          }

                          public void handleSignIn(CloudSignIn.SignInResult result) {
                            switch (result) {
                              case SUCCESS:
                                state.trigger(StartupEvent.ok);
                                break;
                              case FAILURE:
                                state.trigger(StartupEvent.fail);
                                break;
                              default:
                                state.trigger(StartupEvent.cancel);
                                break;
                            }
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.RESTORING_DB_FROM_ZIP,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Clearing the flag makes a later VALIDATING_LOCAL_DB prepare the old zip
                    // again. The new initial database is then created, and done returns to
                    // VALIDATING_INITIAL_LOCAL_DB to check it.
                    settings.setOldDbUploaded(false);
                    dbMigrator.createLocalInitialDb();
                    state.trigger(StartupEvent.done);
                  }
                })
            .whenEnter(
                StartupStep.RESTORING_DB_FROM_CLOUD,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Prepares the local database from the cloud using the activity. OK fires ok,
                    // which goes back to VALIDATING_LOCAL_DB to check what arrived. RETRY
                    // re-enters this step, and ERROR ends the run in EXIT.
                    localDb.prepareDatabase(
                        activity,
                        true,
                        new Callback() {
                          @Override
                          public void call(Object o) {
                            handleRestore((CloudRepository.SyncResult) o);
                          }

                          public void handleRestore(CloudRepository.SyncResult result) {
                            switch (result) {
                              case OK:
                                state.trigger(StartupEvent.ok);
                                break;
                              case RETRY:
                                state.trigger(StartupEvent.retry);
                                break;
                              case ERROR:
                                {
                                  state.trigger(StartupEvent.fail);
                                }
                                break;
                            }
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.VALIDATING_INITIAL_LOCAL_DB,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // The check stays false unless every condition below holds. A database type
                    // other than none or sqliteNew, or any exception, therefore fires other, which
                    // leads to SIGNING_UP.
                    boolean valid = false;
                    try {
                      CommonRepositoryExchange.DbType dbType = dbMigrator.checkDbType();
                      state.dbType = dbType;
                      // The return keeps the trigger at the end of the handler from firing a
                      // second event after missing. Missing leads to RESTORING_DB_FROM_ZIP, which
                      // creates the initial database and comes back here.
                      if (dbType == CommonRepositoryExchange.DbType.none) {
                        state.trigger(StartupEvent.missing);
                        return;
                      } else if (dbType == CommonRepositoryExchange.DbType.sqliteNew) {
                        localDb.initDatabase(context);
                        String generator = localDb.getGeneratedBy();
                        // validate default notes
                        int count = 0;
                        // Counts the notes from this query that have breadcrumbs and no source.
                        // For example, three such notes plus a note with a source give a count of
                        // 3.
                        for (Note n : localDb.queryNotesByType(-2, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
                          if (n.getBreadCrumbs().length() > 0 && Strings.isNullOrEmpty(n.getSource())) {
                            count++;
                          }
                        }
                        // Both the generator mark and exactly three matching notes are required. A
                        // count of 2 or 4, or a null generator, leaves the database invalid.
                        if (generator != null && count == 3) {
                          valid = true;
                        }
                      }

                    } catch (Exception e) {
                      // The exception is only logged. valid stays false, so the step still fires
                      // other instead of halting the run.
                      log.error("Error validating initial local DB", e);
                    }

                    state.trigger(valid ? StartupEvent.ok : StartupEvent.other);
                  }
                })
            .whenEnter(
                StartupStep.VALIDATING_LOCAL_DB,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // generator and count are declared outside the try so the final trigger can
                    // read them after an exception. An exception before getGeneratedBy leaves
                    // generator null, and the step then fires fail.
                    boolean valid = false;
                    String generator = null;
                    int count = 0;
                    try {
                      localDb.initDatabase(context);

                      // Until the old database is recorded as uploaded, the old zip is prepared
                      // and its type stored for UPLOADING_OLD_DB. Only sqliteNew diverts to
                      // upload_new_db. The return stops a second trigger, and other types carry on
                      // validating.
                      if (!settings.isOldDbUploaded()) {
                        CommonRepositoryExchange.DbType dbType = dbMigrator.prepareOldDbZip();
                        state.dbType = dbType;
                        if (dbType == CommonRepositoryExchange.DbType.sqliteNew) {
                          state.trigger(StartupEvent.upload_new_db);
                          return;
                        }
                      }

                      // Uses the same default-notes rule as VALIDATING_INITIAL_LOCAL_DB, and its
                      // result decides the trigger at the end of the handler.
                      generator = localDb.getGeneratedBy();
                      // validate default notes
                      for (Note n : localDb.queryNotesByType(-2, null, false, NoteRepository.SortField.MANUAL, false, 0)) {
                        if (n.getBreadCrumbs().length() > 0 && Strings.isNullOrEmpty(n.getSource())) {
                          count++;
                        }
                      }

                      // check if the local DB matches the backup
                      boolean accountChanged = !backupInfo.getAccountId().equalsIgnoreCase(settings.getCloudAccount());
                      // The account has changed when the backup's account id differs, ignoring
                      // case, from the stored cloud account. When the account is the same and no
                      // tag is stored yet (0), the backup's tag is adopted. For example, stored 0
                      // and backup 42 becomes stored 42, so this check passes.
                      if (!accountChanged && settings.getCloudContentTag() == 0) {
                        // store the backup time when none was stored yet
                        settings.setCloudContentTag(backupInfo.getContentTag());
                      }

                      // A stored tag of 41 against a backup tag of 42, or a different account,
                      // makes the database invalid.
                      valid = !accountChanged && (settings.getCloudContentTag() == backupInfo.getContentTag());
                      if (!valid) {
                        // An invalid local database is reset along with the migrator state, and
                        // fail sends the run to SEARCHING_OLD_DB. The return skips the
                        // default-notes trigger below.
                        localDb.resetDatabase(context);
                        dbMigrator.reset();
                        state.trigger(StartupEvent.fail);
                        return;
                      }

                    } catch (Exception e) {
                      log.error("Error validating local DB", e);
                    }

                    // Reached for a matching backup, or after a logged exception. Three default
                    // notes and a generator mark give ok, which goes to INITIALIZING_POLICY;
                    // anything else gives fail, which goes to SEARCHING_OLD_DB.
                    state.trigger(generator != null && count == 3 ? StartupEvent.ok : StartupEvent.fail);
                  }
                })
            .whenEnter(
                StartupStep.SEARCHING_OLD_DB,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // Starts at none, so a failure while preparing the zip is treated as no old
                    // database found.
                    CommonRepositoryExchange.DbType dbType = CommonRepositoryExchange.DbType.none;
                    try {
                      dbType = dbMigrator.prepareOldDbZip();
                    } catch (Exception e) {
                      log.error("Error preparing notes.zip", e);
                    }

                    // Stored for UPLOADING_OLD_DB. Only a type that is neither none nor sqliteNew
                    // counts as a found old database. For example, sqliteNew fires no, which leads
                    // to RESTORING_DB_FROM_CLOUD.
                    state.dbType = dbType;
                    state.safeTrigger(
                        dbType != CommonRepositoryExchange.DbType.none && dbType != CommonRepositoryExchange.DbType.sqliteNew
                            ? StartupEvent.yes
                            : StartupEvent.no);
                  }
                })
            .whenEnter(
                StartupStep.UPLOADING_OLD_DB,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // A sqliteNew database that still needs syncing is marked as uploaded and
                    // passes without a transfer. Every other case uploads with the cloud token and
                    // the encoded security config, sending the type name as a parameter, for
                    // example type set to sqliteNew.
                    if ((state.dbType == CommonRepositoryExchange.DbType.sqliteNew) && localDb.isSyncNeeded()) {
                      settings.setOldDbUploaded(true);
                      state.trigger(StartupEvent.ok);
                    } else {
                      dbMigrator.syncUpload(
                          settings.getCloudToken(),
                          securityConfig.getEncoded(),
                          new MapBuilder().put("type", state.dbType.name()).getMap(),
                          new Callback() {
                            @Override
                            public void call(Object o) {
                              handleUpload((CloudRepository.SyncResult) o);
                            }

                            public void handleUpload(CloudRepository.SyncResult result) {
                              // Only OK records the upload, so a later VALIDATING_LOCAL_DB skips
                              // zip preparation. RETRY clears the flag and re-enters this step.
                              // ERROR clears it and ends the run in EXIT.
                              switch (result) {
                                case OK:
                                  settings.setOldDbUploaded(true);
                                  state.trigger(StartupEvent.ok);
                                  break;
                                case RETRY:
                                  // retry the upload
                                  settings.setOldDbUploaded(false);
                                  state.trigger(StartupEvent.retry);
                                  break;
                                case ERROR:
                                  settings.setOldDbUploaded(false);
                                  state.trigger(StartupEvent.fail);
                                  break;
                              }
                            }
                          });
                    }
                  }
                })
            .whenEnter(
                StartupStep.CLEANING_UP_OLD_DB,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Resets the migrator before deleting the old database files. In the branch
                    // after an upload, done then leads to RESTORING_DB_FROM_CLOUD to rebuild the
                    // local copy.
                    dbMigrator.reset();
                    dbMigrator.cleanUpOldDbFiles();

                    state.safeTrigger(StartupEvent.done);
                  }
                })
            .whenEnter(
                StartupStep.INITIALIZING_POLICY,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // initialize sync manager
                    syncManager.init();
                    // ensure permissions
                    permissionRequester.requestAccountsPermission(
                        new Function1<Boolean, Unit>() {
                          @Override
                          public Unit invoke(Boolean isGranted) {
                            // load policy
                            policyManager.refreshPolicy(
                                new Callback() {
                                  @Override
                                  public void call(Object o) {
                                    handleResult((Result) o);
                                  }

                                  public void handleResult(Result<Boolean> result) {
                                    // The policy result itself is not inspected. The device id is
                                    // the stored cloud account, or failing that the device id from
                                    // the current policy details. When both are empty no tag is
                                    // generated, and done still fires.
                                    String deviceId = settings.getCloudAccount();
                                    if (Strings.isNullOrEmpty(deviceId)) {
                                      // check policy details for device id
                                      PolicyDetails details = policyManager.getPolicy();
                                      if (details != null) {
                                        deviceId = details.getDeviceId();
                                      }
                                    }

                                    if (!Strings.isNullOrEmpty(deviceId)) {
                                      // generate tag for the device
                                      deviceRegistry.generate(deviceId, App.companion.getInstance().getVersionName(),
                                              policyManager.hasAccess(Tier.BASIC));
                                    }

                                    state.trigger(StartupEvent.done);
                                  }
                                });

                            return null;
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.EXIT,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // EXIT is reached on license rejection, sign-in cancel, upload failure, cloud
                    // restore failure and password cancel. onExit is its only notification.
                    listener.onExit();
                  }
                })
            .whenEnter(
                StartupStep.CHECKING_AUTO_UNLOCK,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // A locked app set to unlock on startup has to pass VALIDATING_PASSWORD. Any
                    // other app goes to INITIALIZING_UI.
                    if (passwordManager.isLocked() && securityConfig.getUnlockOnStartup()) {
                      state.safeTrigger(StartupEvent.yes);
                    } else {
                      state.safeTrigger(StartupEvent.no);
                    }
                  }
                })
            .whenEnter(
                StartupStep.VALIDATING_PASSWORD,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // onValidatingPassword is called every time this step is entered, including each
                    // return here after a wrong password.
                    listener.onValidatingPassword();

                    passwordManager.unlock(
                        new Function1<SecurityController.UnlockResult, Unit>() {
                          @Override
                          public Unit invoke(SecurityController.UnlockResult result) {
                            // SUCCESS fires yes, which goes to INITIALIZING_UI. INVALID_PASSWORD
                            // fires no, which goes back to CHECKING_AUTO_UNLOCK and so asks again
                            // while the app stays locked. Every other result fires cancel and ends
                            // in EXIT.
                            switch (result) {
                              case SUCCESS:
                                state.trigger(StartupEvent.yes);
                                break;
                              case INVALID_PASSWORD:
                                state.trigger(StartupEvent.no);
                                break;
                              default:
                                state.trigger(StartupEvent.cancel);
                                break;
                            }
                            return null;
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.CHECKING_IMPORT_START,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // An intent marked as launched from history (recents) was already delivered
                    // once, so it is not imported again, and a null intent has nothing to import.
                    // Both fire no, which goes to CHECKING_DAILY_TASK.
                    if (state.intent == null || (state.intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                      // no intent to handle or intent was already handled
                      state.safeTrigger(StartupEvent.no);
                      return;
                    }

                    String action = state.intent.getAction();
                    // Only view and the three send actions import. A plain launcher intent, for
                    // example, falls through to no, which goes to CHECKING_DAILY_TASK. An import
                    // ends the run in COMPLETED without running the daily task.
                    if (Intent.ACTION_VIEW.equals(action)
                        || Intent.ACTION_SEND.equals(action)
                        || Intent.ACTION_SENDTO.equals(action)
                        || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                      // importing
                      state.safeTrigger(StartupEvent.yes);
                    } else {
                      // nothing to import
                      state.safeTrigger(StartupEvent.no);
                    }
                  }
                })
            .whenEnter(
                StartupStep.IMPORTING,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    activity.getResources();
                    // The progress dialog is dismissed in both callbacks, whichever one ends the
                    // import.
                    final ProgressDialog pd = dialogs.createProgressDialog(true);
                    noteImporter.handleIntent(
                        state.intent,
                        new IntentShareHandler.ShareCallback() {
                          // Dismisses the dialog, passes the imported id narrowed from long to int
                          // by the cast, and fires done, which leads to COMPLETED.
                          @Override
                          public void onProgress(int progress, long importedId) {
                            // finished
                            pd.dismiss();

                            listener.onImported((int) importedId);

                            state.trigger(StartupEvent.done);
                          }

                          // Hops to the UI thread before touching the dialog and showing the
                          // toast. Like onProgress, it fires done, so a failed import still ends
                          // in COMPLETED.
                          @Override
                          public void onDone() {
                            // switch to UI thread
                            activity.runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    pd.dismiss();
                                    Toast.makeText(activity, "Error during import", Toast.LENGTH_SHORT).show();

                                    state.trigger(StartupEvent.done);
                                  }
                                });
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.CHECKING_DAILY_TASK,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // The first-launch date, launch count and last-run mark are updated only when
                    // isCommonStatsDue is true, and only then is the daily task run. Otherwise no
                    // fires and the run ends in COMPLETED.
                    if (dailyTasks.isCommonStatsDue()) {
                      dailyTasks.recordFirstLaunchDate();
                      dailyTasks.incrementLaunchCount();
                      dailyTasks.markCommonStatsRun();
                      state.safeTrigger(StartupEvent.yes);
                    } else {
                      state.safeTrigger(StartupEvent.no);
                    }
                  }
                })
            .whenEnter(
                StartupStep.RUNNING_DAILY_TASK,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Starts the subscription check with a no-op callback, so its outcome never
                    // affects this run.
                    policyManager.checkSubscriptions(Callbacks.noOpCallback());

                    listener.onRunningDailyTask();

                    // The tier is kept in the state before it is mapped. REVIEW, PREMIUM and
                    // SETUP_SYNC each pick a reminder step; any other tier fires no, which ends in
                    // COMPLETED. releaseTier is called after the trigger call returns.
                    state.reminderType = reminders.getTier();
                    switch (state.reminderType) {
                      case REVIEW:
                        state.safeTrigger(StartupEvent.remind_review);
                        break;
                      case PREMIUM:
                        state.safeTrigger(StartupEvent.remind_premium);
                        break;
                      case SETUP_SYNC:
                        state.safeTrigger(StartupEvent.remind_sync);
                        break;
                      default:
                        state.safeTrigger(StartupEvent.no);
                        break;
                    }
                    // cleanup
                    reminders.releaseTier();
                  }
                })
            .whenEnter(
                StartupStep.REMINDING_REVIEW,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    dialogs.showReviewReminder(
                        new Function1<Boolean, Unit>() {
                          @Override
                          public Unit invoke(Boolean review) {
                            // revokeTier and onReviewAccepted run only when the review prompt is
                            // accepted. done is triggered either way.
                            if (review) {
                              reminders.revokeTier();
                              listener.onReviewAccepted();
                            }
                            state.trigger(StartupEvent.done);
                            return null;
                          }
                        });
                  }
                })
            .whenEnter(
                StartupStep.REMINDING_PREMIUM,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // The trial offer is shown and done fires at once, so COMPLETED does not wait
                    // for the user's answer.
                    premiumPrompt.showTrialOffer(true);

                    state.trigger(StartupEvent.done);
                  }
                })
            .whenEnter(
                StartupStep.REMINDING_SYNC,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(final StartupState state) {
                    // Starts an interactive sign-in and fires done right after the call. The
                    // callback's result is ignored, so the run completes without waiting for
                    // sign-in.
                    accountManager.signIn(
                        true,
                        new Callback() {
                          @Override
                          public void call(Object o) {
                            handleSync((CloudSignIn.SignInResult) o);
                          }

                          public void handleSync(CloudSignIn.SignInResult result) {}
                        });
                    state.trigger(StartupEvent.done);
                  }
                })
            .whenEnter(
                StartupStep.INITIALIZING_UI,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // onInitializingUi fires only until the first COMPLETED sets initialized.
                    // Later activations pass through this step without calling it.
                    if (!initialized) {
                      // init UI on the first launch
                      listener.onInitializingUi();
                    }
                    state.safeTrigger(StartupEvent.done);
                  }
                })
            .whenEnter(
                StartupStep.COMPLETED,
                new StateListener<StartupState>() {
                  @Override
                  public void handle(StartupState state) {
                    // Marks the first full startup, so INITIALIZING_UI skips onInitializingUi from
                    // now on.
                    initialized = true;
                    listener.onCompleted();
                  }
                })
            .build()
            .runOn(new MainThreadExecutor());
  }

  /**
   * Terminates any earlier run before starting, so only one StartupState is ever held in the
   * field. Each run starts from CHECK_SHOW_LICENSE with the given intent. A run after the first
   * COMPLETED passes INITIALIZING_UI without calling onInitializingUi.
   */
  public void activate(Intent intent) {
    log.info("StartupController is activating ...");
    // deactivate old state
    deactivate();
    // create a new state for Activity
    state = new StartupController.StartupState(intent);
    flow.start(state);
  }

  /**
   * Called with no run in progress, it does nothing. It never resets initialized.
   */
  public void deactivate() {
    if (state != null) {
      state.terminate();
      state = null;
    }
  }

  /**
   * Becomes true at the first COMPLETED and stays true for the lifetime of this controller.
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Per-run data passed between handlers. intent feeds the import steps. dbType is written by the
   * type-detection steps and read by UPLOADING_OLD_DB. reminderType starts as NONE until
   * RUNNING_DAILY_TASK sets it.
   */
  private static class StartupState extends StateContext {
    Intent intent;
    CommonRepositoryExchange.DbType dbType;
    TierResolver.Tier reminderType = TierResolver.Tier.NONE;

    StartupState(Intent intent) {
      this.intent = intent;
    }

    /**
     * Returns null for a missing intent, an intent with the task-on-home flag, or one launched
     * from history. Otherwise it reads the importedNoteId extra, and Bundle.getLong gives 0 when
     * that key is absent but extras exist.
     */
    private Long getImportedNoteId() {
      if (intent == null
          || (intent.getFlags() & Intent.FLAG_ACTIVITY_TASK_ON_HOME) != 0
          || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
        return null;
      }

      return intent.getExtras() == null ? null : intent.getExtras().getLong("importedNoteId");
    }
  }

  /**
   * Event names are generic and take their meaning from the step firing them. For example, yes
   * after CHECK_SIGNED_UP means cloud is enabled, while yes after SEARCHING_OLD_DB means an old
   * database was found.
   */
  enum StartupEvent implements Event {
    yes,
    no,
    ok,
    missing,
    fail,
    retry,
    yes_skip_init,
    no_skip_init,
    upload_new_db,
    cancel,
    other,
    done,
    accept,
    reject,
    remind_premium,
    remind_review,
    remind_sync
  }

  /**
   * Every step the tree or a handler refers to must be listed here. A step's listener is
   * registered with whenEnter in start(), keyed by these constants.
   */
  enum StartupStep implements State {
    CHECK_SHOW_LICENSE,
    SHOWING_LICENSE,
    CHECK_SIGNED_UP,
    CHECK_HAS_ACCESS_TOKEN,
    CHECK_LEGACY_SIGNED_UP,
    VALIDATING_INITIAL_LOCAL_DB,
    VALIDATING_LOCAL_DB,
    SEARCHING_OLD_DB,
    UPLOADING_OLD_DB,
    CLEANING_UP_OLD_DB,
    SIGNING_UP,
    RESTORING_DB_FROM_CLOUD,
    RESTORING_DB_FROM_ZIP,
    INITIALIZING_STORAGE,
    INITIALIZING_POLICY,
    CHECKING_AUTO_UNLOCK,
    CHECKING_IMPORT_START,
    CHECKING_DAILY_TASK,
    RUNNING_DAILY_TASK,
    REMINDING_PREMIUM,
    REMINDING_REVIEW,
    REMINDING_SYNC,
    VALIDATING_PASSWORD,
    INITIALIZING_UI,
    IMPORTING,
    COMPLETED,
    EXIT
  }

  /**
   * Called from step handlers, each named after its step: onExit from EXIT, onImported from
   * IMPORTING, onInitializingUi from the first INITIALIZING_UI, onValidatingPassword from
   * VALIDATING_PASSWORD, onReviewAccepted after an accepted review prompt, onRunningDailyTask from
   * RUNNING_DAILY_TASK and onCompleted from COMPLETED.
   */
  public interface StartupListener {
    void onExit();

    /**
     * Receives the id from the import callback after its long-to-int cast. It is called before
     * done moves the run to COMPLETED.
     */
    void onImported(int importedNoteId);

    void onInitializingUi();

    void onValidatingPassword();

    void onReviewAccepted();

    void onRunningDailyTask();

    void onCompleted();
  }
}
