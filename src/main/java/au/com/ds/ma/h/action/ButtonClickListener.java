package au.com.ds.ma.h.action;

import android.view.View;

/**
 * Passes every click, together with the clicked View, to the wrapped handler.
 */
final class ButtonClickListener implements View.OnClickListener {
    private final a.d.a.b_2 handler;

    ButtonClickListener(a.d.a.b_2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        a.d.b.i.a(this.handler.a(view), "invoke(...)");
    }
}
