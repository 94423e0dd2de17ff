/*
 * Follows the vehicle report path. The vehicle list shows one row per vehicle, and tapping a row
 * starts a report activity that lists every trip of that vehicle, whatever its month. The test
 * catches the started intent and builds the report activity from it, as the system would.
 */
package jalrevik.com.cabtracker.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.Trips;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ViewVehicleReportsTest {

    @Test
    public void tappingAVehicleListsEveryExpenseOfThatVehicle() {
        CabDatabase db = Trips.open();
        db.insertVehicle("KA-01-1234", 4);
        db.insertVehicle("KA-02-9999", 2);
        Calendar day = Calendar.getInstance();
        // The third argument ties a trip to a vehicle: the two trips given 2 are the ones listed
        // for the second vehicle inserted.
        Trips.add(db, day, 2, "Airport", "Mall", 100, 150, 0, 0, 300, 0, 0);
        // Moving two months back puts the later trips outside the current month, so the report
        // must not be limited to one month.
        day.add(Calendar.MONTH, -2);
        Trips.add(db, day, 2, "Mall", "Station", 150, 180, 0, 0, 200, 0, 0);
        Trips.add(db, day, 1, "Station", "Depot", 180, 190, 0, 0, 100, 0, 0);

        ViewVehicleReports vehicles = Robolectric.buildActivity(ViewVehicleReports.class).setup().get();
        RecyclerView list = vehicles.findViewById(ViewIds.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, vehicles.findViewById(ViewIds.emptyVehiclesText).getVisibility());
        View row = Trips.row(list, 1);
        assertEquals("KA-02-9999", ((TextView) row.findViewById(R.id.vehicleNumber)).getText().toString());
        row.performClick();

        Intent intent = shadowOf(vehicles).getNextStartedActivity();
        assertEquals(VehicleReport.class.getName(), intent.getComponent().getClassName());
        VehicleReport report = Robolectric.buildActivity(VehicleReport.class, intent).setup().get();
        RecyclerView expenses = report.findViewById(ViewIds.expenseRecyclerView);
        assertEquals(2, expenses.getAdapter().getItemCount());
        // Row 1 holds the older Mall to Station trip.
        assertEquals("Mall", ((TextView) Trips.row(expenses, 1).findViewById(R.id.source)).getText().toString());
        // The report hides its header and add button, and with rows present it hides its empty
        // message too.
        assertEquals(View.GONE, report.findViewById(ViewIds.headerText).getVisibility());
        assertEquals(View.GONE, report.findViewById(ViewIds.addExpenseFab).getVisibility());
        assertEquals(View.GONE, report.findViewById(ViewIds.emptyListText).getVisibility());
    }
}
