package au.com.ds.ma.secure;

import au.com.ds.oakleaf.model.Note;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertDialogBuilder;

/**
 * configures the protect or unprotect confirm dialog for confirmProtection. The handler given to
 * builder.okButton is ProtectionConfirmOkHandler, which keeps this instance to reach the note and
 * onResult.
 */
public final class ProtectionConfirmInit extends Lambda implements Function1 {
	final Function1 $onResult;
	final Note $note;
	final SecurityController this$0;

	public ProtectionConfirmInit(SecurityController controller, Note note, Function1 onResult) {
		super(1);
		this.this$0 = controller;
		this.$note = note;
		this.$onResult = onResult;
	}

	@Override
	public Object invoke(Object builder) {
		this.buildDialog((AlertDialogBuilder) builder);
		return Unit.INSTANCE;
	}

	public final void buildDialog(AlertDialogBuilder builder) {
		builder.okButton(new ProtectionConfirmOkHandler(this));
		builder.cancelButton();
	}
}
