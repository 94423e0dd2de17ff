/*
 * Tests how DatabaseHelper brings CAB_EXPENSE.DB to version 3. installOld writes a version 1 or 2
 * file by hand with one trip. Opening through Trips.open then has to upgrade it, and
 * assertVersion3 checks the resulting version, expense columns and tables. The trip's totals, and
 * for version 2 its source, must survive, and a vehicle must insert and read back. A failed
 * upgrade must throw and leave the version 2 file as it was.
 */
package jalrevik.com.cabtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The expected column order of cabExpense at version 3. Whole lists are compared, so an extra,
     * missing or moved column fails the check.
     */
    private static final String[] V3_COLUMNS = {"_id", "starting_reading", "diesel_expense", "source", "destination",
            "diesel_litres", "other_expense", "cash_payment", "online_payment", "end_reading", "date", "column_date",
            "vehicle_id", "cost_per_km", "notes", "starred"};

    @Test
    public void freshInstallIsVersion3WithBothTables() {
        CabDatabase db = Trips.open();
        db.insertVehicle("KA-01-1234", 4);
        // Checked after an insert, so the vehicle table is written to, not just created.
        assertVersion3();
        assertArrayEquals(new String[]{"KA-01-1234"}, db.getVehicleNumbers());
    }

    @Test
    public void upgradeFromVersion1KeepsTheTrips() {
        installOld(1);
        CabDatabase db = Trips.open();
        assertVersion3();
        // The old trip stored 125 cash and readings of 100 to 140, so totals of 125 and 40 show
        // that both the amounts and the readings were carried over.
        assertEquals(125.0, db.getTotalCashPayment(20200105, 20200105), 0);
        assertEquals(40.0, db.getTotalDistance(20200101, 20200131), 0);
        db.insertVehicle("KA-01-1234", 4);
        assertArrayEquals(new String[]{"KA-01-1234"}, db.getVehicleNumbers());
    }

    @Test
    public void upgradeFromVersion2KeepsTheTripsAndTheirPlaces() {
        installOld(2);
        CabDatabase db = Trips.open();
        assertVersion3();
        assertEquals(125.0, db.getTotalCashPayment(20200105, 20200105), 0);
        // Version 2 stored a source of Airport, so one search hit shows the places were carried
        // over.
        assertEquals(1, db.searchExpenses("Airport").size());
        db.insertVehicle("KA-01-1234", 4);
        assertArrayEquals(new String[]{"KA-01-1234"}, db.getVehicleNumbers());
    }

    @Test
    public void failedUpgradeKeepsTheOldVersionAndItsTrips() {
        installOld(2);
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("CAB_EXPENSE.DB").getPath(), null, 0);
        // A table of this name already being present makes the upgrade fail, and the test expects
        // Trips.open to throw SQLiteException.
        old.execSQL("create table temporar(x)");
        old.close();
        assertThrows(SQLiteException.class, Trips::open);

        old = SQLiteDatabase.openDatabase(context.getDatabasePath("CAB_EXPENSE.DB").getPath(), null, 0);
        // The file is still version 2 with its trip, so whatever the upgrade changed before
        // failing was rolled back.
        assertEquals(2, old.getVersion());
        Cursor trips = old.rawQuery("select source from cabExpense", null);
        assertTrue(trips.moveToFirst());
        assertEquals("Airport", trips.getString(0));
        trips.close();
        old.close();
    }

    /** Writes CAB_EXPENSE.DB as an older app version left it: one trip on 2020-01-05. */
    private static void installOld(int version) {
        Context context = RuntimeEnvironment.getApplication();
        // On a fresh install the databases directory may not exist yet, and openOrCreateDatabase
        // cannot create a file in a missing directory.
        context.getDatabasePath("CAB_EXPENSE.DB").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("CAB_EXPENSE.DB"), null);
        // Version 1 lacks source and destination; version 2 has them right after diesel_expense.
        old.execSQL("create table cabExpense(_id integer primary key autoincrement,starting_reading DOUBLE,"
                + "diesel_expense DOUBLE," + (version == 2 ? "source string,destination string," : "")
                + "diesel_litres DOUBLE,other_expense DOUBLE,cash_payment DOUBLE,online_payment DOUBLE,"
                + "end_reading DOUBLE,date TEXT,column_date integer)");
        old.execSQL("insert into cabExpense(starting_reading,end_reading,cash_payment,date,column_date)"
                + " values (100,140,125,'2020-01-05',20200105)");
        if (version == 2) {
            old.execSQL("update cabExpense set source='Airport', destination='Mall'");
        }
        // The open helper compares the user_version set here with its own version to decide
        // whether to upgrade.
        old.setVersion(version);
        old.close();
    }

    /** Version 3 with the v3 expense columns and the vehicle table, and no leftover copy. */
    private static void assertVersion3() {
        // Opening through a new helper runs any pending create or upgrade before the checks.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(3, db.getVersion());
        Cursor expenses = db.rawQuery("select * from cabExpense", null);
        assertEquals(Arrays.asList(V3_COLUMNS), Arrays.asList(expenses.getColumnNames()));
        // Counts the tables named vehicle_table or temporar; exactly one of them must exist.
        Cursor tables = db.rawQuery("select name from sqlite_master where name in ('vehicle_table','temporar')", null);
        assertEquals(1, tables.getCount());
        expenses.close();
        tables.close();
    }
}
