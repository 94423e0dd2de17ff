/*
 * Runs the expense list under Robolectric with data saved directly through CabDatabase. Its static
 * helpers are also used by the add-form and edit-form tests. One test checks how the saved trip
 * appears in the first row, that the row expands and collapses and opens the editor on a long
 * press, and that the add button and each menu item start the right screen. The other sets
 * ExpenseList's update flag and checks that the list rebuilds once without starting the what's-new
 * screen again.
 */
package jalrevik.com.cabtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalrevik.com.cabtracker.needHelp.NeedHelpActivity;
import jalrevik.com.cabtracker.needHelp.WhatsNewActivity;
import jalrevik.com.cabtracker.reports.ViewDailyReports;
import jalrevik.com.cabtracker.reports.ViewIndividualReports;
import jalrevik.com.cabtracker.reports.ViewMonthlyReports;
import jalrevik.com.cabtracker.reports.ViewVehicleReports;
import jalrevik.com.cabtracker.reports.ViewWeeklyReports;
import jalrevik.com.cabtracker.search.SearchActivity;
import jalrevik.com.cabtracker.settings.SettingsActivity;
import jalrevik.com.cabtracker.vehicle.VehicleListActivity;

@RunWith(RobolectricTestRunner.class)
public class ExpenseListTest {

    /** The screen the activity started last, checked to be the given one. */
    public static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes an intent off Robolectric's record of started activities,
        // so a later call does not see it again. The intent is returned so callers can check its
        // extras or start it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A car KA-01 and one trip of 40 km on 5 April 2023, as the add forms would save them. */
    static void saveTrip() {
        CabDatabase database = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        database.insertVehicle("KA-01", 4);
        // Readings of 100 to 140 make 40 km. Vehicle id 1 is the one the list shows as KA-01, the
        // only vehicle inserted just before.
        database.insertExpense(100, 140, "Airport", "Station", 5, 450, 300, 200, 50, "2023-04-05", 20230405, 1, 12.5, "night trip");
        database.close();
    }

    /** Lets the list lay out its rows and returns the first (newest) one. */
    static View firstRow(Activity list) {
        // Idling runs the pending layout pass, so the RecyclerView has attached its rows; child 0
        // is the top row.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(ViewIds.expenseRecyclerView)).getChildAt(0);
    }

    @Test
    public void listShowsNewestTripsThatExpandAndOpenEveryScreen() {
        saveTrip();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the pattern is stored before the list is created and
        // formats its dates.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("date_format", "dd-MM-yyyy").commit();
        ExpenseList list = Robolectric.buildActivity(ExpenseList.class).setup().get();
        // A fresh install counts as a changed version, so the list starts what's-new as soon as it
        // is created.
        next(list, WhatsNewActivity.class);
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyListText).getVisibility());

        View row = firstRow(list);
        assertEquals("05-04-2023", text(row, R.id.displayDate1));
        assertEquals("100.00", text(row, R.id.startingReading));
        assertEquals("140.00", text(row, R.id.endingReading));
        // 140 less 100, shown with two decimals and a unit.
        assertEquals("40.00 kms", text(row, R.id.kms));
        assertEquals("Airport to Station", text(row, R.id.source) + " to " + text(row, R.id.destination));
        assertEquals("KA-01", text(row, R.id.vehicle_number));
        // The four-wheel vehicle shows the car icon.
        assertEquals(R.drawable.ic_car, shadowOf(((ImageView) row.findViewById(R.id.image_id)).getDrawable()).getCreatedFromResId());
        // Notes stay hidden until the additional-info toggle is clicked, and a second click hides
        // the details again.
        assertEquals(View.GONE, row.findViewById(R.id.notes).getVisibility());
        row.findViewById(R.id.additionalInfo).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tripCost).getVisibility());
        assertEquals("night trip 12.50 500.00", text(row, R.id.notes) + " " + text(row, R.id.cost_per_km) + " " + text(row, R.id.tripCost));
        row.findViewById(R.id.additionalInfo).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.tripCost).getVisibility());
        // The long press reports that it was handled and starts the editor.
        assertTrue(row.performLongClick());
        next(list, ModifyExpenseActivity.class);

        list.findViewById(ViewIds.addExpenseFab).performClick();
        Intent add = next(list, AddExpenseActivity.class);
        // The add form receives the button's centre under both keys.
        assertTrue(add.hasExtra("EXTRA_CIRCULAR_REVEAL_X") && add.hasExtra("EXTRA_CIRCULAR_REVEAL_Y"));
        int[] items = {R.id.menu_vehicles, R.id.menu_daily_report, R.id.menu_weekly_report, R.id.menu_monthly_report,
                R.id.menu_individual_report, R.id.menu_vehicle_reports, R.id.menu_search, R.id.menu_settings, R.id.menu_help};
        Class<?>[] screens = {VehicleListActivity.class, ViewDailyReports.class, ViewWeeklyReports.class, ViewMonthlyReports.class,
                ViewIndividualReports.class, ViewVehicleReports.class, SearchActivity.class, SettingsActivity.class, NeedHelpActivity.class};
        // Nine menu items are matched by index to nine screens. clickMenuItem's true result shows
        // that the item was handled.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(list).clickMenuItem(items[i]));
            next(list, screens[i]);
        }
    }

    @Test
    public void themeChangeRebuildsTheListWithoutRepeatingWhatsNew() {
        ActivityController<ExpenseList> controller = Robolectric.buildActivity(ExpenseList.class).setup();
        ExpenseList list = controller.get();
        next(list, WhatsNewActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.emptyListText).getVisibility());

        // From Java, the Kotlin companion property is reached through Companion and its setter.
        ExpenseList.Companion.setUpdate(true);
        // This pause and resume take the recreate branch instead of loading. Idling lets the
        // recreate finish, after which the controller holds the new instance and the old one is
        // destroyed.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isDestroyed());
        assertNotSame(list, controller.get());
        // The rebuilt list starts nothing, so the what's-new screen is not shown again.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The flag was cleared before recreating, so a further resume just reloads and keeps this
        // instance.
        controller.pause().resume();
        assertFalse(controller.get().isDestroyed());
    }
}
