/*
 * Exercises the weekly report. Clicking generate shows the totals of the week chosen in the
 * spinner, each figure to two decimals. The second test puts trips on both edges of three
 * consecutive weeks to prove that each week includes its first and last day and nothing more.
 */
package jalrevik.com.cabtracker.reports;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.Trips;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ViewWeeklyReportsTest {

    @Test
    public void generateShowsThisWeeksTotals() {
        CabDatabase db = Trips.open();
        // A single trip gives every total directly, and its distance 1042.345-1000=42.345 is shown
        // to two places as 42.35.
        Trips.add(db, Calendar.getInstance(), 1, "A", "B", 1000, 1042.345, 3.5, 350, 120, 80.25, 15);
        ViewWeeklyReports activity = Robolectric.buildActivity(ViewWeeklyReports.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(ViewIds.reportLayout).getVisibility());

        activity.findViewById(ViewIds.generateReportButton).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.reportLayout).getVisibility());
        assertEquals("42.35", text(activity, ViewIds.tvResultTotalDistance));
        assertEquals("3.50", text(activity, ViewIds.tvResultTotalDieselLitres));
        assertEquals("350.00", text(activity, ViewIds.resultTotalDieselExpense));
        assertEquals("120.00", text(activity, ViewIds.resultTotalCashPayment));
        assertEquals("80.25", text(activity, ViewIds.resultTotalOnlinePayment));
        assertEquals("15.00", text(activity, ViewIds.resultTotalOtherExpense));
    }

    @Test
    public void eachWeekRunsFromItsFirstToItsLastDay() {
        Calendar first = Calendar.getInstance();
        // Steps back to the first day of the current week for the locale: on a Wednesday with
        // Sunday first, (4-1+7)%7=3, so three days back; the +7 keeps the remainder from going
        // negative.
        first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));
        CabDatabase db = Trips.open();
        // cash 1 and 2 this week, 4 and 8 last week, 16 and 32 the week before, 64 before that
        int[] offsets = {0, 6, -1, -7, -8, -14, -15};
        // Trip i gets cash 1<<i, so each sum identifies its trips exactly. Offsets 0 and 6 are
        // this week's edges, -1 and -7 last week's, and -8 and -14 those of the week before.
        for (int i = 0; i < offsets.length; i++) {
            Calendar day = (Calendar) first.clone();
            day.add(Calendar.DATE, offsets[i]);
            Trips.add(db, day, 1, "A", "B", 0, 0, 0, 0, 1 << i, 0, 0);
        }
        ViewWeeklyReports activity = Robolectric.buildActivity(ViewWeeklyReports.class).setup().get();
        Spinner week = activity.findViewById(ViewIds.spinnerSelectedWeek);
        String[] expected = {"3.00", "12.00", "48.00"};
        for (int i = 0; i < 3; i++) {
            week.setSelection(i);
            activity.findViewById(ViewIds.generateReportButton).performClick();
            // Spinner position 0 is this week and each later position one week earlier; the week's
            // label serves as the failure message.
            assertEquals(week.getSelectedItem().toString(), expected[i], text(activity, ViewIds.resultTotalCashPayment));
        }
    }

    private static String text(ViewWeeklyReports activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
