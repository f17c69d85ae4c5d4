/*
 * Gives callers the per-key AES ciphers held by a bound SecurityService, starting and binding that
 * service on demand. unlock answers at once when the bound service already holds the key.
 * Otherwise, once the service is bound, it asks the service to unlock and forwards the result. The
 * service reports expiry through a weakly referenced callback that drops the bound service, after
 * which isUnlocked is false and the next unlock binds again. An optional listener hears true on
 * expiry and false after each forwarded unlock result.
 */
package au.com.ds.ma.secure;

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

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import au.com.ds.app.ActivityBindings;
import au.com.ds.oakleaf.util.Callback;

import com.github.salomonbrys.kodein.Kodein;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class SecurityServiceClient {

  /**
   * isUnlocked, getCipher and lock all read this; it is non-null only between a connection and the
   * next expiry or disconnect.
   */
  private SecurityService service;
  /**
   * Kept after a disconnect or expiry so the next unlock without a service can release it before
   * binding again.
   */
  private ServiceConnection connection;
  /**
   * Held strongly here because the service only receives a WeakReference to it; without this field
   * it could be collected and expiry would go unreported.
   */
  private final Function0<Unit> expiryCallback;
  private Function1<? super Boolean, Unit> unlockListener;
  private final Lazy contextProvider;
  static final KProperty[] contextDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityServiceClient.class),
          "context", "getContext()Landroid/content/Context;"))};

  public SecurityServiceClient() {
    final Kodein injector = ActivityBindings.getClient();
    final Function0<Kodein> clientProvider = new ClientContextKodeinHolder(injector);
    // The Context is looked up through Kodein only on the first getContext call, then cached by
    // the lazy holder.
    contextProvider = LazyKt.lazy(new ClientContextLookup(clientProvider, null));
    final class ExpiryCallback extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        onExpired();
        return Unit.INSTANCE;
      }

      public final void onExpired() {
        service = null;
        Function1<Boolean, Unit> listener = getUnlockListener();
        if (listener != null) {
          listener.invoke(Boolean.valueOf(true));
        }

      }

      ExpiryCallback() {
        super(0);
      }
    }

    this.expiryCallback = new ExpiryCallback();
  }

  public final Function1<Boolean, Unit> getUnlockListener() {
    return (Function1<Boolean, Unit>) this.unlockListener;
  }

  public final void setUnlockListener(Function1<? super Boolean, Unit> listener) {
    this.unlockListener = listener;
  }

  /**
   * The result callback receives a Callback<Boolean> rather than a plain result; when the key is
   * already held, it gets the shared no-op instance.
   */
  public void unlock(final int keyId, final String plainPassword, final Date unlockExpires, final Callback<Callback<Boolean>> resultCallback) {
    Intrinsics.checkParameterIsNotNull(plainPassword, "plainPassword");
    Intrinsics.checkParameterIsNotNull(unlockExpires, "unlockExpires");
    Intrinsics.checkParameterIsNotNull(resultCallback, "resultCallback");
    if (this.service != null) {
      SecurityService current = this.service;
      if (current == null) {
        Intrinsics.throwNpe();
      }

      if (current.hasKey(keyId)) {
        // Already unlocked: the password and expiry date go unused, the service is not asked to
        // unlock and the listener is not notified.
        resultCallback.call(NoOpResultCallback.INSTANCE);
      }
      else {
        current = this.service;
        if (current == null) {
          Intrinsics.throwNpe();
        }

        current.setCallback(new WeakReference<Function0<Unit>>(this.expiryCallback));
        this.unlockAfterBind(keyId, plainPassword, unlockExpires, resultCallback);
      }
    }
    else {
      Intent intent = new Intent(this.getContext(), SecurityService.class);
      // Starting the service, and not only binding it, keeps it running after unbindService; this
      // is skipped when SecurityService already reports it is unlocked.
      boolean running = SecurityService.Companion.isUnlocked();
      if (!running) {
        this.getContext().startService(intent);
      }

      // a binding whose service was dropped (expired or disconnected) is released before a new one
      if (this.connection != null) {
        this.getContext().unbindService(this.connection);
        this.connection = null;
      }

      // Binding is asynchronous. The unlock runs later in onServiceConnected with the captured
      // arguments, and BIND_AUTO_CREATE creates the service if needed.
      this.getContext().bindService(intent, new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
          Intrinsics.checkParameterIsNotNull(name, "name");
          Intrinsics.checkParameterIsNotNull(binder, "binder");
          SecurityServiceClient.this.service = ((SecurityService.SecurityBinder)binder).getService();
          // The connection is recorded only once connected, so a bind that never connects is not
          // released by the unbind above.
          SecurityServiceClient.this.connection = this;
          SecurityService connected = SecurityServiceClient.this.service;
          if (connected == null) {
            Intrinsics.throwNpe();
          }

          connected.setCallback(new WeakReference<Function0<Unit>>(SecurityServiceClient.this.getExpiryCallback()));
          SecurityServiceClient.this.unlockAfterBind(keyId, plainPassword, unlockExpires, resultCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          Intrinsics.checkParameterIsNotNull(name, "name");
          // Only the service is dropped; the connection stays so the next unlock unbinds it.
          SecurityServiceClient.this.service = null;
        }
      }, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * True only while a service is bound and holds a key for this id; after an expiry or disconnect
   * it stays false until an unlock binds again.
   */
  public boolean isUnlocked(int keyId) {
    boolean unlocked;
    if (this.service != null) {
      SecurityService current = this.service;
      if (current == null) {
        Intrinsics.throwNpe();
      }

      if (current.hasKey(keyId)) {
        unlocked = true;
        return unlocked;
      }
    }

    unlocked = false;
    return unlocked;
  }

  public final Function0 getExpiryCallback() {
    return this.expiryCallback;
  }

  /**
   * Precondition: a service is bound and holds the key, which isUnlocked can check first;
   * otherwise a NullPointerException is thrown.
   */
  public AesCipherHelper getCipher(int keyId) {
    SecurityService current = this.service;
    if (current == null) {
      Intrinsics.throwNpe();
    }

    AesCipherHelper cipher = current.getKey(keyId);
    if (cipher == null) {
      Intrinsics.throwNpe();
    }

    return cipher;
  }

  public void lock() {
    SecurityService current = this.service;
    if (current != null) {
      current.lock();
    }
  }

  private final void unlockAfterBind(int keyId, String plainPassword, Date unlockExpires, final Callback<Callback<Boolean>> resultCallback) {
    SecurityService current = this.service;
    if (current == null) {
      Intrinsics.throwNpe();
    }

    current.unlock(keyId, plainPassword, unlockExpires, new Callback() {
      @Override
      public void call(Object result) {
        handleResult((Callback<Boolean>) result);
      }

      public final void handleResult(Callback<Boolean> result) {
        // The caller's callback runs first, then the listener hears false.
        resultCallback.call(result);
        Function1<Boolean, Unit> listener = SecurityServiceClient.this.getUnlockListener();
        if (listener != null) {
          listener.invoke(Boolean.valueOf(false));
        }

      }
    });
  }

  private final Context getContext() {
    return (Context)this.contextProvider.getValue();
  }
}
