/*
 * Wraps a Kotlin function as an Android click listener; SelectionBar.setButtonHandler installs one
 * of these on every button.
 */
package au.com.ds.ma.h.action;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ClickHandlerListener implements View.OnClickListener {
    private final Function1<? super View, ?> handler;

    ClickHandlerListener(Function1<? super View, ?> handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Fails if the handler returns null.
        Intrinsics.checkExpressionValueIsNotNull(this.handler.invoke(view), "invoke(...)");
    }
}
