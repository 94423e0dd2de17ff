/*
 * Stores cab trip expenses and vehicles in SQLite and runs every read, write and total against one
 * writable connection that open() obtains from DatabaseHelper and close() releases through the
 * same helper. Expense rows live in cabExpense, keyed by _id and filtered by an integer
 * column_date. Vehicles live in vehicle_table, keyed by vehicle_id. Methods that return a Cursor
 * leave it on the first row and the caller must close it. The totals and lookups close their own
 * cursors and return plain values, keeping the last result in a field.
 */
package jalrevik.com.cabtracker

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.sql.Date
import java.util.Locale

class CabDatabase(private val context: Context) {

    /**
     * Stays null until open() runs, and every data method dereferences it with !!, so calling any
     * of them first throws a NullPointerException.
     */
    private var database: SQLiteDatabase? = null
    /**
     * close() goes through this helper, so calling close() before open() also throws.
     */
    private var dbHelper: DatabaseHelper? = null
    /**
     * Only a successful getVehicleIdByNumber writes this; a miss returns -1 and leaves the field
     * unchanged.
     */
    private var vehicleId: Int = 0
    private var vehicleNumber: String? = null
    /**
     * getVehicleType returns this field even when no row matches, so an unknown id yields the
     * previously found type, or 0 before any match.
     */
    private var vehicleType = 0
    /**
     * sum() without GROUP BY always yields exactly one row, so moveToFirst succeeds and this and
     * the other totals are overwritten on every call.
     */
    private var cashPaymentTotal: Double = 0.0
    private var dieselExpenseTotal: Double = 0.0
    private var dieselLitresTotal: Double = 0.0
    private var onlinePaymentTotal: Double = 0.0
    private var otherExpenseTotal: Double = 0.0
    private var distanceTotal: Double = 0.0


    fun close() {
        dbHelper!!.close()
    }

