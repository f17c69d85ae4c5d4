package au.com.ds.ma.secure;

import a.c_2;
import a.d.b.i;
import a.d.b.j;
import a.d.b.p;
import a.d.b.r;
import a.k;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import au.com.ds.app.ActivityBindings;
import au.com.ds.oakleaf.util.Callback;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class SecurityServiceClient {

  private SecurityService service;
  private final a.d.a.a_2<k> expiryCallback;
  private a.d.a.b_2<? super Boolean, k> unlockListener;
  private final a.b_2 contextProvider;
  static final a.g.g[] contextDelegates = {(a.g.g) r.a(new p(r.a(SecurityServiceClient.class),
          "context", "getContext()Landroid/content/Context;"))};

  public SecurityServiceClient() {
    final com.b.a.a.d loopClient = ActivityBindings.getClient();
    final a.d.a.a_2<com.b.a.a.d> clientProvider = (a.d.a.a_2<com.b.a.a.d>) new ComponentProvider(loopClient);
    contextProvider = c_2.a(new ResolvedValueProvider(clientProvider, (Object) null));
    final class ExpiryCallback extends j implements a.d.a.a_2 {
      @Override
      public Object a() {
        onExpired();
        return k.a;
      }

      public final void onExpired() {
        service = (SecurityService) null;
        a.d.a.b_2<Boolean, k> listener = getUnlockListener();
        if (listener != null) {
          k result = (k)listener.a(Boolean.valueOf(true));
        }

      }

      ExpiryCallback() {
        super(0);
      }
    }

    this.expiryCallback = (a.d.a.a_2)(new ExpiryCallback());
  }

  public final a.d.a.b_2<Boolean, k> getUnlockListener() {
    return (a.d.a.b_2<Boolean, k>) this.unlockListener;
  }

  public final void setUnlockListener(a.d.a.b_2<? super Boolean, k> listener) {
    this.unlockListener = listener;
  }

  public void unlock(final int keyId, final String plainPassword, final Date unlockExpires, final Callback<Callback<Boolean>> resultCallback) {
    i.b(plainPassword, "plainPassword");
    i.b(unlockExpires, "unlockExpires");
    i.b(resultCallback, "resultCallback");
    if (this.service != null) {
      SecurityService current = this.service;
      if (current == null) {
        i.a();
      }

      if (current.hasKey(keyId)) {
        resultCallback.call(NoOpResultCallback.INSTANCE);
      }
      else {
        current = this.service;
        if (current == null) {
          i.a();
        }

        current.setCallback(new WeakReference<a.d.a.a_2<k>>(this.expiryCallback));
        this.unlockAfterBind(keyId, plainPassword, unlockExpires, resultCallback);
      }
    }
    else {
      Intent intent = new Intent(this.getContext(), SecurityService.class);
      boolean running = SecurityService.Companion.isRunning();
      if (!running) {
        this.getContext().startService(intent);
      }

      this.getContext().bindService(intent, (ServiceConnection)(new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
          i.b(name, "name");
          i.b(binder, "binder");
          SecurityServiceClient.this.service = ((SecurityService.SecurityBinder)binder).getService();
          SecurityService connected = SecurityServiceClient.this.service;
          if (connected == null) {
            i.a();
          }

          connected.setCallback(new WeakReference<a.d.a.a_2<k>>((a.d.a.a_2)SecurityServiceClient.this.getExpiryCallback()));
          SecurityServiceClient.this.unlockAfterBind(keyId, plainPassword, unlockExpires, resultCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          i.b(name, "name");
          SecurityServiceClient.this.service = (SecurityService) null;
        }
      }), Context.BIND_AUTO_CREATE);
    }
  }

  public boolean isUnlocked(int keyId) {
    boolean unlocked;
    if (this.service != null) {
      SecurityService current = this.service;
      if (current == null) {
        i.a();
      }

      if (current.hasKey(keyId)) {
        unlocked = true;
        return unlocked;
      }
    }

    unlocked = false;
    return unlocked;
  }

  public final a.d.a.a_2 getExpiryCallback() {
    return this.expiryCallback;
  }

  public AesCipherHelper getCipher(int keyId) {
    SecurityService current = this.service;
    if (current == null) {
      i.a();
    }

    AesCipherHelper cipher = current.getKey(keyId);
    if (cipher == null) {
      i.a();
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
      i.a();
    }

    current.unlock(keyId, plainPassword, unlockExpires, (Callback)(new Callback() {
      @Override
      public void call(Object result) {
        handleResult((Callback<Boolean>) result);
      }

      public final void handleResult(Callback<Boolean> result) {
        resultCallback.call(result);
        a.d.a.b_2<Boolean, k> listener = SecurityServiceClient.this.getUnlockListener();
        if (listener != null) {
          k listenerResult = (k)listener.a(Boolean.valueOf(false));
        }

      }
    }));
  }

  private final Context getContext() {
    return (Context)this.contextProvider.a();
  }
}
