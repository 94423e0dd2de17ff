/*
 * Adds, lists, edits and deletes vehicles through their activities and reads the results straight
 * from the database. Forms are built from the intents the list starts, obtained through next, and
 * saved by clicking their buttons. The list is paused while a form runs and resumed afterwards, as
 * on a device, before its rows are checked.
 */
package jalrevik.com.cabtracker.vehicle;

import static jalrevik.com.cabtracker.ExpenseListTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.WelcomePrefs;

@RunWith(RobolectricTestRunner.class)
public class VehicleActivitiesTest {

    private static String vehicles() {
        // Opens its own database connection and writes each vehicle as number/count, separated by
        // spaces, closing the cursor and the database before returning.
        CabDatabase database = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = database.getVehicles();
        StringBuilder rows = new StringBuilder();
        // Reading starts at the cursor's current position, so getVehicles must return it already
        // on its first row.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            rows.append(cursor.getString(1)).append('/').append(cursor.getInt(2)).append(' ');
        }
        cursor.close();
        database.close();
        return rows.toString().trim();
    }

    private static Activity addVehicle(Intent intent, String number, int typePosition) {
        Activity form = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
        ((TextView) form.findViewById(ViewIds.vehicleNumberInput)).setText(number);
        ((Spinner) form.findViewById(ViewIds.vehicleTypeSpinner)).setSelection(typePosition);
        // Spinner position p saves p+2 wheels: position 1 stores 3, and positions 0, 1 and 2 store
        // 2, 3 and 4.
        form.findViewById(ViewIds.saveButton).performClick();
        return form;
    }

    private static View row(Activity list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt reads laid-out child views, so it reaches only rows the RecyclerView has
        // bound after idling.
        return ((RecyclerView) list.findViewById(ViewIds.vehicleRecyclerView)).getChildAt(position);
    }

    @Test
    public void addVehicleSavesNumberAndWheelCountOnlyWhenANumberIsGiven() {
        Activity form = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
        // With no number entered, save writes nothing and leaves the form open.
        form.findViewById(ViewIds.saveButton).performClick();
        assertEquals("", vehicles());
        assertFalse(form.isFinishing());

        form = addVehicle(null, "KA-01-1234", 1);
        assertEquals("KA-01-1234/3", vehicles());
        // Saving a vehicle also records in the welcome preferences that one exists.
        assertTrue(new WelcomePrefs(form).isVehicleCreated());
        assertTrue(form.isFinishing());
    }

    @Test
    public void vehicleListShowsVehiclesAddedFromItsButtonWithTheirIcons() {
        ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class).setup();
        VehicleListActivity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.emptyView).getVisibility());
        // Icons follow the type position: a motorcycle for 2 wheels, an auto for 3 and a car for
        // 4.
        int[] icons = {R.drawable.ic_motorcycle, R.drawable.ic_auto, R.drawable.ic_car};
        for (int i = 0; i < 3; i++) {
            controller.pause();
            list.findViewById(ViewIds.addVehicleFab).performClick();
            // Numbers V2, V3 and V4 with positions 0, 1 and 2 give the expected dump V2/2 V3/3
            // V4/4.
            addVehicle(next(list, AddVehicleActivity.class), "V" + (i + 2), i);
            controller.resume();
        }
        assertEquals("V2/2 V3/3 V4/4", vehicles());
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyView).getVisibility());
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals("V" + (i + 2), ((TextView) row.findViewById(R.id.vehicleNumber)).getText().toString());
            ImageView icon = row.findViewById(R.id.image_id);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappedVehicleIsEditedAndThenDeleted() {
        addVehicle(null, "KA-01", 0);
        ActivityController<VehicleListActivity> controller = Robolectric.buildActivity(VehicleListActivity.class).setup();
        VehicleListActivity list = controller.get();

        row(list, 0).performClick();
        controller.pause();
        // Tapping the row starts the edit screen, and next supplies that intent so the screen can
        // be built from it.
        Activity edit = Robolectric.buildActivity(ModifyVehicleActivity.class, next(list, ModifyVehicleActivity.class)).setup().get();
        assertEquals("KA-01", ((TextView) edit.findViewById(ViewIds.vehicleNumberInput)).getText().toString());
        // Position 0 was saved, so the spinner shows Two wheeler.
        assertEquals("Two wheeler", ((Spinner) edit.findViewById(ViewIds.spinner4)).getSelectedItem());
        ((TextView) edit.findViewById(ViewIds.vehicleNumberInput)).setText("KA-02");
        ((Spinner) edit.findViewById(ViewIds.spinner4)).setSelection(2);
        // Updating returns to the vehicle list and writes KA-02 with 4 wheels from spinner
        // position 2.
        edit.findViewById(ViewIds.btnUpdate).performClick();
        next(edit, VehicleListActivity.class);
        assertEquals("KA-02/4", vehicles());
        controller.resume();
        View row = row(list, 0);
        assertEquals("KA-02", ((TextView) row.findViewById(R.id.vehicleNumber)).getText().toString());
        assertEquals(R.drawable.ic_car, shadowOf(((ImageView) row.findViewById(R.id.image_id)).getDrawable()).getCreatedFromResId());

        row.performClick();
        controller.pause();
        edit = Robolectric.buildActivity(ModifyVehicleActivity.class, next(list, ModifyVehicleActivity.class)).setup().get();
        // The edit screen opens on the updated row, now a Four wheeler.
        assertEquals("Four wheeler", ((Spinner) edit.findViewById(ViewIds.spinner4)).getSelectedItem());
        edit.findViewById(ViewIds.btnDelete).performClick();
        next(edit, VehicleListActivity.class);
        assertEquals("", vehicles());
        controller.resume();
        // After the delete and the resume, no rows are left in the list.
        assertEquals(0, ((RecyclerView) list.findViewById(ViewIds.vehicleRecyclerView)).getChildCount());
    }
}
