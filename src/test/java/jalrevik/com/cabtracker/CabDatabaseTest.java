/*
 * Checks CabDatabase's range queries and totals on five trips around March 2024. Day bounds are
 * inclusive yyyyMMdd numbers. The trips on 29 February and 1 April fall outside the range, while
 * the three March trips count. A range that falls between trips returns no rows and zero totals.
 */
package jalrevik.com.cabtracker;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CabDatabaseTest {

    @Test
    public void totalsCoverBothEndsOfTheRangeRoundedToTwoDecimals() {
        CabDatabase db = Trips.open();
        add(db, 2, 29, 1000);
        add(db, 3, 1, 1);
        add(db, 3, 15, 2);
        add(db, 3, 31, 3);
        add(db, 4, 1, 1000);

        Cursor rows = db.queryExpensesBetween(20240301, 20240331);
        assertEquals(3, rows.getCount());
        // The cursor comes back already on its first row, which holds the earliest day.
        assertEquals("2024-03-01", rows.getString(rows.getColumnIndex("date")));
        // end readings 1.257 + 2.257 + 3.257 less start readings 0 + 0 + 0
        assertEquals(6.77, db.getTotalDistance(20240301, 20240331), 0);
        // Each total is rounded to two decimals. Litres 1.011 + 2.011 + 3.011 = 6.033 gives 6.03,
        // while cash totals 6.069 and gives 6.07, so this is rounding, not truncation.
        assertEquals(6.03, db.getTotalDieselLitres(20240301, 20240331), 0);
        assertEquals(6.05, db.getTotalDieselExpense(20240301, 20240331), 0);
        assertEquals(6.07, db.getTotalCashPayment(20240301, 20240331), 0);
        assertEquals(6.09, db.getTotalOnlinePayment(20240301, 20240331), 0);
        assertEquals(6.11, db.getTotalOtherExpense(20240301, 20240331), 0);

        // 2 to 14 March lies strictly between the trips on the 1st and the 15th.
        assertEquals(0, db.queryExpensesBetween(20240302, 20240314).getCount());
        assertEquals(0.0, db.getTotalDistance(20240302, 20240314), 0);
        assertEquals(0.0, db.getTotalCashPayment(20240302, 20240314), 0);
        assertEquals(0.0, db.getTotalOtherExpense(20240302, 20240314), 0);
    }

    /** One trip in 2024 whose every amount is base plus a column's own fraction. */
    private static void add(CabDatabase db, int month, int day, double base) {
        // The start reading is 0, so each trip's distance is its end reading. Each column gets its
        // own fraction, so a total read from the wrong column would be off in the hundredths.
        Trips.add(db, new GregorianCalendar(2024, month - 1, day), 1, "A", "B", 0, base + 0.257,
                base + 0.011, base + 0.017, base + 0.023, base + 0.029, base + 0.036);
    }
}
