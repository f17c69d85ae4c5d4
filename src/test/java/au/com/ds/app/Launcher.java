package au.com.ds.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.ds.stub.server.CloudServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here, Robolectric: the stand-in server on a free local port with the
 * endpoint setting pointing at it, App and MainActivity created as Android would, the licence
 * accepted by a click on its button, and the texts that the screen shows printed once the startup
 * flow has completed. README: the start command.
 */
public final class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Screen {
        @Test
        public void show() throws Exception {
            CloudServer server = new CloudServer(0).start();
            System.setProperty(EndpointsFactory.ENDPOINT_SETTING, server.getBaseUrl());
            // the accounts permission as granted on install
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StartupController startup = ActivityBindings.instance().registeredClient().instance(StartupController.class);
            boolean accepted = false;
            for (int i = 0; i < 3000 && !startup.isInitialized() && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                if (!accepted && dialog != null && dialog.isShowing()) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    accepted = true;
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
            server.stop();
        }

        private static void print(View view) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
