/*
 * Handles OK on the protect or unprotect confirmation built by ProtectionConfirmInit. It shows an
 * indeterminate progress dialog, then either goes through lockWithConfirm when the controller
 * needsUnlock or applies the note's protection directly. The handler passed on dismisses the
 * dialog and reports to onResult.
 */
package au.com.ds.ma.secure;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import au.com.ds.ma.dialog.Dialogs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.DialogsKt;

public final class ProtectionConfirmOkHandler extends Lambda implements Function1 {
   final ProtectionConfirmInit this$0;

   public ProtectionConfirmOkHandler(ProtectionConfirmInit callback) {
      super(1);
      this.this$0 = callback;
   }

   @Override
   public Object invoke(Object dialog) {
      this.onConfirm((DialogInterface) dialog);
      return Unit.INSTANCE;
   }

   public final void onConfirm(DialogInterface dialog) {
      // this$0.this$0 is the SecurityController held by ProtectionConfirmInit; the static accessor
      // reaches its private getDialogs.
      Dialogs dialogs = SecurityController.access$getDialogs(this.this$0.this$0);
      ProgressDialog progressDialog = DialogsKt.progressDialog(dialogs.getActivity(), dialogs.getProgress_message(), dialogs.getDlg_progress_title(), null);
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressPercentFormat(null);
      progressDialog.setProgressNumberFormat(null);
      progressDialog.show();
      // Also true when security is off: lockWithConfirm then reports SECURITY_DISABLED, so the
      // note stays as it was and onResult gets false.
      if (this.this$0.this$0.needsUnlock()) {
         this.this$0.this$0.lockWithConfirm(new ProtectionUnlockResultHandler(progressDialog, this));
      } else {
         this.this$0.this$0.applyNoteSecurity(this.this$0.$note, new ProtectionAppliedHandler(progressDialog, this));
      }

   }
}
