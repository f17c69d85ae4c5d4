/*
 * Builds a SelectionBar on the application context with a black colour and a transparent drawable,
 * then registers a handler that records the views clicked. It checks which buttons
 * updateButtonVisibility shows for two sets of arguments, and that a click reaches the handler
 * with the button view itself.
 */
package au.com.ds.ma.h.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail view's button bar shows the buttons of the current edit / selection state and hands clicks on. */
@RunWith(RobolectricTestRunner.class)
public class SelectionBarTest {
    @Test
    public void buttonsFollowTheStateAndClicksReachTheHandler() {
        // ColorDrawable(0) is fully transparent, because every ARGB channel is zero.
        SelectionBar bar = new SelectionBar(RuntimeEnvironment.getApplication(), Color.BLACK, new ColorDrawable(0));
        List<View> clicked = new ArrayList<>();
        // The handler is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        bar.setButtonHandler(view -> {
            clicked.add(view);
            return Unit.INSTANCE;
        });

        bar.updateButtonVisibility(true, false, 5);
        assertEquals(View.VISIBLE, bar.getBtnConfirm().getButton().getVisibility());
        assertEquals(View.GONE, bar.getBtnEdit().getButton().getVisibility());
        assertEquals(View.GONE, bar.getBtnBinRecycle().getButton().getVisibility());

        // With false first and -4 third, edit and bin/recycle become visible and confirm is gone,
        // the reverse of the previous state.
        bar.updateButtonVisibility(false, false, -4);
        assertEquals(View.VISIBLE, bar.getBtnEdit().getButton().getVisibility());
        assertEquals(View.GONE, bar.getBtnConfirm().getButton().getVisibility());
        assertEquals(View.VISIBLE, bar.getBtnBinRecycle().getButton().getVisibility());

        bar.getBtnEdit().getButton().performClick();
        // assertSame shows that the handler receives the same button view that was clicked, not a
        // wrapper around it.
        assertSame(bar.getBtnEdit().getButton(), clicked.get(0));
    }
}
