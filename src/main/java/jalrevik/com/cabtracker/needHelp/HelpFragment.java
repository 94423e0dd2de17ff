package jalrevik.com.cabtracker.needHelp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.g;

import e.n.b.d_2;

import jalrevik.com.cabtracker.R;

public final class HelpFragment extends g {
    @Override
    public void C0() {
        super.C0();
    }

    /**
     * Opens a share chooser with a text message that ends in this app's store link built from the
     * package name.
     */
    private static final boolean shareApp(HelpFragment helpFragment, Preference preference) {
        d_2.e(helpFragment, "this$0");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Activity activity = helpFragment.o();
        d_2.c(activity);
        intent.putExtra("android.intent.extra.TEXT", d_2.k("Do you like Day to Day Vehicle Maintenance? Share it to your Friends and Family https://play.google.com/store/apps/details?id=", activity.getPackageName()));
        helpFragment.u1(Intent.createChooser(intent, helpFragment.J().getString(R.string.share)));
        // Returning false leaves the click unhandled by this listener, so the preference's default
        // handling still runs.
        return false;
    }

    /**
     * Opens the store page for this package; if no app can handle the view intent the click does
     * nothing.
     */
    private static final boolean rateApp(HelpFragment helpFragment, Preference preference) {
        d_2.e(helpFragment, "this$0");
        try {
            Activity activity = helpFragment.o();
            d_2.c(activity);
            String storeUrl = d_2.k("https://play.google.com/store/apps/details?id=", activity.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl));
            helpFragment.u1(intent);
        } catch (ActivityNotFoundException unused) {
            // no app can open the store page; ignore the click
        }
        return false;
    }

    /**
     * Starts the what's-new screen; returns false like the other click handlers.
     */
    private static final boolean openWhatsNew(HelpFragment helpFragment, Preference preference) {
        d_2.e(helpFragment, "this$0");
        helpFragment.u1(new Intent(helpFragment.o(), WhatsNewActivity.class));
        return false;
    }

    @Override
    public void G1(Bundle bundle, String str) {
    }

    @Override
    public void h0(Bundle bundle) {
        super.h0(bundle);
        // The preference screen must be loaded before the keyed lookups below, otherwise each
        // lookup returns null and no listener is attached.
        y1(R.xml.help_screen);
        // Each preference is optional; a key missing from the XML just leaves that entry without a
        // click action.
        Preference sharePreference = d("share");
        if (sharePreference != null) {
            sharePreference.v0(preference -> shareApp(this, preference));
        }
        Preference ratePreference = d("rate_us");
        if (ratePreference != null) {
            ratePreference.v0(preference -> rateApp(this, preference));
        }
        Preference whatsNewPreference = d("whats_new");
        if (whatsNewPreference != null) {
            whatsNewPreference.v0(preference -> openWhatsNew(this, preference));
        }
    }

    @Override
    public void x0() {
        super.x0();
    }
}
