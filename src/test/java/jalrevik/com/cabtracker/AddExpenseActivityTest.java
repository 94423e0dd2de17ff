/*
 * Drives the add-trip form under Robolectric and checks what reaches the database. Its static
 * helpers, which ModifyExpenseActivityTest reuses, type into fields, read field errors, pick a day
 * in the material date picker and dump every saved trip as text. One test fills every field, picks
 * a day and saves, then expects the exact stored row and a move to the expense list. The other
 * tries an empty form, reversed readings and a comma decimal in each number field, and expects no
 * stored row and a form that stays open.
 */
package jalrevik.com.cabtracker;

import static jalrevik.com.cabtracker.ExpenseListTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jalrevik.com.cabtracker.settings2.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class AddExpenseActivityTest {

    /**
     * The order of the columns in each line of savedTrips. A test's expected string must list its
     * values in this order, ending with notes.
     */
    static final String[] COLUMNS = {"starting_reading", "end_reading", "source", "destination", "diesel_litres", "diesel_expense",
            "cash_payment", "online_payment", "other_expense", "date", "column_date", "vehicle_id", "cost_per_km", "notes"};

    /** Every saved trip, one line each, with the columns above. */
    static String savedTrips() {
        CabDatabase database = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        // The bounds 0 and 99999999 take in every eight-digit yyyyMMdd day, so the dump covers all
        // trips.
        Cursor cursor = database.queryExpensesBetween(0, 99999999);
        StringBuilder rows = new StringBuilder();
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            for (String column : COLUMNS) {
                // Values are separated by spaces and notes ends each line with a newline, so no
                // trips gives an empty string, which the failure tests compare against.
                rows.append(cursor.getString(cursor.getColumnIndexOrThrow(column))).append(column.equals("notes") ? "\n" : " ");
            }
        }
        cursor.close();
        database.close();
        return rows.toString();
    }

    static void type(AppCompatActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String error(AppCompatActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null means the field shows no error; any error text comes back as a String so
        // assertEquals can compare it.
        return error == null ? null : error.toString();
    }

    /** Opens the date picker from the button, taps a day other than the one it opened on and confirms; returns that day. */
    @SuppressWarnings("unchecked")
    static long pickDay(AppCompatActivity activity, int button) {
        activity.findViewById(button).performClick();
        // The click shows the picker fragment. Idling the main looper lets the pending fragment
        // transaction run, so findFragmentByTag can find the picker.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) activity.getSupportFragmentManager().findFragmentByTag("Picker");
        // The picker's selection is read in UTC, so the calendar fields describe the day that was
        // selected.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(picker.getSelection());
        // Moving three days back, or three forward on the 1st to the 3rd, always lands on another
        // day of the same month: the 2nd becomes the 5th, and the 20th becomes the 17th.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_MONTH) > 3 ? -3 : 3);
        Trips.pick(activity, day);
        // Cuts off the time of day, leaving that day's UTC midnight: a value 10 hours into a day
        // loses those 36,000,000 ms.
        return day.getTimeInMillis() - day.getTimeInMillis() % 86_400_000L;
    }

    static String format(long day, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Formatting in UTC turns a UTC midnight into the same calendar date, whatever the test's
        // default zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(day);
    }

    @Test
    public void savedTripKeepsEveryFieldAndThePickedDayThenTheListOpens() {
        CabDatabase database = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        // Two vehicles make two chips; the second one, picked below, is saved as vehicle_id 2.
        database.insertVehicle("KA-01", 2);
        database.insertVehicle("KA-02", 3);
        database.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddExpenseActivity.class)
                .putExtra("EXTRA_CIRCULAR_REVEAL_X", 20).putExtra("EXTRA_CIRCULAR_REVEAL_Y", 30);
        // setup takes the form through creation to a visible, resumed state. The reveal extras
        // stand where the list would pass the button's centre.
        AddExpenseActivity form = Robolectric.buildActivity(AddExpenseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(ViewIds.revealLayout).getVisibility());
        ChipGroup chips = form.findViewById(ViewIds.chipGroup);
        // The first chip starts out checked.
        assertEquals(2, chips.getChildCount());
        assertEquals(1, chips.getCheckedChipId());
        chips.getChildAt(1).performClick();

        type(form, ViewIds.startingReadingInput, "100");
        type(form, ViewIds.endingReadingInput, "140.5");
        type(form, ViewIds.vehicleNumberInput, "Airport");
        type(form, ViewIds.notesInput, "Station");
        type(form, ViewIds.dieselLitresInput, "5");
        type(form, ViewIds.dieselExpenseInput, "450");
        type(form, ViewIds.cashPaymentInput, "300");
        type(form, ViewIds.onlinePaymentInput, "200");
        type(form, ViewIds.otherExpenseInput, "50");
        type(form, ViewIds.extraAmountInput, "12.5");
        type(form, ViewIds.tripDetailsInput, "night trip");
        // The picked day is checked three ways: on the button in the configured pattern, as the
        // reopened picker's selection, and on the button again after that picker is dismissed
        // without a choice.
        long day = pickDay(form, ViewIds.dateButton);
        assertEquals(format(day, DateFormatter.getDatePattern()), ((Button) form.findViewById(ViewIds.dateButton)).getText().toString());
        form.findViewById(ViewIds.dateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<?> reopened = (MaterialDatePicker<?>) form.getSupportFragmentManager().findFragmentByTag("Picker");
        assertEquals(format(day, "yyyy-MM-dd"), format((Long) reopened.getSelection(), "yyyy-MM-dd"));
        reopened.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(format(day, DateFormatter.getDatePattern()), ((Button) form.findViewById(ViewIds.dateButton)).getText().toString());
        form.findViewById(ViewIds.addRecordButton).performClick();

        // Maps each input to its column. The text typed into vehicleNumberInput and notesInput
        // lands in source and destination, extraAmountInput in cost_per_km, and tripDetailsInput
        // in notes.
        assertEquals("100 140.5 Airport Station 5 450 300 200 50 " + format(day, "yyyy-MM-dd") + " "
                + format(day, "yyyyMMdd") + " 2 12.5 night trip\n", savedTrips());
        // A successful save starts the expense list and finishes the form.
        next(form, ExpenseList.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void formWithoutNumbersWithReversedReadingsOrWithAnUnreadableNumberSavesNothing() {
        // No extras are given here, so the form opens without reveal coordinates.
        AddExpenseActivity form = Robolectric.buildActivity(AddExpenseActivity.class).setup().get();
        form.findViewById(ViewIds.addRecordButton).performClick();
        // An empty form is rejected with a toast before any field is checked.
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());

        type(form, ViewIds.startingReadingInput, "150");
        type(form, ViewIds.endingReadingInput, "100");
        form.findViewById(ViewIds.addRecordButton).performClick();
        // The rule is that the start must be below the end, so 150 against 100 fails.
        assertEquals("Starting reading must be less than ending reading.", error(form, R.id.lbl_ending_reading));

        int[] fields = {ViewIds.startingReadingInput, ViewIds.endingReadingInput, ViewIds.dieselLitresInput, ViewIds.dieselExpenseInput,
                ViewIds.cashPaymentInput, ViewIds.onlinePaymentInput, ViewIds.otherExpenseInput};
        int[] layouts = {R.id.lbl_starting_reading, R.id.lbl_ending_reading, R.id.lbl_diesel_litres, R.id.lbl_diesel_expense,
                R.id.lbl_cash_payment, R.id.lbl_online_payment, R.id.lbl_other_expense};
        // Each number field in turn gets "1,5" while the readings stay valid at 100 and 150. The
        // error appears as soon as the text is set, before any click. Clearing the field
        // afterwards stops the next round from failing on it.
        for (int i = 0; i < fields.length; i++) {
            type(form, ViewIds.startingReadingInput, "100");
            type(form, ViewIds.endingReadingInput, "150");
            type(form, fields[i], "1,5");
            assertEquals("Please enter valid number Ex: 149 or 149.5", error(form, layouts[i]));
            form.findViewById(ViewIds.addRecordButton).performClick();
            type(form, fields[i], "");
        }
        // The cost field gets the same check, but this time the error is read after the click.
        type(form, ViewIds.extraAmountInput, "1,5");
        form.findViewById(ViewIds.addRecordButton).performClick();
        assertEquals("Please enter valid number Ex: 149 or 149.5", error(form, R.id.lbl_extra_amount));
        // Neither rejected form stored anything, and the form is still open.
        assertEquals("", savedTrips());
        assertFalse(form.isFinishing());
    }
}
