/*
 * Covers the monthly report. Once a month and year are chosen and search is clicked, the totals
 * panel appears with each column of that month's trips summed and shown to two decimals. Trips go
 * into the database first, then the activity is built and driven through its spinners and button.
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
import java.util.GregorianCalendar;

import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.Trips;
import jalrevik.com.cabtracker.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ViewMonthlyReportsTest {

    @Test
    public void searchShowsTheChosenMonthsTotals() {
        Calendar today = Calendar.getInstance();
        CabDatabase db = Trips.open();
        // Both trips are summed column by column: distance (260-200)+(300-260)=100, litres 4+1=5,
        // diesel 400+100=500, cash 150+50=200, online 75.5+0=75.50 and other 20+5.25=25.25.
        Trips.add(db, today, 1, "A", "B", 200, 260, 4, 400, 150, 75.5, 20);
        Trips.add(db, today, 1, "B", "C", 260, 300, 1, 100, 50, 0, 5.25);
        ViewMonthlyReports activity = Robolectric.buildActivity(ViewMonthlyReports.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(ViewIds.reportLayout).getVisibility());

        ((Spinner) activity.findViewById(ViewIds.monthSpinner)).setSelection(today.get(Calendar.MONTH));
        // The month spinner is set from Calendar.MONTH, so its position 0 is January.
        activity.findViewById(ViewIds.searchButton).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.reportLayout).getVisibility());
        assertEquals("100.00", text(activity, ViewIds.totalDistanceText));
        assertEquals("5.00", text(activity, ViewIds.totalDieselLitresText));
        assertEquals("500.00", text(activity, ViewIds.totalDieselExpenseText));
        assertEquals("200.00", text(activity, ViewIds.totalCashPaymentText));
        assertEquals("75.50", text(activity, ViewIds.totalOnlinePaymentText));
        assertEquals("25.25", text(activity, ViewIds.totalOtherExpenseText));
    }

    @Test
    public void aMonthRunsFromItsFirstToItsLastDay() {
        // February of last year: its first and last (28th or 29th) days are in, the days either side out
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // getActualMaximum gives 28 or 29 depending on whether last year was a leap year, so the
        // last February day is found without a fixed number.
        int last = new GregorianCalendar(year, Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        CabDatabase db = Trips.open();
        // Cash amounts 1, 2, 4 and 8 are distinct powers of two, so the total shows exactly which
        // trips were counted: February should give 2+4=6, and a wrong boundary would add 1 or 8.
        Trips.add(db, new GregorianCalendar(year, Calendar.JANUARY, 31), 1, "A", "B", 0, 0, 0, 0, 1, 0, 0);
        Trips.add(db, new GregorianCalendar(year, Calendar.FEBRUARY, 1), 1, "A", "B", 0, 0, 0, 0, 2, 0, 0);
        Trips.add(db, new GregorianCalendar(year, Calendar.FEBRUARY, last), 1, "A", "B", 0, 0, 0, 0, 4, 0, 0);
        Trips.add(db, new GregorianCalendar(year, Calendar.MARCH, 1), 1, "A", "B", 0, 0, 0, 0, 8, 0, 0);
        ViewMonthlyReports activity = Robolectric.buildActivity(ViewMonthlyReports.class).setup().get();
        ((Spinner) activity.findViewById(ViewIds.yearSpinner)).setSelection(1);
        ((Spinner) activity.findViewById(ViewIds.monthSpinner)).setSelection(Calendar.FEBRUARY);
        activity.findViewById(ViewIds.searchButton).performClick();

        assertEquals("6.00", text(activity, ViewIds.totalCashPaymentText));
    }

    /**
     * Reads a result field's text as a plain string for comparison.
     */
    private static String text(ViewMonthlyReports activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
