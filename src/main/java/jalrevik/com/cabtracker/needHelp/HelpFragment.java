/*
 * Builds a help screen from the help_screen preference XML and wires click handlers onto the
 * preferences keyed share, rate_us and whats_new. Sharing sends a plain-text SEND intent through a
 * chooser, and rating opens a VIEW intent on the store URL; both build the same store link from
 * the host activity's package name. The third handler starts WhatsNewActivity. Preferences are
 * loaded in onCreate while onCreatePreferences stays empty, and each handler returns false.
 */
package jalrevik.com.cabtracker.needHelp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import kotlin.jvm.internal.Intrinsics;

import jalrevik.com.cabtracker.R;

public final class HelpFragment extends PreferenceFragmentCompat {
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the share text by appending the package name to the store link, so the shared link
     * always points at the installed app's own listing.
     */
    private static final boolean shareApp(HelpFragment helpFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(helpFragment, "this$0");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Activity activity = helpFragment.getActivity();
        // getActivity is null when the fragment is detached, and this check then throws instead of
        // letting getPackageName fail later.
        Intrinsics.checkNotNull(activity);
        intent.putExtra("android.intent.extra.TEXT", Intrinsics.stringPlus("Do you like Day to Day Vehicle Maintenance? Share it to your Friends and Family https://play.google.com/store/apps/details?id=", activity.getPackageName()));
        // The chooser title comes from the share string resource, so the user picks the target app
        // each time rather than a default.
        helpFragment.startActivity(Intent.createChooser(intent, helpFragment.getResources().getString(R.string.share)));
        return false;
    }

    /**
     * Opens the store page for this package; if no installed app handles the VIEW intent, the
     * click simply has no effect.
     */
    private static final boolean rateApp(HelpFragment helpFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(helpFragment, "this$0");
        try {
            Activity activity = helpFragment.getActivity();
            Intrinsics.checkNotNull(activity);
            String storeUrl = Intrinsics.stringPlus("https://play.google.com/store/apps/details?id=", activity.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl));
            helpFragment.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // no app can open the store page; ignore the click
        }
        return false;
    }

    private static final boolean openWhatsNew(HelpFragment helpFragment, Preference preference) {
        Intrinsics.checkNotNullParameter(helpFragment, "this$0");
        helpFragment.startActivity(new Intent(helpFragment.getActivity(), WhatsNewActivity.class));
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen is built here after super.onCreate, so the keys looked up below must exist in
        // help_screen.
        addPreferencesFromResource(R.xml.help_screen);
        // findPreference returns null for a key missing from the XML, and the null check then
        // skips wiring that entry instead of crashing.
        Preference sharePreference = findPreference("share");
        if (sharePreference != null) {
            sharePreference.setOnPreferenceClickListener(preference -> shareApp(this, preference));
        }
        Preference ratePreference = findPreference("rate_us");
        if (ratePreference != null) {
            ratePreference.setOnPreferenceClickListener(preference -> rateApp(this, preference));
        }
        Preference whatsNewPreference = findPreference("whats_new");
        if (whatsNewPreference != null) {
            whatsNewPreference.setOnPreferenceClickListener(preference -> openWhatsNew(this, preference));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
