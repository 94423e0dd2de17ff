/*
 * Shows the newest saved trips in a list and leads to every other screen. onCreate applies
 * AppSetup's theme and date format, builds the layout, the ad and the add button, and opens the
 * what's-new screen when AppSetup reports a changed version. Each onResume does one of two things.
 * If the shared update flag is set, it rebuilds the whole activity. Otherwise it rereads the
 * latest expenses from CabDatabase into a fresh adapter. The add button passes its own centre to
 * the add form, and each menu item starts its own screen.
 */
package jalrevik.com.cabtracker

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import jalrevik.com.cabtracker.needHelp.NeedHelpActivity
import jalrevik.com.cabtracker.needHelp.WhatsNewActivity
import jalrevik.com.cabtracker.reports.ViewDailyReports
import jalrevik.com.cabtracker.reports.ViewIndividualReports
import jalrevik.com.cabtracker.reports.ViewMonthlyReports
import jalrevik.com.cabtracker.reports.ViewVehicleReports
import jalrevik.com.cabtracker.reports.ViewWeeklyReports
import jalrevik.com.cabtracker.search.SearchActivity
import jalrevik.com.cabtracker.settings.SettingsActivity
import jalrevik.com.cabtracker.settings2.AppSetup
import jalrevik.com.cabtracker.vehicle.VehicleListActivity

/**
 * The main screen: the newest expenses, the add button and a menu to every other screen.
 */
class ExpenseList : BaseActivity() {

    /**
     * Reused across resumes: loadExpenses clears it before refilling, so coming back from the add
     * or edit form never shows a row twice.
     */
    private val expenses = ArrayList<Expense>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appSetup = AppSetup()
        // These calls run before setContentView, so whatever they set is already in place when the
        // layout is inflated.
        appSetup.applyTheme(this)
        appSetup.applyDateFormat(this)
        setContentView(R.layout.expense_layout)
        findViewById<FrameLayout>(ViewIds.adViewContainer).addView(appSetup.createAdView(this))
        findViewById<FloatingActionButton>(ViewIds.addExpenseFab).setOnClickListener { view -> openAddExpense(view) }
        val recyclerView = findViewById<RecyclerView>(ViewIds.expenseRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        if (appSetup.isVersionChanged(this)) {
            startActivity(Intent(this, WhatsNewActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // A theme change in the settings marks the list for a rebuild with the new theme.
        if (update) {
            // Cleared before recreate; otherwise the new instance would find the flag still set on
            // its own first resume and rebuild again without end.
            update = false
            recreate()
            // Returning skips the load here; the recreated instance loads the list on its own
            // resume.
            return
        }
        // Runs on every resume, not only in onCreate, so trips saved, edited or deleted on another
        // screen appear when the user comes back.
        loadExpenses()
    }

    private fun loadExpenses() {
        val database = CabDatabase(this).open()
        // The loop reads from the cursor's current row until it passes the last one, so an empty
        // result adds nothing and leaves the list empty.
        val cursor = database.getLatestExpenses()!!
        expenses.clear()
        while (!cursor.isAfterLast) {
            // Each column is looked up by name, and getColumnIndexOrThrow throws if the query
            // lacks any of these fifteen columns.
            expenses.add(Expense(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("starting_reading")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("end_reading")),
                cursor.getString(cursor.getColumnIndexOrThrow("source")),
                cursor.getString(cursor.getColumnIndexOrThrow("destination")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("diesel_litres")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("diesel_expense")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("cash_payment")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("online_payment")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("other_expense")),
                cursor.getString(cursor.getColumnIndexOrThrow("date")),
                cursor.getString(cursor.getColumnIndexOrThrow("vehicle_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("notes")),
                cursor.getString(cursor.getColumnIndexOrThrow("starred")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("cost_per_km"))))
            cursor.moveToNext()
        }
        // The rows have already been copied into Expense objects, so the cursor and database can
        // be closed before the adapter uses them.
        cursor.close()
        database.close()
        // A new adapter is set on each load instead of notifying the old one, and it shows the
        // copied rows.
        findViewById<RecyclerView>(ViewIds.expenseRecyclerView).adapter = ExpenseListAdapter(expenses)
        // The empty-list text is the opposite of the rows: it is shown only when no expense was
        // read.
        findViewById<TextView>(ViewIds.emptyListText).visibility = if (expenses.isEmpty()) View.VISIBLE else View.GONE
    }

    // The add form grows from the centre of the button.
    private fun openAddExpense(view: View) {
        val intent = Intent(this, AddExpenseActivity::class.java)
        // Width over two is integer division, and view.x is relative to the parent. For example, a
        // button at x 900.0 that is 56 wide sends 928.
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", (view.x + view.width / 2).toInt())
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", (view.y + view.height / 2).toInt())
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.expense_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each known item maps to a screen class. Any other id goes to the superclass, and its
        // answer is returned as it is.
        val screen = when (item.itemId) {
            R.id.menu_vehicles -> VehicleListActivity::class.java
            R.id.menu_daily_report -> ViewDailyReports::class.java
            R.id.menu_weekly_report -> ViewWeeklyReports::class.java
            R.id.menu_monthly_report -> ViewMonthlyReports::class.java
            R.id.menu_individual_report -> ViewIndividualReports::class.java
            R.id.menu_vehicle_reports -> ViewVehicleReports::class.java
            R.id.menu_search -> SearchActivity::class.java
            R.id.menu_settings -> SettingsActivity::class.java
            R.id.menu_help -> NeedHelpActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        // Returning true tells the framework that the selection was handled.
        return true
    }

    /**
     * update lives in the companion, so it is one flag for the whole process and can be set
     * without a reference to the running list.
     */
    companion object {
        /** Set when the theme changes, so the list rebuilds itself on its next resume. */
        var update = false
    }
}