    /**
     * BETWEEN is inclusive at both ends and compares column_date as an integer, so the range
     * covers every day from starting_date through ending_date.
     */
    fun queryExpensesBetween(starting_date: Int, ending_date: Int): Cursor? {
        val cursor = database!!
            .rawQuery(
                "SELECT * From cabExpense where column_date between " +
                        starting_date + " and " + ending_date, arrayOf<String>()
            )

        // On an empty result moveToFirst returns false, and the cursor is still returned, holding
        // no row.
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteExpense(id: Long) {
        // Removes at most one row, because _id identifies a single expense.
        database!!.delete(
            "cabExpense",
            "_id=" + id,
            null
        )

    }

    /**
     * Removes only the vehicle row; cabExpense rows that still carry this vehicle_id are not
     * touched here.
     */
    fun deleteVehicle(id: Long) {
        database!!.delete(
            "vehicle_table",
            "vehicle_id=" + id,
            null
        )
    }


    /**
     * Returns the 31 rows with the highest column_date, newest first, including _id and starred,
     * which getAllExpenses leaves out.
     */
    fun getLatestExpenses(): Cursor? {
        val cursor = database!!.query(
            "cabExpense",
            arrayOf(
                "_id",
                "starting_reading",
                "end_reading",
                "source",
                "destination",
                "diesel_litres",
                "diesel_expense",
                "cash_payment",
                "online_payment",
                "other_expense",
                "date",
                "vehicle_id",
                "notes",
                "starred",
                "cost_per_km"
            ),
            null, null, null, null, "column_date DESC", "31"
        )

        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Returns every expense row, newest first, without _id or starred.
     */
    fun getAllExpenses(): Cursor? {
        val cursor = database!!.query(
            "cabExpense",
            arrayOf(
                "date",
                "starting_reading",
                "end_reading",
                "source",
                "destination",
                "diesel_litres",
                "diesel_expense",
                "cash_payment",
                "online_payment",
                "other_expense",
                "vehicle_id",
                "notes",
                "cost_per_km"
            ),
            null, null, null, null, "column_date DESC"
        )


        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Aliasing vehicle_id to _id gives the cursor the column name that Android's CursorAdapter
     * requires.
     */
    fun getVehicles(): Cursor? {
        val cursor = database!!.rawQuery(
            "select vehicle_id as _id,vehicle_number,vehicle_type from vehicle_table",
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Gives one vehicle's rows with no ORDER BY, so SQLite decides their order.
     */
    fun getExpensesByVehicle(vehicle_id: Int): Cursor? {
        val cursor = database!!.rawQuery(
            "select _id, starting_reading, end_reading,source,destination,diesel_litres, diesel_expense, cash_payment, online_payment, other_expense, date ,vehicle_id,notes,starred,cost_per_km from cabExpense where " +
                    "vehicle_id" + "=" + "'" + vehicle_id + "'",
            arrayOf()
        )
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Uses >= and <=, which selects the same inclusive range as the BETWEEN used by the other
     * totals.
     */
    fun getTotalCashPayment(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(cash_payment) From cabExpense where column_date >= " +
                    starting_date + " and column_date <= " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            cashPaymentTotal = cursor.getDouble(0)
        }
        cursor.close()

        // Formatting to two decimals and parsing back rounds the sum, for example 1234.567 becomes
        // "1234.57" and then 1234.57. Locale.US keeps the decimal point a dot, so valueOf can
        // parse the text in any device locale.
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", cashPaymentTotal))
    }

    /**
     * Same inclusive range and two-decimal rounding as getTotalCashPayment, applied to
     * diesel_expense.
     */
    fun getTotalDieselExpense(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(diesel_expense) From cabExpense where column_date between " +
                    starting_date + " and " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            dieselExpenseTotal = cursor.getDouble(0)
        }
        cursor.close()
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", dieselExpenseTotal))
    }

    /**
     * Does no database work. It parses both strings, so non-numeric text throws
     * NumberFormatException. For example "1200" and "1350.5" give 150.5, and a lower end reading
     * gives a negative value.
     */
    fun getDistance(starting_reading: String, end_reading: String): Double {
        val distanceKm =
            end_reading.toDouble() - starting_reading.toDouble()
        return distanceKm
    }

    fun getTotalDieselLitres(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(diesel_litres) From cabExpense where column_date between " +
                    starting_date + " and " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            dieselLitresTotal = cursor.getDouble(0)
        }
        cursor.close()
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", dieselLitresTotal))
    }

    /**
     * Returns -1 when no vehicle has that number. Kotlin's toString on a null argument gives the
     * text "null", which is then looked up literally.
     */
    fun getVehicleIdByNumber(vehicleNum: String?): Int {
        val cursor = database!!.rawQuery(
            "select vehicle_id from vehicle_table where vehicle_number=?",
            arrayOf(vehicleNum.toString())
        )

        if (cursor.moveToFirst()) {
            vehicleId = cursor.getInt(0)
            cursor.close()
            return vehicleId
        }
        cursor.close()
        return -1
    }

    /**
     * Returns null when no vehicle has that id.
     */
    fun getVehicleNumber(vehicleId: String?): String? {
        val cursor = database!!.rawQuery(
            "select vehicle_number from vehicle_table where vehicle_id=?",
            arrayOf(vehicleId.toString())
        )

        if (cursor.moveToFirst()) {
            vehicleNumber = cursor.getString(0)
            cursor.close()
            return vehicleNumber
        }
        cursor.close()
        return null
    }

    fun getVehicleType(vehicleId: String?): Int {
        val cursor = database!!.rawQuery(
            "select vehicle_type from vehicle_table where vehicle_id=?",
            arrayOf(vehicleId.toString())
        )

        if (cursor.moveToFirst()) {
            vehicleType = cursor.getInt(0)
        }
        cursor.close()
        return vehicleType
    }

    /**
     * On an empty table the failed moveToFirst leaves the cursor after the last row, so the loop
     * is skipped and an empty array is returned.
     */
    fun getVehicleNumbers(): Array<String> {
        val cursor = database!!
            .rawQuery("select vehicle_number from vehicle_table", null)
        cursor.moveToFirst()

        val vehicleNumbers = ArrayList<String>()

        while (!cursor.isAfterLast) {
            vehicleNumbers.add(
                cursor.getString(
                    cursor.getColumnIndex("vehicle_number")
                )
            )
            cursor.moveToNext()
        }

        cursor.close()
        return vehicleNumbers.toTypedArray<String>()
    }

    /**
     * The difference of the two sums equals the sum of per-row distances. For example, rows
     * 100→150 and 200→260 give 410 − 300 = 110, which is 50 + 60.
     */
    fun getTotalDistance(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(end_reading)-sum(starting_reading) From cabExpense where " +
                    " column_date between " + starting_date + " and " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            distanceTotal = cursor.getDouble(0)
        }
        cursor.close()
        // This refreshes the dieselLitresTotal field as a side effect; its return value is not
        // used here.
        getTotalDieselLitres(starting_date, ending_date)
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", distanceTotal))
    }

    /**
     * columnDate is stored as the caller passes it and is not derived from date, unlike in
     * updateExpense. The range queries only see this row in the right place if the two match.
     */
    fun insertExpense(
        startingReading: Double,
        endReading: Double,
        source: String?,
        destination: String?,
        dieselLitres: Double,
        dieselExpense: Double,
        cashPayment: Double,
        onlinePayment: Double,
        otherExpense: Double,
        date: String?,
        columnDate: Int,
        vehicleId: Int,
        costPerKm: Double,
        notes: String?
    ) {
        val values = ContentValues()
        values.put("starting_reading", startingReading)
        values.put("end_reading", endReading)
        values.put("source", source)
        values.put("destination", destination)
        values.put("diesel_litres", dieselLitres)
        values.put("diesel_expense", dieselExpense)
        values.put("cash_payment", cashPayment)
        values.put("online_payment", onlinePayment)
        values.put("other_expense", otherExpense)
        values.put("date", date)
        values.put("column_date", columnDate)
        values.put("vehicle_id", vehicleId)
        values.put("cost_per_km", costPerKm)
        values.put("notes", notes)
        database!!.insert("cabExpense", null, values)
    }

    fun insertVehicle(vehicleNumber: String?, vehicleType: Int) {
        val values = ContentValues()
        values.put("vehicle_number", vehicleNumber)
        values.put("vehicle_type", vehicleType)
        database!!.insert("vehicle_table", null, values)
    }

    /**
     * Same inclusive range and rounding as the other totals, applied to online_payment.
     */
    fun getTotalOnlinePayment(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(online_payment) From cabExpense where column_date between " +
                    starting_date + " and " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            onlinePaymentTotal = cursor.getDouble(0)
        }
        cursor.close()
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", onlinePaymentTotal))
    }

    fun open(): CabDatabase {
        // A connection this instance opened before is closed, not left behind.
        dbHelper?.close()
        dbHelper = DatabaseHelper(context)
        // Every later method reuses this one handle until open() is called again or close() runs.
        database = dbHelper!!.writableDatabase
        // Returning this lets a caller chain the call, as in CabDatabase(context).open().
        return this
    }


    /**
     * Same inclusive range and rounding as the other totals, applied to other_expense.
     */
    fun getTotalOtherExpense(starting_date: Int, ending_date: Int): Double {
        val cursor = database!!.rawQuery(
            "SELECT sum(other_expense) From cabExpense where " +
                    " column_date between " + starting_date + " and " + ending_date, arrayOf<String>()
        )

        if (cursor.moveToFirst()) {
            otherExpenseTotal = cursor.getDouble(0)
        }
        cursor.close()
        return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", otherExpenseTotal))
    }

    //searching for any typed keyword and return ArrayList of matching expenses
    fun searchExpenses(query: String): ArrayList<Any> {
        val searchExpenseList = ArrayList<Any>()
        val cursor = database!!.rawQuery(
            "select  * from cabExpense where source like ? or destination like ? order by column_date desc",
            arrayOf("%$query%", "%$query%")
        )
        cursor.moveToFirst()
        if (cursor.count > 0) {
            // Stepping back to before the first row lets the while(moveToNext) loop visit the
            // first row too. Only source, destination, id and date are filled on each Expense.
            cursor.move(-1)
            while (cursor.moveToNext()) {
                val expenseInDb = Expense()
                expenseInDb.source =
                    cursor.getString(cursor.getColumnIndex("source"))
                expenseInDb.destination =
                    cursor.getString(cursor.getColumnIndex("destination"))
                expenseInDb.id =
                    cursor.getString(cursor.getColumnIndex("_id"))
                expenseInDb.date =
                    cursor.getString(cursor.getColumnIndex("date"))
                searchExpenseList.add(expenseInDb)
            }
        }

        cursor.close()
        return searchExpenseList
    }

    /**
     * Returns the number of rows changed, which is 1 for an existing id and 0 when no row has it.
     */
    fun updateExpense(
        id: Long,
        mdate: String?,
        startingReading: Double,
        endReading: Double,
        source: String?,
        destination: String?,
        dieselLitres: Double,
        dieselExpense: Double,
        cashPayment: Double,
        onlinePayment: Double,
        otherExpense: Double,
        vehicleId: Int,
        costPerKm: Double,
        notes: String?
    ): Int {
        val values = ContentValues()
        values.put("date", mdate)
        // Date.valueOf accepts yyyy-m-d and throws IllegalArgumentException on any other form. Its
        // toString pads month and day to two digits, so removing the dashes always gives the
        // eight-digit integer yyyymmdd, whose numeric order matches calendar order.
        val columnDate =
            Regex("-").replace(
                Date.valueOf(mdate).toString(),
                ""
            )
                .toInt()
        values.put("column_date", columnDate)
        values.put("starting_reading", startingReading)
        values.put("end_reading", endReading)
        values.put("source", source)
        values.put("destination", destination)
        values.put("diesel_litres", dieselLitres)
        values.put("diesel_expense", dieselExpense)
        values.put("cash_payment", cashPayment)
        values.put("online_payment", onlinePayment)
        values.put("other_expense", otherExpense)
        values.put("vehicle_id", vehicleId)
        values.put("cost_per_km", costPerKm)
        values.put("notes", notes)
        return database!!.update(
            "cabExpense", values,
            "_id = " + id, null
        )
    }

    /**
     * Returns how many vehicle rows were changed, 0 when the id is absent.
     */
    fun updateVehicle(id: Long, vehicleNumber: String?, vehicleType: Int): Int {
        val values = ContentValues()
        values.put("vehicle_number", vehicleNumber)
        values.put("vehicle_type", vehicleType)
        return database!!.update(
            "vehicle_table",
            values, "vehicle_id = " + id, null
        )
    }
}
