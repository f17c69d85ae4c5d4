package au.com.ds.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.ds.ma.navigation.DisplayFormatter;
import au.com.ds.ma.theme.ThemeManager;
import au.com.ds.stub.signin.DeviceAccountSignIn;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The app's single activity: the startup flow and the main screen join it. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app's bindings, read by every part through ActivityBindings
        ActivityBindings.setClient(AppModuleKt.buildKodein(this, new DisplayFormatter(this)));
    }

    public ThemeManager getAppThemeService() {
        return ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
    }

    /** Asks for a Google sign-in token and hands it on; "" when there is none. */
    public void requestSignInToken(Function1<String, Unit> onToken) {
        DeviceAccountSignIn.requestToken(this, onToken);
    }
}
