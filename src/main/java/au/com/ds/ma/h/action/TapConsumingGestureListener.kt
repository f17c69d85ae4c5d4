package au.com.ds.ma.h.action

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Ignores this event, but consumes it (i.e. stops the event traversal).
 */
class TapConsumingGestureListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true marks the tap as handled, so it goes no further.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean = true
}
