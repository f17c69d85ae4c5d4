/*
 * Adapts a Kotlin one-argument function to Android's click listener, so each click passes the
 * clicked view to that function.
 */
package au.com.ds.ma.h.action;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ViewClickListener implements View.OnClickListener {
    private final Function1<? super View, ?> clickHandler;

    ViewClickListener(Function1<? super View, ?> clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Throws if the handler returns null; any non-null result is discarded.
        Intrinsics.checkExpressionValueIsNotNull(this.clickHandler.invoke(view), "invoke(...)");
    }
}
