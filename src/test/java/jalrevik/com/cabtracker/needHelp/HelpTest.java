/*
 * Opens NeedHelpActivity and drives its preference entries, checking the intent each click starts:
 * a share chooser, a store page view and the what's-new screen, which is then built from its
 * intent so its list can be checked. A second test turns on activity resolution so that no store
 * app can be found.
 */
package jalrevik.com.cabtracker.needHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=jalrevik.com.cabtracker";

    private static PreferenceFragmentCompat help(NeedHelpActivity activity) {
        // Idling lets the pending fragment transaction run, so the preference fragment is attached
        // to content_frame before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void helpSharesRatesAndShowsWhatsNew() {
        NeedHelpActivity activity = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        PreferenceFragmentCompat help = help(activity);

        help.findPreference("share").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text must end with a space
        // and the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + STORE));

        help.findPreference("rate_us").performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        help.findPreference("whats_new").performClick();
        Intent whatsNew = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real WhatsNewActivity so the list it builds can be
        // read.
        WhatsNewActivity news = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        ListView list = news.findViewById(ViewIds.guideList);
        // populateItems makes the shadow ListView create its item views, so getChildAt returns the
        // first row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Version 1.3.5", ((TextView) list.getChildAt(0).findViewById(R.id.guideTitle)).getText().toString());
        assertEquals(news.getString(R.string.tip0), ((TextView) list.getChildAt(0).findViewById(R.id.guideText)).getText().toString());
    }

    @Test
    public void rateWithoutAStoreAppIsIgnored() {
        // With checkActivities on, Robolectric only starts intents that some installed activity
        // resolves; no store app is installed, so the rate click must finish without the exception
        // reaching the test and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NeedHelpActivity activity = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        help(activity).findPreference("rate_us").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
