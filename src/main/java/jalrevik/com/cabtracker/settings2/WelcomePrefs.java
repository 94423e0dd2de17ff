/*
 * Keeps first-launch, onboarding and vehicle-created flags in a preferences file named
 * carexpense-welcome. Each setter commits at once through the one editor taken in the constructor.
 */
package jalrevik.com.cabtracker.settings2;

import android.content.Context;
import android.content.SharedPreferences;

public final class WelcomePrefs {

    /**
     * 0 is Context.MODE_PRIVATE, so only this app can open the file.
     */
    private int mode = 0;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public WelcomePrefs(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences("carexpense-welcome", mode);
        this.preferences = preferences;
        SharedPreferences.Editor edit =
                this.preferences.edit();
        this.editor = edit;
    }

    public final void setFirstTimeLaunch(boolean value) {
        this.editor.putBoolean("IsFirstTimeLaunch", value);
        this.editor.commit();
    }

    public final boolean isFirstTimeLaunch() {
        return this.preferences.getBoolean("IsFirstTimeLaunch", true);
    }

    public final void setOnBoarding(boolean value) {
        this.editor.putBoolean("isOnBoarding", value);
        this.editor.commit();
    }

    /**
     * Defaults to true and isVehicleCreated to false, so on a fresh install isOnboardingPending is
     * true until one of them changes.
     */
    public final boolean isOnBoarding() {
        return this.preferences.getBoolean("isOnBoarding", true);
    }

    public final void setVehicleCreated(boolean value) {
        this.editor.putBoolean("isVehicleCreated", value);
        this.editor.commit();
    }

    public final boolean isVehicleCreated() {
        return this.preferences.getBoolean("isVehicleCreated", false);
    }

    /**
     * Onboarding lasts until it is switched off (a restored backup) or a first vehicle is added.
     */
    public final boolean isOnboardingPending() {
        return isOnBoarding() && !isVehicleCreated();
    }


}
