/*
 * Creates and migrates the SQLite file that holds cab trip expenses and vehicles, at schema
 * version 3. On a fresh install onCreate builds both tables. On an older file, SQLiteOpenHelper
 * calls onUpgrade with the stored version, which rebuilds vehicle_table and moves cabExpense rows
 * into the current layout through a table named temporar. A file with a higher version reaches
 * onDowngrade, which shows a toast through the context kept from the constructor before the
 * default handling runs.
 */
package jalrevik.com.cabtracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so onDowngrade has something to show its toast on.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // Version 3 is the schema the create statements below describe; a file opened with a lower
        // stored version goes to onUpgrade, a higher one to onDowngrade.
        super(context, "CAB_EXPENSE.DB", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // cabExpense is created before vehicle_table. SQLite does not check a foreign key's parent
        // table when the child is created, so this order is accepted.
        sQLiteDatabase.execSQL("create table cabExpense(_id integer primary key autoincrement,starting_reading DOUBLE,diesel_expense DOUBLE,source STRING,destination STRING,diesel_litres DOUBLE,other_expense DOUBLE,cash_payment DOUBLE,online_payment DOUBLE,end_reading DOUBLE,date TEXT,column_date integer,vehicle_id INTEGER,cost_per_km DOUBLE,notes STRING,starred TEXT, FOREIGN KEY (vehicle_id) REFERENCES vehicle_table(vehicle_id))");
        sQLiteDatabase.execSQL("create table vehicle_table(vehicle_id integer primary key autoincrement,vehicle_number string, vehicle_type int)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // The message is shown before the default downgrade handling runs.
        Toast.makeText(this.context, "This version of the application does not accept this data. Please update the app to a newer version.", Toast.LENGTH_LONG).show();
        // The default refuses the downgrade, so the newer schema keeps its version.
        super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // The expense table is rebuilt through the "temporar" copy so it gets the new columns and foreign key.
        switch (oldVersion) {
            case 1:
                try {
                    // The two columns are added before the rename so the copy into the rebuilt
                    // table can select source and destination from temporar; a version 1 table
                    // without them would make that select fail.
                    sQLiteDatabase.execSQL("alter table cabExpense add  source string");
                    sQLiteDatabase.execSQL("alter table cabExpense add  destination string");
                    // Dropping and recreating vehicle_table leaves it empty, and it exists before
                    // the new cabExpense refers to it.
                    sQLiteDatabase.execSQL("drop table if exists vehicle_table");
                    sQLiteDatabase.execSQL("create table if not exists vehicle_table(vehicle_id integer primary key autoincrement,vehicle_number string, vehicle_type int)");
                    sQLiteDatabase.execSQL("alter table cabExpense rename to temporar");
                    sQLiteDatabase.execSQL("create table cabExpense(_id integer primary key autoincrement,starting_reading DOUBLE,diesel_expense DOUBLE,source STRING,destination STRING,diesel_litres DOUBLE,other_expense DOUBLE,cash_payment DOUBLE,online_payment DOUBLE,end_reading DOUBLE,date TEXT,column_date integer,vehicle_id INTEGER,cost_per_km DOUBLE,notes STRING,starred TEXT, FOREIGN KEY (vehicle_id) REFERENCES vehicle_table(vehicle_id))");
                    // Only these 11 columns are copied, so every row gets a fresh autoincrement
                    // _id in copy order, and vehicle_id, cost_per_km, notes and starred start
                    // null.
                    sQLiteDatabase.execSQL("insert into cabExpense(starting_reading,diesel_expense,source,destination,diesel_litres,other_expense,cash_payment,online_payment,end_reading,date,column_date) select starting_reading,diesel_expense,source,destination,diesel_litres,other_expense,cash_payment,online_payment,end_reading,date,column_date from temporar");
                    sQLiteDatabase.execSQL("drop table if exists temporar");
                } catch (Exception e) {
                    // Rethrown so the upgrade's transaction rolls back and the old version stays.
                    throw e;
                }
                // The first try block ends without a break, so an upgrade from version 1 runs this
                // block too. The table just rebuilt is renamed to temporar and rebuilt again, and
                // the copy after the switch moves its rows once more.
                try {
                    sQLiteDatabase.execSQL("drop table if exists vehicle_table");
                    sQLiteDatabase.execSQL("create table if not exists vehicle_table(vehicle_id integer primary key autoincrement,vehicle_number string, vehicle_type int)");
                    sQLiteDatabase.execSQL("alter table cabExpense rename to temporar");
                    sQLiteDatabase.execSQL("create table cabExpense(_id integer primary key autoincrement,starting_reading DOUBLE,diesel_expense DOUBLE,source STRING,destination STRING,diesel_litres DOUBLE,other_expense DOUBLE,cash_payment DOUBLE,online_payment DOUBLE,end_reading DOUBLE,date TEXT,column_date integer,vehicle_id INTEGER,cost_per_km DOUBLE,notes STRING,starred TEXT, FOREIGN KEY (vehicle_id) REFERENCES vehicle_table(vehicle_id))");
                } catch (Exception e) {
                    throw e;
                }
                break;
            // From version 2 only the rebuild runs here; the row copy and the drop of temporar
            // come after the switch.
            case 2:
                try {
                    sQLiteDatabase.execSQL("drop table if exists vehicle_table");
                    sQLiteDatabase.execSQL("create table if not exists vehicle_table(vehicle_id integer primary key autoincrement,vehicle_number string, vehicle_type int)");
                    sQLiteDatabase.execSQL("alter table cabExpense rename to temporar");
                    sQLiteDatabase.execSQL("create table cabExpense(_id integer primary key autoincrement,starting_reading DOUBLE,diesel_expense DOUBLE,source STRING,destination STRING,diesel_litres DOUBLE,other_expense DOUBLE,cash_payment DOUBLE,online_payment DOUBLE,end_reading DOUBLE,date TEXT,column_date integer,vehicle_id INTEGER,cost_per_km DOUBLE,notes STRING,starred TEXT, FOREIGN KEY (vehicle_id) REFERENCES vehicle_table(vehicle_id))");
                } catch (Exception e) {
                    throw e;
                }
                break;
            // Any other old version returns before the shared copy step, because no temporar table
            // was made.
            default:
                return;
        }
        // Shared last step for versions 1 and 2: rows come back from temporar into the rebuilt
        // cabExpense, then temporar is dropped. It relies on both cases leaving a temporar table
        // and a fresh cabExpense in place.
        try {
            sQLiteDatabase.execSQL("insert into cabExpense(starting_reading,diesel_expense,source,destination,diesel_litres,other_expense,cash_payment,online_payment,end_reading,date,column_date) select starting_reading,diesel_expense,source,destination,diesel_litres,other_expense,cash_payment,online_payment,end_reading,date,column_date from temporar");
            sQLiteDatabase.execSQL("drop table if exists temporar");
        } catch (Exception e) {
            throw e;
        }
    }
}
