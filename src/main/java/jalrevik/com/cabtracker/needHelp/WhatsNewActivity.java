/*
 * Shows a themed list of release notes with an ad banner added to adViewContainer. The list is a
 * ListView fed by GuideAdapter over one GuideItem, which pairs an arrow drawable with a version
 * title string and a tip text string.
 */
package jalrevik.com.cabtracker.needHelp;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class WhatsNewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new AppSetup().applyTheme(this);
        setContentView(R.layout.activity_guides);
        // The banner view is built by AppSetup and only added to the container here, so the layout
        // must provide adViewContainer.
        AdView createAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adViewContainer)).addView(createAdView);
        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme provides no support action bar.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setTitle(getString(R.string.whats_new));
        ArrayList<GuideItem> arrayList = new ArrayList<>();
        // Only one entry is shown; each further note needs another GuideItem added before the
        // adapter is set.
        arrayList.add(new GuideItem(R.drawable.right_arrow, R.string.v1dot3_5, R.string.tip0));
        ((ListView) findViewById(ViewIds.guideList)).setAdapter(new GuideAdapter(this, arrayList));
    }
}
