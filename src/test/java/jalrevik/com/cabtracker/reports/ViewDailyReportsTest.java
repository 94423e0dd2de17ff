/*
 * Seeds three trips, two on a pickable day and one on the next day, picks that day in the
 * ViewDailyReports date dialog and checks the day's totals, its entry list and the preview it
 * launches. Before a pick the totals read 0.00 and the entries label is hidden.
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
import jalrevik.com.cabtracker.PDFPreviewActivity;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.Trips;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ViewDailyReportsTest {

    @Test
    public void pickedDayShowsItsTotalsAndEntriesAndPreviewsThatDay() {
        Calendar day = Trips.pickableDay();
        // The next day's trip, all nines, must stay out of every total.
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        CabDatabase db = Trips.open();
        db.insertVehicle("KA-01-1234", 4);
        // Day totals: distance (150-100)+(172.5-150)=72.50, litres 5+1.25=6.25, diesel
        // 450+110=560.00, cash 300+50.5=350.50, online 200+0=200.00, other 25+10=35.00, each shown
        // to two decimals.
        Trips.add(db, day, 1, "Airport", "Mall", 100, 150, 5, 450, 300, 200, 25);
        Trips.add(db, day, 1, "Mall", "Station", 150, 172.5, 1.25, 110, 50.5, 0, 10);
        Trips.add(db, next, 1, "Station", "Airport", 172.5, 200, 9, 9, 9, 9, 9);

        ViewDailyReports activity = Robolectric.buildActivity(ViewDailyReports.class).setup().get();
        assertEquals("0.00", text(activity, ViewIds.totalCashPaymentText));
        assertEquals(View.GONE, activity.findViewById(ViewIds.entriesLabelText).getVisibility());

        activity.findViewById(ViewIds.dateButton).performClick();
        Trips.pick(activity, day);

        assertEquals("72.50", text(activity, ViewIds.totalDistanceText));
        assertEquals("6.25", text(activity, ViewIds.totalDieselLitresText));
        assertEquals("560.00", text(activity, ViewIds.totalDieselExpenseText));
        assertEquals("350.50", text(activity, ViewIds.totalCashPaymentText));
        assertEquals("200.00", text(activity, ViewIds.totalOnlinePaymentText));
        assertEquals("35.00", text(activity, ViewIds.totalOtherExpenseText));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.entriesLabelText).getVisibility());
        RecyclerView list = activity.findViewById(ViewIds.expenseRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the Mall to Station trip, 172.5-150 = 22.50 kms; Trips.row lays the list out
        // first so the holder is bound.
        View row = Trips.row(list, 1);
        assertEquals("22.50 kms", ((TextView) row.findViewById(R.id.kms)).getText().toString());
        assertEquals("KA-01-1234", ((TextView) row.findViewById(R.id.vehicle_number)).getText().toString());
        assertEquals("Mall to Station", ((TextView) row.findViewById(R.id.source)).getText() + " to "
                + ((TextView) row.findViewById(R.id.destination)).getText());

        // The preview button starts PDFPreviewActivity with the picked day as a yyyy-MM-dd string
        // in "preview", the same form PdfReportTest passes directly.
        activity.findViewById(ViewIds.pdfPreviewFab).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Trips.iso(day), preview.getStringExtra("preview"));
    }

    private static String text(ViewDailyReports activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
