/*
 * Drives the trip editor that a long press on the expense list opens, reusing helpers from the
 * add-form and list tests. Each test saves the list test's trip, starts the list and opens the
 * editor from the first row's intent. The first test checks the prefilled fields, saves changes
 * and finds them in the database and the rebuilt list, then deletes the trip. The second enters
 * reversed readings and comma decimals and expects the stored trip to stay unchanged. Every test
 * runs with the default zone set to India and restores it afterwards.
 */
package jalrevik.com.cabtracker;

import static jalrevik.com.cabtracker.AddExpenseActivityTest.error;
import static jalrevik.com.cabtracker.AddExpenseActivityTest.format;
import static jalrevik.com.cabtracker.AddExpenseActivityTest.pickDay;
import static jalrevik.com.cabtracker.AddExpenseActivityTest.savedTrips;
import static jalrevik.com.cabtracker.AddExpenseActivityTest.type;
import static jalrevik.com.cabtracker.ExpenseListTest.firstRow;
import static jalrevik.com.cabtracker.ExpenseListTest.next;
import static jalrevik.com.cabtracker.ExpenseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import jalrevik.com.cabtracker.needHelp.WhatsNewActivity;

@RunWith(RobolectricTestRunner.class)
public class ModifyExpenseActivityTest {

    /**
     * The eight number fields, in the order the prefill assertion lists their values. The layouts
     * array below must keep the same order.
     */
    private static final int[] FIELDS = {ViewIds.startingReadingField, ViewIds.endingReadingField, ViewIds.dieselLitresField,
            ViewIds.dieselExpenseField, ViewIds.cashPaymentField, ViewIds.onlinePaymentField, ViewIds.otherExpenseField, ViewIds.costPerKmField};
    /**
     * Captured when the test instance is created, before inIndia changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** East of UTC, where a stored day read at local midnight is still the day before in UTC. */
    @Before
    public void inIndia() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        // The default zone applies to the whole process, so leaving it changed would affect later
        // tests.
        TimeZone.setDefault(zone);
    }

    private static String shown(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(text(activity.getWindow().getDecorView(), id)).append(' ');
        }
        // Joins the texts with single spaces; trim drops the trailing one.
        return texts.toString().trim();
    }

    /** Long-presses the first row of the expense list and opens the editor it starts. */
    private static ModifyExpenseActivity editFirstRow(Activity list) {
        firstRow(list).performLongClick();
        // Built from the intent the list started, so the editor receives the same extras a real
        // long press would give it.
        return Robolectric.buildActivity(ModifyExpenseActivity.class, next(list, ModifyExpenseActivity.class)).setup().get();
    }

    @Test
    public void longPressedTripIsPrefilledThenUpdatedThenDeleted() {
        ExpenseListTest.saveTrip();
        CabDatabase database = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        database.insertVehicle("KA-02", 2);
        database.close();
        Activity list = Robolectric.buildActivity(ExpenseList.class).setup().get();
        next(list, WhatsNewActivity.class);
        ModifyExpenseActivity edit = editFirstRow(list);
        // Numbers are prefilled with two decimals, so a cost per km of 12.5 shows as 12.50.
        assertEquals("100.00 140.00 5.00 450.00 300.00 200.00 50.00 12.50", shown(edit, FIELDS));
        assertEquals("Airport Station night trip 05/04/2023",
                shown(edit, ViewIds.sourceField, ViewIds.destinationField, ViewIds.notesField, ViewIds.datePickerButton));
        ChipGroup chips = edit.findViewById(ViewIds.vehicleChipGroup);
        // The trip's vehicle, KA-01, is the checked first chip.
        assertEquals(1, chips.getCheckedChipId());

        type(edit, ViewIds.endingReadingField, "160");
        type(edit, ViewIds.notesField, "late");
        // Selecting the second chip, KA-02, saves vehicle_id 2.
        chips.getChildAt(1).performClick();
        // The day is picked while the default zone is east of UTC, so the button and the stored
        // date must both show the picked UTC day.
        long day = pickDay(edit, ViewIds.datePickerButton);
        assertEquals(format(day, "dd/MM/yyyy"), shown(edit, ViewIds.datePickerButton));
        edit.findViewById(ViewIds.updateButton).performClick();
        // Only the end reading, notes, vehicle and date changed; the rest of the row is as
        // saveTrip stored it.
        assertEquals("100 160 Airport Station 5 450 300 200 50 " + format(day, "yyyy-MM-dd") + " "
                + format(day, "yyyyMMdd") + " 2 12.5 late\n", savedTrips());
        list = Robolectric.buildActivity(ExpenseList.class, next(edit, ExpenseList.class)).setup().get();
        // The list is built from the intent the editor started. The new end of 160 less the start
        // of 100 gives 60.00 kms.
        assertEquals("60.00 kms KA-02", text(firstRow(list), R.id.kms) + " " + text(firstRow(list), R.id.vehicle_number));

        edit = editFirstRow(list);
        // Delete removes the row and returns to the list.
        edit.findViewById(ViewIds.deleteButton).performClick();
        assertEquals("", savedTrips());
        next(edit, ExpenseList.class);
    }

    @Test
    public void reversedReadingsOrAnUnreadableNumberLeaveTheTripUnchanged() {
        ExpenseListTest.saveTrip();
        String saved = savedTrips();
        Activity list = Robolectric.buildActivity(ExpenseList.class).setup().get();
        next(list, WhatsNewActivity.class);
        ModifyExpenseActivity edit = editFirstRow(list);

        // A start of 150 against the saved end of 140 is reversed.
        type(edit, ViewIds.startingReadingField, "150");
        edit.findViewById(ViewIds.updateButton).performClick();
        assertEquals("Starting reading must be less than ending reading.", error(edit, ViewIds.endingReadingLayout));

        int[] layouts = {ViewIds.startingReadingLayout, ViewIds.endingReadingLayout, ViewIds.dieselLitresLayout, ViewIds.dieselExpenseLayout,
                ViewIds.cashPaymentLayout, ViewIds.onlinePaymentLayout, ViewIds.otherExpenseLayout, ViewIds.costPerKmLayout};
        // Each round resets the readings to a valid 100 and 140, so only the comma field is wrong.
        // The error appears before the click.
        for (int i = 0; i < FIELDS.length; i++) {
            type(edit, ViewIds.startingReadingField, "100");
            type(edit, ViewIds.endingReadingField, "140");
            type(edit, FIELDS[i], "1,5");
            assertEquals("Please enter valid number Ex: 149 or 149.5", error(edit, layouts[i]));
            edit.findViewById(ViewIds.updateButton).performClick();
            type(edit, FIELDS[i], "");
        }
        // The dump is exactly the same as before any edit, and no screen was started, so the
        // editor stayed open.
        assertEquals(saved, savedTrips());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
