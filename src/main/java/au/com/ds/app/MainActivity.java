package au.com.ds.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import au.com.ds.ma.theme.ThemeManager;

/** The app's single activity: the startup flow and the main screen join it. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app's bindings, read by every part through ActivityBindings
        ActivityBindings.setClient(AppModuleKt.buildKodein(this));
    }

    public ThemeManager getAppThemeService() {
        return ActivityBindings.getClient().getTyped().instance(ThemeManager.class);
    }
}
