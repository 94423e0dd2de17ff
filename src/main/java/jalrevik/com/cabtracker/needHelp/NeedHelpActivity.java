/*
 * Shows HelpFragment inside content_frame under a themed action bar titled with the help string
 * and with up navigation enabled. All content is set only on API 17 and above; below that the
 * activity shows no layout.
 */
package jalrevik.com.cabtracker.needHelp;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class NeedHelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new AppSetup().applyTheme(this);
        // Below API 17 none of this runs, so the screen stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setContentView(R.layout.need_help_layout);
            ActionBar actionBar = getSupportActionBar();
            // Throws if the applied theme provides no support action bar.
            Intrinsics.checkNotNull(actionBar);
            actionBar.setTitle(R.string.help);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out any fragment already in content_frame, so a recreated activity
            // ends up with one fresh HelpFragment.
            transaction.replace(R.id.content_frame, new HelpFragment());
            transaction.commit();
        }
    }
}
