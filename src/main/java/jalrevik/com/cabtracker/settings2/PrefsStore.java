/*
 * Stores long values in the default shared preferences and commits each one at once. One editor is
 * taken in the constructor and reused by every saveLong call; Companion.create only builds new
 * instances.
 */
package jalrevik.com.cabtracker.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class PrefsStore {

    public static final Companion Companion = new Companion();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = defaultPreferences;
        SharedPreferences.Editor edit = this.preferences.edit();
        this.editor = edit;
    }

    /**
     * The Long is unboxed, so a null value throws NullPointerException before anything is written;
     * commit writes synchronously.
     */
    public final void saveLong(String key, Long value) {
        SharedPreferences.Editor currentEditor = this.editor;
        currentEditor.putLong(key, value.longValue());
        this.editor.commit();
    }

    public static final class Companion {

        private Companion() {
        }

        public final PrefsStore create(Context context) {
            return new PrefsStore(context);
        }
    }
}
