package au.com.ds.ma.h.action;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final a.d.a.b_2 clickHandler;

    ViewClickListener(a.d.a.b_2 clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        a.d.b.i.a(this.clickHandler.a(view), "invoke(...)");
    }
}
