/*
 * Is a sliding pane that gives touches to its children instead of sliding when a touch falls
 * inside any registered exclusion view, or when sliding is turned off. Interception checks the
 * exclusion views first, then the flag. Only then does the superclass decide, and any exception it
 * throws counts as no interception.
 */
package au.com.ds.ma.h.view;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class TouchExcludingSlidingPane extends SlidingPaneLayout {
    /**
     * Views are only added, never removed; a view added twice is simply checked twice.
     */
    private final ArrayList<View> exclusionViews;
    private boolean slidingEnabled;

    /**
     * Takes effect on the next intercepted touch and does not move the pane.
     */
    public final void setSlidingEnabled(boolean value) {
        this.slidingEnabled = value;
    }

    public final void addExclusionView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.exclusionViews.add(view);
    }

    @Override // android.support.v4.widget.SlidingPaneLayout, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkParameterIsNotNull(ev, "ev");
        Iterator<View> it = this.exclusionViews.iterator();
        while (it.hasNext()) {
            View v = it.next();
            // Raw screen coordinates are compared with each view's on-screen location, so nesting
            // depth does not matter.
            if (isTouchInside(ev.getRawX(), ev.getRawY(), v)) {
                return false;
            }
        }
        if (!this.slidingEnabled) {
            return false;
        }
        // Any exception from the superclass gives false, so the touch goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    private final boolean isTouchInside(float touchX, float touchY, View bar) {
        int[] listLocation = new int[2];
        bar.getLocationOnScreen(listLocation);
        int listX1 = listLocation[0];
        int listY1 = listLocation[1];
        int listX2 = listX1 + bar.getWidth();
        int listY2 = listY1 + bar.getHeight();
        // Bounds are strict. For a view at x 100 with width 50, touches at 100 or 150 are outside
        // and a touch at 120 is inside.
        return touchX > ((float) listX1) && touchX < ((float) listX2) && touchY > ((float) listY1) && touchY < ((float) listY2);
    }

    public TouchExcludingSlidingPane(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.exclusionViews = new ArrayList<>();
        // Sliding is on until setSlidingEnabled(false) is called.
        this.slidingEnabled = true;
    }
}
