/*
 * Drives the Dialogs prompts in Robolectric, clicking their buttons and checking what reaches each
 * callback through results. The activity is built before Dialogs is created. The views inside a
 * dialog's custom area are found by walking its view tree, and the main looper is idled after
 * clicks so posted callbacks run before the checks.
 */
package au.com.ds.ma.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.ds.app.MainActivity;
import au.com.ds.ma.secure.SecurityController;


import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private MainActivity activity;
    private Dialogs dialogs;
    /**
     * Every callback appends here, so comparing with List.of also shows how many times the
     * callback fired.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity fills ActivityBindings with the app's module.
        dialogs = new Dialogs();
    }

    @Test
    public void reviewReminderReportsTheAnswer() {
        dialogs.showReviewReminder(ok -> { results.add(ok); return Unit.INSTANCE; });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must report false; idling lets a posted callback run before the
        // check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), results);
    }

    @Test
    public void licenceIsAcceptedOrRefused() throws Exception {
        dialogs.showPrivacyDialog(true, false, ok -> { results.add(ok); return Unit.INSTANCE; });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // This privacy dialog cannot be cancelled, so an answer has to come from one of its
        // buttons.
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
        List<TextView> texts = new ArrayList<>();
        // The text views are collected once, but the first one's text fills in later. The loop
        // waits up to 100 rounds of 20 ms, about 2 s, for it to start with "Licence".
        collectTexts(dialog.findViewById(android.R.id.custom), texts);
        for (int i = 0; i < 100 && !texts.get(0).getText().toString().startsWith("Licence"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(texts.get(0).getText().toString().startsWith("Licence"));
        // Accepting with the positive button must report true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), results);
    }

    @Test
    public void passwordSetupNeedsSixMatchingCharacters() {
        // values()[1] is the second LockInterval. The callback receives ok, password, interval and
        // the checkbox state, stored in results in that order.
        dialogs.showTimedConfirm(true, SecurityController.LockInterval.values()[1], true,
                (ok, password, interval, checked) -> {
                    results.add(ok); results.add(password); results.add(interval); results.add(checked);
                    return Unit.INSTANCE;
                });
        ViewGroup content = (ViewGroup) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(android.R.id.custom);
        List<EditText> fields = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        // collect leaves out compound buttons such as check boxes, so buttons holds only plain
        // buttons and index 1 is taken as the confirm button.
        collect(content, fields, buttons);
        Button yes = buttons.get(1);

        // A one-letter case difference keeps confirm disabled, so matching is case-sensitive. Once
        // both fields hold the same six characters, it enables.
        fields.get(0).setText("secret");
        fields.get(1).setText("secreT");
        assertFalse(yes.isEnabled());
        fields.get(1).setText("secret");
        assertTrue(yes.isEnabled());
        yes.performClick();
        // The check follows the click with no looper idle, so the callback is expected to run
        // within performClick.
        assertEquals(List.of(true, "secret", SecurityController.LockInterval.values()[1], true), results);
    }

    /**
     * Depth-first in child order, so texts.get(0) is the first TextView in the layout. Buttons and
     * edit fields count as TextViews too.
     */
    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView) texts.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * The order of the checks matters because EditText and Button are both TextViews: edit fields
     * go to fields, non-compound buttons go to buttons, and only other ViewGroups are searched
     * further.
     */
    private static void collect(View view, List<EditText> fields, List<Button> buttons) {
        if (view instanceof EditText) fields.add((EditText) view);
        else if (view instanceof Button && !(view instanceof android.widget.CompoundButton)) buttons.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields, buttons);
    }
}
