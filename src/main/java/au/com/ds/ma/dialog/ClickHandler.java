package au.com.ds.ma.dialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    private final Function1 action;

    @Override
    public final void onClick(View view) {
        // Hands the clicked view to the action, then checks that its result is not null.
        Intrinsics.checkNotNullExpressionValue(this.action.invoke(view), "invoke(...)");
    }

    public ClickHandler(Function1 action) {
        this.action = action;
    }
}
