/*
 * Drives password locking and note protection. Security counts as on when SyncPreferences holds a
 * non-blank verification param, and as unlocked when the security service reports isUnlocked(0);
 * needsUnlock and isLocked combine these two differently. unlock, lockWithConfirm, unlockThen and
 * confirmProtection open dialogs and report through callbacks once the user and the service
 * answer, so results arrive later rather than as return values. Dependencies come from Kodein
 * through lazy Lookup objects: the Context is resolved in the constructor, the rest on first use.
 * A password is judged correct when the stored param decrypts with the service cipher.
 */
package au.com.ds.ma.secure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.R;
import au.com.ds.app.SecurityConfig;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.SecurityLockEvent;
import au.com.ds.ma.store.SyncPreferences;
import au.com.ds.ma.dialog.Dialogs;
import au.com.ds.ma.navigation.MainThreadExecutor;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.util.Callback;

import com.github.salomonbrys.kodein.Kodein;
import com.google.common.base.Optional;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AlertDialogBuilder;
import org.jetbrains.anko.DialogsKt;

public final class SecurityController {
	// metadata of the lazily injected dependencies, indexed by the getters below
	static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "context", "getContext()Landroid/content/Context;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "config", "getConfig()Lau/com/ds/app/SecurityConfig;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "syncPreferences", "getSyncPreferences()Lau/com/ds/ma/store/SyncPreferences;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "securityService", "getSecurityService()Lau/com/ds/ma/secure/SecurityServiceClient;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "securityConfig", "getSecurityConfig()Lau/com/ds/app/SecurityConfig;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "eventBus", "getEventBus()Lau/com/ds/ma/events/AppEventBus;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "syncManager", "getSyncManager()Lau/com/ds/ma/sync/SyncManager;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "displayFormatter", "getDisplayFormatter()Lau/com/ds/ma/navigation/DisplayFormatter;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityController.class), "dialogs", "getDialogs()Lau/com/ds/ma/dialog/Dialogs;"))};
	/**
	 * Each Lazy runs its Lookup on the first getValue only and keeps the instance; Kotlin's
	 * default lazy is synchronized, and an initializer that throws is tried again on the next
	 * access.
	 */
	final private Lazy contextProvider;
	/**
	 * configProvider and securityConfigProvider both look up SecurityConfig with a null tag; in
	 * this class the first is read only for getVersion in unlock, the second for the unlock
	 * interval and startup flag.
	 */
	final private Lazy configProvider;
	final private Lazy syncPreferencesProvider;
	final private Lazy securityServiceProvider;
	final private Lazy securityConfigProvider;
	final private Lazy eventBusProvider;
	final private Lazy syncManagerProvider;
	final private Lazy displayFormatterProvider;
	final private Lazy dialogsProvider;
	/**
	 * These strings are read from resources once, in the constructor, so they follow the
	 * configuration in force at that moment.
	 */
	private String unlockActionTitle;
	private String progressTitle;
	private String progressUnlockText;
	private String invalidPasswordText;
	private String errorText;
	private String lockConfirmText;
	private String securitySetupTitle;

	/**
	 * Result handed to unlock and lockWithConfirm callbacks; SECURITY_DISABLED means no non-blank
	 * verification param is stored, and CANCEL means the password dialog came back unconfirmed.
	 */
	public enum UnlockResult {
		SUCCESS,
		INVALID_PASSWORD,
		CANCEL,
		SECURITY_DISABLED
	}
	private String securitySetupText;
	private String unprotectConfirmText;
	private String protectConfirmText;
	private String confirmText;
	private String progressMessage;
	private String passwordSetupTitle;
	private String passwordUnlockText;
	private String passwordSetupText;
	private String passwordLabel;
	private String passwordRepeatLabel;
	private String interval5MinutesText;
	private String interval30MinutesText;
	private String interval3HoursText;
	private String intervalTodayText;

	/**
	 * Lock duration choices; toDate turns one into the absolute moment passed to the security
	 * service's unlock.
	 */
	public enum LockInterval {
		FOR_5_MINUTES,
		FOR_30_MINUTES,
		FOR_3_HOURS,
		FOR_TODAY;

		/**
		 * Offsets are counted from the current clock on each call, so the same constant gives a
		 * later Date each time.
		 */
		public final Date toDate() {
			long target;
			switch (this) {
				case FOR_5_MINUTES:
					// 300000 ms is 5 × 60 × 1000, five minutes.
					target = System.currentTimeMillis() + 300000;
					break;
				case FOR_30_MINUTES:
					// 1800000 ms is 30 × 60 × 1000.
					target = System.currentTimeMillis() + 1800000;
					break;
				case FOR_3_HOURS:
					// 10800000 ms is 3 × 60 × 60 × 1000.
					target = System.currentTimeMillis() + 10800000;
					break;
				case FOR_TODAY:
					// start of the next day
					Calendar cal = Calendar.getInstance();
					// Adding a day before zeroing hours, minutes and seconds keeps the target
					// ahead: called at 23:50 it lands at the coming midnight ten minutes later,
					// and called at 00:05 at the next midnight almost a day away.
					cal.add(Calendar.DATE, 1);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					target = cal.getTimeInMillis();
					break;
				default:
					// Reached only if a constant is added without a case above.
					throw new NoWhenBranchMatchedException();
			}

			return new Date(target);
		}
	}

	/**
	 * wires nine lazy providers, then resolves the Context at once to load strings and registers a
	 * lock listener, which resolves the security service too. The type token decides what each
	 * lookup yields.
	 */
	public SecurityController() {
		// getClient is called once per dependency, and each holder keeps the injector returned at
		// that moment for its later lookup.
		Kodein contextInjector = ActivityBindings.getClient();
		Function0 contextInjectorHolder = new ContextKodeinHolder(contextInjector);
		// A null tag asks for the untagged binding; nothing is resolved yet, only on the first
		// getValue.
		contextProvider = LazyKt.lazy(new ContextLookup(contextInjectorHolder, null));
		Kodein configInjector = ActivityBindings.getClient();
		Function0 configInjectorHolder = new ConfigKodeinHolder(configInjector);
		configProvider = LazyKt.lazy(new ConfigLookup(configInjectorHolder, null));
		Kodein syncPreferencesInjector = ActivityBindings.getClient();
		Function0 syncPreferencesInjectorHolder = new SyncPreferencesKodeinHolder(syncPreferencesInjector);
		syncPreferencesProvider = LazyKt.lazy(new SyncPreferencesLookup(syncPreferencesInjectorHolder, null));
		Kodein securityServiceInjector = ActivityBindings.getClient();
		Function0 securityServiceInjectorHolder = new SecurityServiceClientKodeinHolder(securityServiceInjector);
		securityServiceProvider = LazyKt.lazy(new SecurityServiceClientLookup(securityServiceInjectorHolder, null));
		Kodein securityConfigInjector = ActivityBindings.getClient();
		Function0 securityConfigInjectorHolder = new SecurityConfigKodeinHolder(securityConfigInjector);
		securityConfigProvider = LazyKt.lazy(new SecurityConfigLookup(securityConfigInjectorHolder, null));
		Kodein eventBusInjector = ActivityBindings.getClient();
		Function0 eventBusInjectorHolder = new AppEventBusKodeinHolder(eventBusInjector);
		eventBusProvider = LazyKt.lazy(new AppEventBusLookup(eventBusInjectorHolder, null));
		Kodein syncManagerInjector = ActivityBindings.getClient();
		Function0 syncManagerInjectorHolder = new SyncManagerKodeinHolder(syncManagerInjector);
		syncManagerProvider = LazyKt.lazy(new SyncManagerLookup(syncManagerInjectorHolder, null));
		Kodein displayFormatterInjector = ActivityBindings.getClient();
		Function0 displayFormatterInjectorHolder = new DisplayFormatterKodeinHolder(displayFormatterInjector);
		displayFormatterProvider = LazyKt.lazy(new DisplayFormatterLookup(displayFormatterInjectorHolder, null));
		Kodein dialogsInjector = ActivityBindings.getClient();
		Function0 dialogsInjectorHolder = new DialogsKodeinHolder(dialogsInjector);
		dialogsProvider = LazyKt.lazy(new DialogsLookup(dialogsInjectorHolder, null));
		// getContext forces the Context lookup here, so construction fails at once if no Context
		// is bound; most other lookups wait for first use.
		Resources resources = getContext().getResources();
		unlockActionTitle = resources.getString(R.string.smenu_act_unlock);
		progressTitle = resources.getString(R.string.dlg_progress_title);
		progressUnlockText = resources.getString(R.string.dlg_progress_unlock);
		invalidPasswordText = resources.getString(R.string.dlg_pwd_invalid);
		errorText = resources.getString(R.string.msg_error);
		lockConfirmText = resources.getString(R.string.dlg_lock_confirm_text);
		securitySetupTitle = resources.getString(R.string.dlg_security_setup_title);
		securitySetupText = resources.getString(R.string.dlg_security_setup_text);
		unprotectConfirmText = resources.getString(R.string.dlg_confirm_unprotect);
		protectConfirmText = resources.getString(R.string.dlg_confirm_protect);
		confirmText = resources.getString(R.string.msg_confirm);
		progressMessage = resources.getString(R.string.progress_message);
		passwordSetupTitle = resources.getString(R.string.dlg_pwd_setup_title);
		passwordUnlockText = resources.getString(R.string.dlg_pwd_unlock_text);
		passwordSetupText = resources.getString(R.string.dlg_pwd_setup_text);
		passwordLabel = resources.getString(R.string.dlg_pwd_pwd);
		passwordRepeatLabel = resources.getString(R.string.dlg_pwd_repeat);
		// The first 5 selects the plural form and the second fills the number into the format.
		interval5MinutesText = resources.getQuantityString(R.plurals.interval_for_minute, 5, Integer.valueOf(5));
		interval30MinutesText = resources.getQuantityString(R.plurals.interval_for_minute, 30, Integer.valueOf(30));
		interval3HoursText = resources.getQuantityString(R.plurals.interval_for_hour, 3, Integer.valueOf(3));
		intervalTodayText = resources.getString(R.string.interval_for_today);
		// publish the lock state whenever the security service reports a change
		getSecurityService().setUnlockListener(new Function1() {
			@Override
			public Object invoke(Object locked) {
				this.onLockChanged(((Boolean) locked).booleanValue());
				return Unit.INSTANCE;
			}

			// The lock flag passed in is ignored; the event carries needsUnlock() read afresh,
			// which is also true while security is off.
			public final void onLockChanged(boolean locked) {
				SecurityController.this.getEventBus().post(new SecurityLockEvent(SecurityController.this.needsUnlock()));
			}
		});
	}

	/**
	 * static accessors let the separate callback classes, e.g. ProtectionConfirmOkHandler, reach
	 * the private getters
	 */
	public static final Dialogs access$getDialogs(SecurityController controller) {
		return controller.getDialogs();
	}

	public static final SecurityConfig access$getSecurityConfig(SecurityController controller) {
		return controller.getSecurityConfig();
	}

	public static final SecurityServiceClient access$getSecurityService(SecurityController controller) {
		return controller.getSecurityService();
	}

	public static final SyncPreferences access$getSyncPreferences(SecurityController controller) {
		return controller.getSyncPreferences();
	}

	public static final SecurityConfig access$getConfig(SecurityController controller) {
		return controller.getConfig();
	}

	public static final SyncManager access$getSyncManager(SecurityController controller) {
		return controller.getSyncManager();
	}

	public static final AppEventBus access$getEventBus(SecurityController controller) {
		return controller.getEventBus();
	}

	/**
	 * Example: a null, empty or whitespace-only param gives false; any other text, whether it
	 * decrypts or not, gives true.
	 */
	public final boolean isSecurityEnabled() {
		CharSequence param = getSyncPreferences().getSecurityVerificationParam();
		return !(param == null || StringsKt.isBlank(param));
	}

	public final boolean needsUnlock() {
		// True when security is off as well; only an enabled state that the service reports
		// unlocked returns false.
		return !isSecurityEnabled() || !getSecurityService().isUnlocked(0);
	}

	public final void lock() {
		getSecurityService().lock();
	}

	/**
	 * Checks run in order: security off reports SECURITY_DISABLED, already unlocked reports
	 * SUCCESS, otherwise the password dialog opens and the result comes later. A null callback is
	 * allowed throughout.
	 */
	public final void unlock(final Function1<? super UnlockResult, Unit> callback) {
		if (!isSecurityEnabled()) {
			if (callback != null) {
				callback.invoke(UnlockResult.SECURITY_DISABLED);
			}

		} else if (!needsUnlock()) {
			if (callback != null) {
				callback.invoke(UnlockResult.SUCCESS);
			}

		} else {
			Dialogs dialogs = this.getDialogs();
			// The stored interval and startup flag are handed to the dialog, which answers through
			// handler.
			LockInterval lockDurationMode = getSecurityConfig().getUnlockDurationMode();
			boolean unlockOnStartup = getSecurityConfig().getUnlockOnStartup();
			Function4 handler = new Function4() {
				@Override
				public Object invoke(Object confirmed, Object password, Object interval, Object unlockOnStartup) {
					this.onPasswordEntered(((Boolean) confirmed).booleanValue(), (String) password, (SecurityController.LockInterval) interval, ((Boolean) unlockOnStartup).booleanValue());
					return Unit.INSTANCE;
				}

				public final void onPasswordEntered(boolean confirmed, final String password, SecurityController.LockInterval interval, final boolean unlockOnStartup) {
					if (confirmed) {
						Dialogs progressDialogs = SecurityController.this.getDialogs();
						// The progress dialog stays up until the service calls back; handleResult
						// dismisses it first on both outcomes.
						final ProgressDialog progressDialog = DialogsKt.progressDialog(progressDialogs.getActivity(), progressDialogs.getDlg_progress_unlock(), progressDialogs.getDlg_progress_title(), null);
						progressDialog.setIndeterminate(true);
						progressDialog.setProgressPercentFormat(null);
						progressDialog.setProgressNumberFormat(null);
						progressDialog.show();
						// The chosen interval is saved before the service answers, so it sticks
						// even after a wrong password, while unlockOnStartup is saved only on
						// success.
						SecurityController.this.getSecurityConfig().setUnlockDurationMode(interval);
						// toDate is evaluated when OK is pressed, so the interval runs from that
						// moment.
						SecurityController.this.getSecurityService().unlock(0, password, interval.toDate(), new Callback() {
							@Override
							public void call(Object result) {
								this.handleResult((Callback) result);
							}

							// The service hands back its own Callback, which this code answers
							// with true on success and false otherwise.
							public final void handleResult(Callback<Boolean> resultCallback) {
								progressDialog.dismiss();
								String verificationParam = SecurityController.this.getSyncPreferences().getSecurityVerificationParam();
								// The password counts as correct when the stored verification
								// param now decrypts with the service cipher; a null Optional is
								// treated like an absent one.
								Optional<String> decrypted = SecurityController.this.decryptString(verificationParam);
								if (decrypted != null ? decrypted.isPresent() : false) {
									SecurityController.this.getSecurityConfig().setUnlockOnStartup(unlockOnStartup);
									resultCallback.call(true);
									// With config version 0, a successful unlock also sends the
									// action from buildActionRecord.
									if (SecurityController.this.getConfig().getVersion() == 0) {
										SecurityController.this.getSyncManager().sendAction(SecurityController.this.buildActionRecord());
									}

									if (callback != null) {
										callback.invoke(SecurityController.UnlockResult.SUCCESS);
									}
								} else {
									// INVALID_PASSWORD reaches the caller when the error alert is
									// closed, by its button or by cancelling, not when it is shown
									resultCallback.call(false);
									Dialogs alertDialogs = SecurityController.this.getDialogs();
									DialogsKt.alert(alertDialogs.getActivity(), alertDialogs.getDlg_pwd_invalid(), alertDialogs.getMsg_error(), new Function1() {
										@Override
										public Object invoke(Object builder) {
											this.setupBuilder((AlertDialogBuilder) builder);
											return Unit.INSTANCE;
										}

										public final void setupBuilder(AlertDialogBuilder builder) {
											builder.okButton(new Function1() {
												@Override
												public Object invoke(Object dialog) {
													this.onDismiss((DialogInterface) dialog);
													return Unit.INSTANCE;
												}

												public final void onDismiss(DialogInterface dialog) {
													if (callback != null) {
														callback.invoke(SecurityController.UnlockResult.INVALID_PASSWORD);
													}
												}
											});
											builder.onCancel(new Function0() {
												@Override
												public Object invoke() {
													if (callback != null) {
														callback.invoke(SecurityController.UnlockResult.INVALID_PASSWORD);
													}
													return Unit.INSTANCE;
												}
											});
										}
									}).show();
								}

							}
						});
					} else if (callback != null) {
						// Dismissing the password dialog unconfirmed reports CANCEL; no progress
						// dialog was opened on this path.
						callback.invoke(SecurityController.UnlockResult.CANCEL);
					}

				}
			};
			// The first argument is false here and true in unlockThen, the password setup path.
			dialogs.showTimedConfirm(false, lockDurationMode, unlockOnStartup, handler);
		}
	}

	/**
	 * Default-argument bridge: bit 1 of mask set means the caller omitted callback, so null is
	 * passed; mask 1 drops it, mask 0 keeps it.
	 */
	public static void lockWithConfirm$default(SecurityController controller, Function1 callback, int mask, Object unused) {
		controller.lockWithConfirm((mask & 1) != 0 ? null : callback);
	}

	/**
	 * with security off, this starts password setup through unlockThen and reports SECURITY_DISABLED.
	 * When locked, it unlocks instead, and callback gets unlock's result. Otherwise, after
	 * confirmation, lock() runs and SUCCESS is reported.
	 */
	public final void lockWithConfirm(final Function1<? super UnlockResult, Unit> callback) {
		if (isSecurityEnabled()) {
			if (needsUnlock()) {
				this.unlock(callback);
			} else {
				Dialogs dialogs = this.getDialogs();
				Function1 handler = new Function1() {
					@Override
					public Object invoke(Object builder) {
						this.buildDialog((AlertDialogBuilder) builder);
						return Unit.INSTANCE;
					}

					public final void buildDialog(AlertDialogBuilder builder) {
						builder.okButton(new Function1() {
							@Override
							public Object invoke(Object dialog) {
								this.onDismiss((DialogInterface) dialog);
								return Unit.INSTANCE;
							}

							public final void onDismiss(DialogInterface dialog) {
								// lock runs before SUCCESS is reported; the cancel button has no
								// handler here, so cancelling leaves callback uncalled.
								SecurityController.this.lock();
								if (callback != null) {
									callback.invoke(SecurityController.UnlockResult.SUCCESS);
								}
							}
						});
						builder.cancelButton();
					}
				};
				DialogsKt.alert(dialogs.getActivity(), dialogs.getDlg_lock_confirm_text(), dialogs.getMsg_confirm(), handler).show();
			}
		} else {
			// no security set up yet: ask for a new password
			this.unlockThen(NoOpAction.INSTANCE);
			// SECURITY_DISABLED is reported right after the setup dialog opens, without waiting
			// for its answer.
			if (callback != null) {
				callback.invoke(UnlockResult.SECURITY_DISABLED);
			}
		}
	}

	/**
	 * Password setup: shows the timed dialog in its true mode and, once confirmed and answered by
	 * the service, stores the settings, sends the action from buildActionRecord and runs
	 * onSuccess.
	 */
	public final void unlockThen(final Function0<Unit> onSuccess) {
		this.getDialogs().showTimedConfirm(true, this.getSecurityConfig().getUnlockDurationMode(), this.getSecurityConfig().getUnlockOnStartup(), new Function4() {
			@Override
			public Object invoke(Object confirmed, Object password, Object interval, Object unlockOnStartup) {
				this.onPasswordEntered(((Boolean) confirmed).booleanValue(), (String) password, (SecurityController.LockInterval) interval, ((Boolean) unlockOnStartup).booleanValue());
				return Unit.INSTANCE;
			}

			public final void onPasswordEntered(boolean confirmed, final String password, final SecurityController.LockInterval interval, final boolean unlockOnStartup) {
				// An unconfirmed dialog does nothing: no progress dialog, no callback, and
				// onSuccess never runs.
				if (confirmed) {
					Dialogs dialogs = SecurityController.this.getDialogs();
					final ProgressDialog progressDialog = DialogsKt.progressDialog(dialogs.getActivity(), dialogs.getDlg_progress_unlock(), dialogs.getDlg_progress_title(), null);
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressPercentFormat(null);
					progressDialog.setProgressNumberFormat(null);
					progressDialog.show();
					SecurityController.this.getSecurityService().unlock(0, password, interval.toDate(), new Callback() {
						@Override
						public void call(Object result) {
							this.handleResult((Callback) result);
						}

						// Unlike unlock, no decrypt check is made here: both settings are saved
						// and true is always reported back.
						public void handleResult(Callback<Boolean> resultCallback) {
							SecurityController.this.getSecurityConfig().setUnlockDurationMode(interval);
							SecurityController.this.getSecurityConfig().setUnlockOnStartup(unlockOnStartup);
							progressDialog.dismiss();
							// Reached from lockWithConfirm with security off, the stored param is
							// blank, so buildActionRecord creates and encrypts a fresh random
							// token.
							SecurityController.this.getSyncManager().sendAction(SecurityController.this.buildActionRecord());
							if (resultCallback != null) {
								resultCallback.call(true);
							}

							if (onSuccess != null) {
								onSuccess.invoke();
							}
						}
					});
				}

			}
		});
	}

	/**
	 * asks to protect a note that is not manual, or to unprotect one that is. ProtectionConfirmInit
	 * gets the note and onResult, which receives true once applied and false when the unlock does
	 * not succeed.
	 */
	public final void confirmProtection(Note note, final Function1<? super Boolean, Unit> onResult) {
		Dialogs dialogs = this.getDialogs();
		// isSecure false means the dialog offers protection and true offers removing it;
		// applyNoteSecurity later flips the same flag.
		boolean protect = !note.isSecure();
		// OK is handled by ProtectionConfirmOkHandler via ProtectionConfirmInit; cancelling leaves
		// onResult uncalled.
		DialogsKt.alert(dialogs.getActivity(), protect ? dialogs.getDlg_confirm_protect() : dialogs.getDlg_confirm_unprotect(), dialogs.getMsg_confirm(), new ProtectionConfirmInit(this, note, onResult)).show();
	}

	/**
	 * Uses the stored verification param when present, otherwise encrypts a new random token, and
	 * builds the SyncManager action from it; this method itself stores nothing.
	 */
	public final ActionItem buildActionRecord() {
		String token = this.getSyncPreferences().getSecurityVerificationParam();
		if (token == null || StringsKt.isBlank(token)) {
			token = this.encryptString(this.generateRandomToken());
		}

		ActionItem record = this.getSyncManager().buildVerificationAction(token, 1);
		return record;
	}

	/**
	 * Returns base64 of 20 to 39 random bytes: nextInt(20) gives 0 to 19, plus 20. For example, 20
	 * bytes encode to 28 characters and 39 bytes to 52.
	 */
	private final String generateRandomToken() {
		RandomByteInputStream rand = new RandomByteInputStream();
		try {
			return BaseEncoding.base64().encode(ByteStreams.toByteArray(ByteStreams.limit(rand, rand.getRandom().nextInt(20) + 20)));
		} catch (IOException e) {
			// passes the checked exception through unchanged
			throw SecurityController.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * T is inferred as RuntimeException and the cast is erased, so the IOException itself
	 * propagates unchecked; the declared return type only lets the caller write throw, and nothing
	 * is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * a null note returns at once and onDone is never called. Otherwise the protection flag is the
	 * inverse of isSecure, and onDone is posted to the main thread after queueing.
	 */
	protected final void applyNoteSecurity(Note note, final Function0<Unit> onDone) {
		if (note == null) {
			return;
		}

		// queueUpdates runs on the caller's thread with the inverted flag and this controller;
		// only onDone moves to the main thread.
		this.getSyncManager().queueUpdates(note, !note.isSecure(), this);
		new MainThreadExecutor().execute(new ActionRunnable(onDone));
	}

	/**
	 * stricter than needsUnlock: false whenever security is off
	 */
	public final boolean isLocked() {
		// Example: with no param this is false while needsUnlock is true; both are true when
		// security is enabled and the service is not unlocked.
		return this.isSecurityEnabled() && !this.getSecurityService().isUnlocked(0);
	}

	public final String encryptString(String plainText) {
		// Blank input returns an empty string without touching the cipher.
		if (StringsKt.isBlank(plainText)) {
			return "";
		} else {
			BaseEncoding encoding = BaseEncoding.base64();
			// UTF-8 bytes are encrypted and the result base64-encoded, the reverse of
			// decryptString's steps.
			byte[] bytes = plainText.getBytes(Charsets.UTF_8);
			return encoding.encode(this.encryptBytes(bytes));
		}
	}

	public final byte[] encryptBytes(byte[] plainData) {
		// The cipher is fetched from the service on every call, for the same index 0 that
		// isUnlocked and unlock use.
		return this.getSecurityService().getCipher(0).encrypt(plainData);
	}

	public final Optional<String> decryptString(String cipherText) {
		if (StringsKt.isBlank(cipherText)) {
			// Blank input yields a present empty value without decrypting.
			return Optional.of("");
		} else {
			// Guava's decode throws IllegalArgumentException for text that is not valid base64,
			// and nothing here catches it.
			byte[] cipherData = BaseEncoding.base64().decode(cipherText);
			Optional<byte[]> decrypted = this.decryptBytes(cipherData);
			// A null from decryptBytes is passed on as null, not as absent; unlock checks for
			// both.
			if (decrypted == null) {
				return null;
			} else if (!decrypted.isPresent()) {
				return Optional.absent();
			} else {
				byte[] plainData = decrypted.get();
				// UTF-8 here matches encryptString, so an encrypt and decrypt round trip returns
				// the original text.
				Charset charset = Charset.forName("UTF-8");
				return Optional.of(new String(plainData, charset));
			}
		}
	}

	public final Optional<byte[]> decryptBytes(byte[] cipherData) {
		return this.getSecurityService().getCipher(0).decrypt(cipherData);
	}

	private final Context getContext() {
		// Each getter reads its propertyDelegates entry by index and returns the Lazy's value,
		// running the lookup on the first call.
		KProperty property = propertyDelegates[0];
		return (Context) this.contextProvider.getValue();
	}

	private final SecurityConfig getConfig() {
		KProperty property = propertyDelegates[1];
		return (SecurityConfig) this.configProvider.getValue();
	}

	private final SyncPreferences getSyncPreferences() {
		KProperty property = propertyDelegates[2];
		return (SyncPreferences) this.syncPreferencesProvider.getValue();
	}

	private final SecurityServiceClient getSecurityService() {
		KProperty property = propertyDelegates[3];
		return (SecurityServiceClient) this.securityServiceProvider.getValue();
	}

	private final SecurityConfig getSecurityConfig() {
		KProperty property = propertyDelegates[4];
		return (SecurityConfig) this.securityConfigProvider.getValue();
	}

	private final AppEventBus getEventBus() {
		KProperty property = propertyDelegates[5];
		return (AppEventBus) this.eventBusProvider.getValue();
	}

	private final SyncManager getSyncManager() {
		KProperty property = propertyDelegates[6];
		return (SyncManager) this.syncManagerProvider.getValue();
	}

	private final Dialogs getDialogs() {
		// Index 8 matches the dialogs entry in propertyDelegates.
		KProperty property = propertyDelegates[8];
		return (Dialogs) this.dialogsProvider.getValue();
	}

}
