/*
 * Drives the day-by-day report screen. On opening it lists no trips and shows its empty message.
 * After a day is picked it lists only that day's trips. The trips are written to the database
 * before the activity is built, so its queries find them.
 */
package jalrevik.com.cabtracker.reports;

import static org.junit.Assert.assertEquals;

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
public class ViewIndividualReportsTest {

    @Test
    public void pickedDayListsItsTripsAndAnEmptyDaySaysSo() {
        Calendar day = Trips.pickableDay();
        Calendar next = (Calendar) day.clone();
        // The following day's trip must stay out of the picked day's list, which is why two rows
        // are expected rather than three.
        next.add(Calendar.DATE, 1);
        CabDatabase db = Trips.open();
        db.insertVehicle("KA-01-1234", 4);
        Trips.add(db, day, 1, "Airport", "Mall", 100, 150, 0, 0, 300, 0, 0);
        Trips.add(db, day, 1, "Mall", "Station", 150, 180, 0, 0, 200, 0, 0);
        Trips.add(db, next, 1, "Station", "Depot", 180, 190, 0, 0, 100, 0, 0);

        ViewIndividualReports activity = Robolectric.buildActivity(ViewIndividualReports.class).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyReportsText).getVisibility());

        activity.findViewById(ViewIds.datePickerButton).performClick();
        Trips.pick(activity, day);

        list = activity.findViewById(ViewIds.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(ViewIds.emptyReportsText).getVisibility());
        // Row 1 is the Mall to Station trip, and its readings 150 and 180 give the 30.00 kms
        // shown.
        View row = Trips.row(list, 1);
        assertEquals("Mall", ((TextView) row.findViewById(R.id.source)).getText().toString());
        assertEquals("30.00 kms", ((TextView) row.findViewById(R.id.kms)).getText().toString());
    }
}
