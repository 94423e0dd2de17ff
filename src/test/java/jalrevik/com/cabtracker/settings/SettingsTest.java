/*
 * Drives the settings screen. Picking a theme restarts the screen in that theme, and each stored
 * theme name maps to its own primary colour. Picking a date format changes the app-wide pattern,
 * and three entries show fixed summaries or open other screens. Helpers idle the main looper so
 * fragment transactions and dialog clicks finish before anything is read, and a teardown resets
 * the shared values the tests change.
 */
package jalrevik.com.cabtracker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.PDFPreviewActivity;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.googlebackup.BackupActivity;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void resetSharedState() {
        // Both values are held outside any activity, so a test that changes them would otherwise
        // affect the next one.
        ExpenseList.Companion.setUpdate(false);
        DateFormatter.setDatePattern("dd/MM/yyyy");
    }

    private static PreferenceFragmentCompat settings(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void choose(PreferenceFragmentCompat settings, String key, int item) {
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list preference opens an AlertDialog, and the row at position item in its list is
        // clicked, as a user would.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colorPrimary(android.content.Context context) {
        TypedValue primary = new TypedValue();
        // With resolveRefs true a colour reference is followed, so data holds the colour value
        // itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        return primary.data;
    }

    @Test
    public void choosingAThemeRestartsSettingsInIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Item 3 of the theme list is Night Sky, matching the summary checked after the restart.
        choose(settings(activity), "theme_setting", 3);

        assertTrue(ExpenseList.Companion.getUpdate());
        assertTrue(activity.isFinishing());
        // The screen finishes and starts itself again, and building a new activity from that
        // intent applies the theme from the start.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Night Sky", settings(restarted).findPreference("theme_setting").getSummary());
        assertEquals(0xFF1A237E, colorPrimary(restarted));
    }

    @Test
    public void eachThemeNameAppliesItsOwnStyle() {
        String[] names = {"Original", "Original Dark", "Lemon Blues", "Night Sky", "Sea", "GreenAsh", "Cream n Oreo"};
        int[] primaries = {0xFF3F51B5, 0xFF9FA8DA, 0xFF00838F, 0xFF1A237E, 0xFF0277BD, 0xFF2E7D32, 0xFF3E2723};
        for (int i = 0; i < names.length; i++) {
            // commit writes synchronously, so applyTheme reads the new name; names and primaries
            // are matched by index.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("theme_setting", names[i]).commit();
            // A wrapper with no theme of its own shows only what applyTheme sets.
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), 0);
            new AppSetup().applyTheme(context);
            assertEquals(names[i], primaries[i], colorPrimary(context));
        }
    }

    @Test
    public void dateFormatChoiceChangesThePattern() {
        PreferenceFragmentCompat settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Item 2 of the date format list is yyyy-MM-dd, which becomes both the pattern and the
        // summary.
        choose(settings, "date_format", 2);
        assertEquals("yyyy-MM-dd", DateFormatter.getDatePattern());
        assertEquals("yyyy-MM-dd", settings.findPreference("date_format").getSummary());
    }

    @Test
    public void entriesShowTheVersionAndOpenBackupAndPdf() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = settings(activity);
        assertEquals("1.3.5", settings.findPreference("app_version").getSummary());
        assertEquals("No backup yet", settings.findPreference("last_modified_time").getSummary());

        // Tapping the backup time entry opens the backup screen with calling_for_backup set to
        // true, and the PDF entry opens the preview in AllTime mode.
        settings.findPreference("last_modified_time").performClick();
        Intent backup = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        assertTrue(backup.getBooleanExtra("calling_for_backup", false));

        settings.findPreference("save_as_pdf").performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFPreviewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("AllTime", pdf.getStringExtra("preview"));
    }
}
