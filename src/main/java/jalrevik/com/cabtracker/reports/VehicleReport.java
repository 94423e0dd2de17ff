/*
 * Shows a read-only list of the expenses for one vehicle. The vehicle id arrives as the string
 * extra id and is parsed to an int for getExpensesByVehicle. Each cursor row is copied into an
 * Expense in expenseList, after which the cursor and database are closed, all within onCreate.
 * ExpenseListAdapter then drives the RecyclerView. The add button and header text are hidden, and
 * the empty-list text is shown only when the adapter has no items.
 */
package jalrevik.com.cabtracker.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.Expense;
import jalrevik.com.cabtracker.ExpenseListAdapter;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class VehicleReport extends BaseActivity {
    private ExpenseListAdapter adapter;
    /**
     * Filled once in onCreate and handed to ExpenseListAdapter; it is cleared before filling.
     */
    private final List<Expense> expenseList = new ArrayList<>();
    /**
     * Open only during onCreate; it is closed as soon as the rows have been copied into
     * expenseList.
     */
    private CabDatabase mDatabaseHelper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new AppSetup().applyTheme(this);
        setContentView(R.layout.expense_layout);
        ((FloatingActionButton) findViewById(ViewIds.addExpenseFab)).setVisibility(View.GONE);
        AdView createAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adViewContainer)).addView(createAdView);
        String stringExtra = getIntent().getStringExtra("id");
        // A missing id extra throws here, before any database work.
        Intrinsics.checkNotNull(stringExtra);
        Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(\"id\")!!");
        this.mDatabaseHelper = new CabDatabase(this);
        this.mDatabaseHelper.open();
        // The id must be a decimal integer string: "12" becomes 12, while a non-numeric value
        // makes parseInt throw NumberFormatException.
        Cursor expensesByVehicle = this.mDatabaseHelper.getExpensesByVehicle(Integer.parseInt(stringExtra));
        this.expenseList.clear();
        Intrinsics.checkNotNull(expensesByVehicle);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and the list stays empty.
        expensesByVehicle.moveToFirst();
        while (!expensesByVehicle.isAfterLast()) {
            // Columns are looked up by name on every row, and the argument order has to match the
            // Expense constructor exactly.
            this.expenseList.add(new Expense(expensesByVehicle.getString(expensesByVehicle.getColumnIndex("_id")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("starting_reading")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("end_reading")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("source")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("destination")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("diesel_litres")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("diesel_expense")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("cash_payment")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("online_payment")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("other_expense")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("date")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("vehicle_id")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("notes")), expensesByVehicle.getString(expensesByVehicle.getColumnIndex("starred")), expensesByVehicle.getDouble(expensesByVehicle.getColumnIndex("cost_per_km"))));
            expensesByVehicle.moveToNext();
        }
        // The cursor is closed before its database, and both are released here because the rows
        // now live in expenseList.
        expensesByVehicle.close();
        this.mDatabaseHelper.close();
        this.adapter = new ExpenseListAdapter(this.expenseList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.expenseRecyclerView);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.adapter);
        // The empty-list text follows the adapter's item count: zero rows shows it, and one or
        // more hides it.
        if (this.adapter.getItemCount() == 0) {
            ((TextView) findViewById(ViewIds.emptyListText)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(ViewIds.emptyListText)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(ViewIds.headerText)).setVisibility(View.GONE);
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        Intrinsics.checkNotNull(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
    }
}
