/*
 * Tests the daily reminder end to end. Turning the reminder on in settings starts a service that
 * schedules one repeating alarm, and firing that alarm posts a notification that opens the expense
 * list. Choosing a time replaces the alarm, and turning the reminder off removes it. Each test
 * builds the settings screen with the reminder switched on, then runs started services by hand,
 * because Robolectric only records them. Alarms are read from the application's AlarmManager, so
 * activity contexts are turned off during each test.
 */
package jalrevik.com.cabtracker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import jalrevik.com.cabtracker.ExpenseList;
import jalrevik.com.cabtracker.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String ACTIVITY_CONTEXTS = "robolectric.createActivityContexts";
    private final Application app = RuntimeEnvironment.getApplication();
    private String activityContexts;

    /**
     * A device has one alarm service; Robolectric gives each activity context an AlarmManager of
     * its own, so the settings screen runs here on the application's context, as the service does.
     */
    @Before
    public void shareOneAlarmManager() {
        // setProperty returns the earlier value, which is kept so the teardown can put it back.
        activityContexts = System.setProperty(ACTIVITY_CONTEXTS, "false");
    }

    @After
    public void restoreActivityContexts() {
        // System.setProperty throws on a null value, so when there was no earlier value the
        // property is left at false.
        System.setProperty(ACTIVITY_CONTEXTS, activityContexts == null ? "false" : activityContexts);
    }

    private PreferenceFragmentCompat settingsWithReminderOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the fragment transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        settings.findPreference("alarmstate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Runs the services that the settings screen started, as the system would. */
    private void runStartedServices() {
        // Drains the queue of recorded service starts, checks that each one is MyService and runs
        // its work on this thread; the loop stops once none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(MyService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(MyService.class, started).create().handleIntent();
        }
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static TimePicker picker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        // Depth-first search of the view tree; the loop runs only for ViewGroups, and the method
        // returns null when no TimePicker is found.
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
        settingsWithReminderOn();
        runStartedServices();
        // Expects one alarm that wakes the device at a wall-clock time, repeats daily and targets
        // AlarmReceiver.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the alarm's PendingIntent delivers the broadcast, and idling runs the receiver,
        // which posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time to note down your vehicle expenses", shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ExpenseList.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void reminderTimeChosenInTheDialogLeavesOneAlarmAtThatTime() {
        PreferenceFragmentCompat settings = settingsWithReminderOn();
        runStartedServices();
        settings.findPreference("reminder_time").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("TimePreference")).getDialog();
        // The dialog's layout is searched for its TimePicker instead of looking it up by id.
        TimePicker timePicker = picker(dialog.getWindow().getDecorView());
        timePicker.setHour(7);
        timePicker.setMinute(45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Services started by saving the time run here; the size check then proves that the new
        // alarm replaced the earlier one instead of adding a second.
        runStartedServices();

        assertEquals(1, alarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The summary must use the device's time format for the same instant as the alarm.
        assertEquals(android.text.format.DateFormat.getTimeFormat(app).format(at.getTime()),
                settings.findPreference("reminder_time").getSummary());

        // The screen's state, parcelled as when the process is killed, brings the chosen time back.
        Bundle saved = new Bundle();
        settings.getPreferenceScreen().saveHierarchyState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Unparcelling needs TimePreference's class loader to rebuild the state classes that the
        // preference saved.
        Bundle restored = parcel.readBundle(TimePreference.class.getClassLoader());
        parcel.recycle();
        TimePreference time = settings.findPreference("reminder_time");
        long chosen = time.getTime();
        // Clearing the time first means the assertion passes only if the restore brings the chosen
        // value back.
        time.setTime(0);
        settings.getPreferenceScreen().restoreHierarchyState(restored);
        assertEquals(chosen, time.getTime());
    }

    @Test
    public void turningTheReminderOffLeavesNoAlarm() {
        PreferenceFragmentCompat settings = settingsWithReminderOn();
        runStartedServices();
        settings.findPreference("alarmstate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm must be gone right after the click, without running any service that this
        // click started.
        assertTrue(alarms().isEmpty());
    }
}
