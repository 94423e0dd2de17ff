package jalrevik.com.cabtracker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static PreferenceFragmentCompat settingsWithReminderOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        settings.findPreference("alarmstate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Alarms are kept per context here; the settings screen sets them through its own. */
    private static AlarmManager alarms(Context context) {
        return context.getSystemService(AlarmManager.class);
    }

    private static TimePicker picker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void dailyReminderNotifiesAndOpensTheList() throws Exception {
        PreferenceFragmentCompat settings = settingsWithReminderOn();
        ScheduledAlarm alarm = shadowOf(alarms(settings.requireContext())).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(alarm.triggerAtTime, service.getLongExtra("alarm_time", -1));

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time to note down your vehicle expenses", shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ExpenseList.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void reminderTimeChosenInTheDialogReschedulesTheAlarm() {
        PreferenceFragmentCompat settings = settingsWithReminderOn();
        settings.findPreference("reminder_time").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("TimePreference")).getDialog();
        TimePicker timePicker = picker(dialog.getWindow().getDecorView());
        timePicker.setHour(7);
        timePicker.setMinute(45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms(settings.requireContext())).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(at.getTime()),
                settings.findPreference("reminder_time").getSummary());
    }

    @Test
    public void turningTheReminderOffCancelsIt() {
        PreferenceFragmentCompat settings = settingsWithReminderOn();
        settings.findPreference("alarmstate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms(settings.requireContext())).getScheduledAlarms().isEmpty());
    }

    @Test
    public void serviceSetsTheDailyAlarmAndIsNotStartedAgain() {
        Robolectric.buildIntentService(MyService.class, new Intent().putExtra("alarm_time", 1234L)).create().handleIntent();
        ScheduledAlarm alarm = shadowOf(alarms(app)).getNextScheduledAlarm();
        assertEquals(1234L, alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        AlarmScheduler.INSTANCE.scheduleAlarm(app, 0L);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
