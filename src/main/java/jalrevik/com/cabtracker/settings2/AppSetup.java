/*
 * Runs start-up tasks against the default shared preferences. It checks whether the installed
 * version code differs from the one stored last time, builds an adaptive banner ad as wide as the
 * screen, and applies the saved date pattern and theme. A process-wide newVersion flag lives in a
 * static field and is reached through Companion, so a caller can record the result of
 * isVersionChanged and read it later. applyDateFormat writes the stored pattern into
 * DateFormatter's static state, and applyTheme calls setTheme on the context, which affects only
 * views inflated after the call.
 */
package jalrevik.com.cabtracker.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jalrevik.com.cabtracker.R;

public final class AppSetup {
    public static final AppSetup.Companion Companion = new AppSetup.Companion();
    /**
     * Static, so it lasts for the whole process; isVersionChanged never writes it, only
     * setNewVersion does.
     */
    private static boolean newVersion = false;
    private static boolean dateFormatChanged = false;

    public static final boolean isNewVersion() {
        return newVersion;
    }

    public static final void setNewVersion(boolean value) {
        newVersion = value;
    }

    /**
     * Compares the current version code with the one stored under last_version_code. A missing
     * entry reads as -1, so a fresh install stores the code and returns true. A stored value of
     * zero or less is overwritten but reported as no change. A different value is overwritten and
     * returns true, and an equal value returns false without a write. If the package lookup fails,
     * nothing is stored and the result is false.
     */
    public final boolean isVersionChanged(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            int versionCode;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode carries the major part in its upper 32 bits; the cast keeps
                // only the lower 32, matching the older versionCode field.
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            if (preferences.getInt("last_version_code", -1) == -1) {
                preferences.edit().putInt("last_version_code", versionCode).commit();
                return true;
            } else if (preferences.getInt("last_version_code", -1) <= 0) {
                preferences.edit().putInt("last_version_code", versionCode).commit();
                return false;
            } else if (preferences.getInt("last_version_code", -1) != versionCode) {
                preferences.edit().putInt("last_version_code", versionCode).commit();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts the screen width from pixels to dp and asks for an anchored adaptive banner of that
     * width; for example, 1080 px at density 2.625 gives 411 dp. Below Android R the context is
     * cast to Activity, so any other context throws ClassCastException there.
     */
    public final AdSize getAdSize(Context context) {
        DisplayMetrics displayMetrics;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = context.getDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            displayMetrics = realMetrics;
        } else {
            Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
        }
        // Ad width in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    /**
     * The request is loaded straight away, so the returned view starts fetching its ad before the
     * caller places it in a layout.
     */
    public final AdView createAdView(Context context) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.adUnitId));
        AdSize adSize = getAdSize(context);
        if(adSize!=null)
            adView.setAdSize(adSize);
        AdRequest newAdRequest = new AdRequest.Builder().build();
        adView.loadAd(newAdRequest);
        return adView;
    }

    public final void applyDateFormat(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to dd/MM/yyyy when nothing is saved, the same pattern DateFormatter starts
        // with.
        DateFormatter.Companion.setDatePattern(String.valueOf(preferences.getString("date_format", "dd/MM/yyyy")));
    }

    public final void applyTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = preferences.getString("theme_setting", "Original");
        if (string != null) {
            int themeId;
            // An unknown name returns without calling setTheme and leaves the context's current
            // theme; a missing setting counts as Original.
            switch (string) {
                case "Original Dark":
                    themeId = R.style.OriginalDarkTheme_Base;
                    break;
                case "Lemon Blues":
                    themeId = R.style.CyanYellowTheme_Base;
                    break;
                case "Night Sky":
                    themeId = R.style.BluePinkTheme_Base;
                    break;
                case "Sea":
                    themeId = R.style.BlueTealTheme_Base;
                    break;
                case "GreenAsh":
                    themeId = R.style.GreenAshTheme_Base;
                    break;
                case "Original":
                    themeId = R.style.OriginalTheme_Base;
                    break;
                case "Cream n Oreo":
                    themeId = R.style.CreamNOreoTheme_Base;
                    break;
                default:
                    return;
            }
            context.setTheme(themeId);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public final boolean isNewVersion() {
            return AppSetup.isNewVersion();
        }

        public final void setNewVersion(boolean value) {
            AppSetup.setNewVersion(value);
        }

        public final void setDateFormatChanged(boolean value) {
            AppSetup.dateFormatChanged = value;
        }
    }
}
