/*
 * Hosts the settings screen: applies the app theme, inflates a layout with a content frame, shows
 * an action bar titled Settings with an up arrow, and places a new SettingsFragment in that frame.
 */
package jalrevik.com.cabtracker.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so that the inflated views pick it up.
        new AppSetup().applyTheme(this);
        getResources();
        setContentView(R.layout.setting_actvity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.settings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, new SettingsFragment());
        ft.commit();
    }
}
