/*
 * Receives lockWithConfirm's UnlockResult on the protection path. Only SUCCESS goes on to
 * applyNoteSecurity, whose completion dismisses the progress dialog and reports true; every other
 * result dismisses it at once and reports false.
 */
package au.com.ds.ma.secure;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProtectionUnlockResultHandler extends Lambda implements Function1 {
   final ProgressDialog $dialog;
   final ProtectionConfirmOkHandler this$0;

   ProtectionUnlockResultHandler(ProgressDialog dialog, ProtectionConfirmOkHandler callback) {
      super(1);
      this.$dialog = dialog;
      this.this$0 = callback;
   }

   @Override
   public Object invoke(Object result) {
      this.handleResult((SecurityController.UnlockResult) result);
      return Unit.INSTANCE;
   }

   public final void handleResult(SecurityController.UnlockResult result) {
      if (result == SecurityController.UnlockResult.SUCCESS) {
         // this$0.this$0.this$0 walks from ProtectionConfirmOkHandler through
         // ProtectionConfirmInit to the SecurityController; the note is the one confirmProtection
         // received.
         this.this$0.this$0.this$0.applyNoteSecurity(this.this$0.this$0.$note, new Function0() {
            public final void finish() {
               ProtectionUnlockResultHandler.this.$dialog.dismiss();
               ProtectionUnlockResultHandler.this.this$0.this$0.$onResult.invoke(true);
            }

            @Override
            public Object invoke() {
               this.finish();
               return Unit.INSTANCE;
            }
         });
      } else {
         // INVALID_PASSWORD, CANCEL and SECURITY_DISABLED all end here, so onResult cannot tell
         // them apart.
         this.$dialog.dismiss();
         this.this$0.this$0.$onResult.invoke(false);
      }

   }
}
