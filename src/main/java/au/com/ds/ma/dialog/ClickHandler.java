package au.com.ds.ma.dialog;

import a.d.b.i;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    private final a.d.a.b_2 action;

    @Override
    public final void onClick(View view) {
        // Hands the clicked view to the action, then passes its result to i.a.
        i.a(this.action.a(view), "invoke(...)");
    }

    public ClickHandler(a.d.a.b_2 action) {
        this.action = action;
    }
}
