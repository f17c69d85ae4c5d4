/*
 * Shared do-nothing callback returning Unit; lockWithConfirm passes it to unlockThen when nothing
 * should follow setup.
 */
package au.com.ds.ma.secure;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
	public static final NoOpAction INSTANCE = new NoOpAction();

	public final Unit invoke() {
		return Unit.INSTANCE;
	}

	NoOpAction() {
		super(0);
	}
}
