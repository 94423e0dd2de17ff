/*
 * Builds the settings screen from an XML resource and reacts in two ways: click listeners open the
 * backup screen or a PDF preview, and a shared-preference listener, active only between onResume
 * and onPause, acts on changed keys. A theme change restarts SettingsActivity, a date format
 * change updates DateFormatter and sets the AppSetup flag, and the reminder checkbox or time
 * schedules or cancels the alarm through AlarmScheduler. Time preferences are shown in
 * TimePreferenceDialog instead of the default dialog.
 */
package jalrevik.com.cabtracker.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Objects;

import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.PDFPreviewActivity;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.googlebackup.BackupActivity;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;

public final class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Preference saveAsPdfPreference;
    private ListPreference themePreference;

    /**
     * Opens BackupActivity with "calling_for_backup" set to true; returning true tells the
     * preference framework the click was consumed.
     */
    private final boolean onBackupClicked(Preference preference) {
        Intent backupIntent = new Intent(getContext(), BackupActivity.class);
        backupIntent.putExtra("calling_for_backup", true);
        startActivity(backupIntent);
        return true;
    }

    private final boolean onSaveAsPdfClicked(Preference preference) {
        this.openPdfPreview();
        return true;
    }

    /**
     * The preview only opens on KitKat or later; on older devices the click is still consumed but
     * nothing happens. The "AllTime" extra selects the preview's period.
     */
    private final void openPdfPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent pdfPreviewIntent = new Intent(requireContext(), PDFPreviewActivity.class);
            pdfPreviewIntent.putExtra("preview", "AllTime");
            startActivity(pdfPreviewIntent);
        }
    }

    /**
     * Enabling reads the stored "reminder_time" in milliseconds, falling back to 0 if none was
     * ever saved, and schedules the alarm with it; disabling cancels the alarm.
     */
    private final void setReminderEnabled(boolean enabled) {
        if (enabled) {
            long time = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("reminder_time", 0);
            AlarmScheduler.INSTANCE.scheduleAlarm(getContext(), time);
            return;
        }
        AlarmScheduler.INSTANCE.cancelAlarm(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means preference changes are only handled
        // while this screen is visible.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_screen, rootKey);
        TimePreference reminderTimePreference = (TimePreference) findPreference("reminder_time");
        themePreference = (ListPreference) findPreference("theme_setting");
        saveAsPdfPreference = findPreference("save_as_pdf");
        // The summary shows the label of the selected theme entry rather than its stored value.
        themePreference.setSummary(themePreference.getEntry().toString());
        Preference versionPreference = findPreference("app_version");
        Activity currentActivity = getActivity();
        PackageManager pm = currentActivity.getPackageManager();
        try {
            // If the package lookup throws, the version summary keeps whatever the XML gave it.
            PackageInfo packageInfo = pm.getPackageInfo(currentActivity.getPackageName(), 0);
            versionPreference.setSummary(packageInfo.versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Preference lastModifiedPreference = findPreference(getString(R.string.preference_last_modified_time));
        if (lastModifiedPreference != null) {
            lastModifiedPreference.setOnPreferenceClickListener(clicked -> onBackupClicked(clicked));
        }
        if (lastModifiedPreference != null) {
            // With no stored backup time the summary falls back to the google_drive_summary
            // string; either value then goes through DateFormatter.formatRfcDate.
            String lastModifiedTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getString(R.string.preference_google_backup_time), getString(R.string.google_drive_summary));
            lastModifiedPreference.setSummary(DateFormatter.Companion.formatRfcDate(lastModifiedTime != null ? lastModifiedTime : "--:--", null));
        }
        Preference preference = saveAsPdfPreference;
        preference.setOnPreferenceClickListener(clicked -> onSaveAsPdfClicked(clicked));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Avoid opening a second time picker while one is already shown.
        if (getFragmentManager().findFragmentByTag("TimePreference") != null) {
            return;
        }
        if (preference instanceof TimePreference) {
            // The dialog is created for this preference's key and given this fragment as target;
            // it is shown under the same "TimePreference" tag that the check above looks for.
            TimePreferenceDialog dialogFragment = TimePreferenceDialog.Companion.newInstance(preference.getKey());
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "TimePreference");
            return;
        }
        // Any other dialog preference uses the framework's default dialog.
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key skips findPreference and matches none of the branches below, so nothing
        // happens.
        Preference preference = key == null ? null : findPreference(key);
        if (Objects.equals(key, "theme_setting")) {
            ListPreference listthemePreference = (ListPreference) preference;
            listthemePreference.setSummary(listthemePreference.getEntry());
            // Sets ExpenseList's update flag before this screen is restarted.
            ExpenseList.Companion.setUpdate(true);
            // Restart the screen so the new theme is applied.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            Activity currentActivity = getActivity();
            // Finishing the current instance after starting a new one swaps this screen for one
            // built with the new theme.
            currentActivity.finish();
        } else if (Objects.equals(key, getString(R.string.preference_date_format))) {
            // Falls back to the pattern "dd/MM/yyyy" when the key holds no value.
            String sdf = sharedPreferences.getString(key, "dd/MM/yyyy");
            DateFormatter.Companion dateFormatter = DateFormatter.Companion;
            dateFormatter.setDatePattern(String.valueOf(sdf));
            AppSetup.Companion.setDateFormatChanged(true);
        } else if (Objects.equals(key, "alarmstate")) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            setReminderEnabled(checkBoxPreference.isChecked());
        } else if (Objects.equals(key, "reminder_time")) {
            // A new reminder time is already stored, so scheduling again reads and uses it.
            setReminderEnabled(true);
        }
    }
}
