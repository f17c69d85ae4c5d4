/*
 * Completion action for applyNoteSecurity when no unlock was needed: it dismisses the progress
 * dialog and passes true to confirmProtection's onResult, reached through
 * ProtectionConfirmOkHandler and ProtectionConfirmInit.
 */
package au.com.ds.ma.secure;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ProtectionAppliedHandler extends Lambda implements Function0 {
	final ProgressDialog $dialog;
	final ProtectionConfirmOkHandler this$0;

	ProtectionAppliedHandler(ProgressDialog dialog, ProtectionConfirmOkHandler callback) {
		super(0);
		this.$dialog = dialog;
		this.this$0 = callback;
	}

	public final Unit invoke() {
		this.$dialog.dismiss();
		this.this$0.this$0.$onResult.invoke(true);
		return Unit.INSTANCE;
	}
}
