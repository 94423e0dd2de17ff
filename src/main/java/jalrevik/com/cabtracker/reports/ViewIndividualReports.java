/*
 * Shows the trips recorded on one chosen day as a scrolling list, starting with today. onCreate
 * opens the database, then setupDateButton stores today's date in currentDate and wires the button
 * to a date picker, then loadReports reads that day's expenses into the list. Each confirmed pick
 * replaces currentDate, relabels the button and calls loadReports again, which reopens the
 * database, refills the shared trips list and attaches a new adapter. The database field always
 * holds the most recently opened connection, and onDestroy closes it.
 */
package jalrevik.com.cabtracker.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.text.Regex;
import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.Expense;
import jalrevik.com.cabtracker.ExpenseListAdapter;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;
import jalrevik.com.cabtracker.settings2.DateFormatter;

public final class ViewIndividualReports extends BaseActivity {

    private CabDatabase database;
    private final List<Expense> trips = new ArrayList<>();
    private ExpenseListAdapter adapter;
    /**
     * Both bounds are set to the same yyyyMMdd number, so each query asks for a single-day range.
     */
    private int startDate, endDate;
    /**
     * Holds the selected day as a yyyy-MM-dd style string; loadReports parses it, so it must be
     * set before the first load.
     */
    private String currentDate;

    public final void setupDateButton() {
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // Runs before loadReports in onCreate so that currentDate is not null when it is parsed;
        // java.sql.Date.valueOf rejects null.
        currentDate = new DateFormatter(getBaseContext()).formatIsoDate(new Date(currentTimeInMillis));

        Button btn = findViewById(ViewIds.datePickerButton);
        btn.setText(new DateFormatter(getBaseContext()).formatDate(new Date(currentTimeInMillis),
                        DateFormatter.Companion.getDatePattern()));
        btn.setOnClickListener(v -> {
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            // Preselects the moment captured when this method ran, not the last pick, so reopening
            // the picker starts again from today.
            builder.setSelection(currentTimeInMillis);
            final MaterialDatePicker<Long> datePicker = builder.build();
            datePicker.addOnPositiveButtonClickListener(selection -> {
                // The picker hands back epoch milliseconds, which are formatted to the same ISO
                // string shape that loadReports expects.
                setCurrentDate(new DateFormatter(getBaseContext()).formatIsoDate(new Date(selection)));
                Button datePickerBtn = findViewById(ViewIds.datePickerButton);
                datePickerBtn.setText(
                        new DateFormatter(getBaseContext()).formatDate(new Date(selection),
                                DateFormatter.Companion.getDatePattern()));
                // Reloading here shows the chosen day at once, without any separate refresh step.
                loadReports();
            });
            datePicker.show(getSupportFragmentManager(), "Picker");
        });
    }

    public final void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public final void loadReports() {
        // Turn the selected yyyy-MM-dd date into a yyyyMMdd number
        String currentDateSt = java.sql.Date.valueOf(currentDate).toString();
        Regex dash = new Regex("-");

        // java.sql.Date.valueOf throws IllegalArgumentException on text not in yyyy-mm-dd form;
        // toString then writes a padded yyyy-mm-dd, so dropping both dashes leaves eight digits in
        // yyyyMMdd order, whose int values sort the same way the days do.
        startDate = endDate = Integer.parseInt(dash.replace(currentDateSt, ""));

        /**
         * Populate the expense tracker list
         */
        database.close();
        // The close just above needs a non-null field, which is why onCreate opens the database
        // before its first call here.
        database = new CabDatabase(this);
        database.open();
        // Each call opens a fresh database object; the one opened in onCreate or by an earlier
        // load is closed and replaced, not reused.
        Cursor c = database.queryExpensesBetween(startDate, endDate);
        // Cleared first so a new day's load does not append to the previous day's trips.
        trips.clear();
        assert c != null;
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {

            Expense expense = new Expense(c.getString(c.getColumnIndex("_id")),
                    c.getDouble(c.getColumnIndex("starting_reading")),
                    c.getDouble(c.getColumnIndex("end_reading")),
                    c.getString(c.getColumnIndex("source")),
                    c.getString(c.getColumnIndex("destination")),
                    c.getDouble(c.getColumnIndex("diesel_litres")),
                    c.getDouble(c.getColumnIndex("diesel_expense")),
                    c.getDouble(c.getColumnIndex("cash_payment")),
                    c.getDouble(c.getColumnIndex("online_payment")),
                    c.getDouble(c.getColumnIndex("other_expense")),
                    c.getString(c.getColumnIndex("date")),
                    c.getString(c.getColumnIndex("vehicle_id")),
                    c.getString(c.getColumnIndex("notes")),
                    c.getString(c.getColumnIndex("starred")),
                    c.getDouble(c.getColumnIndex("cost_per_km")));
            trips.add(expense);
            c.moveToNext();
        }
        c.close();

        // A new adapter is built for every load and set on the view, replacing the one from any
        // earlier load.
        adapter = new ExpenseListAdapter(trips);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView tripRecyclerView = findViewById(ViewIds.recyclerView);
        assert tripRecyclerView != null;
        tripRecyclerView.setLayoutManager(mLayoutManager);
        assert tripRecyclerView != null;
        tripRecyclerView.setItemAnimator(new DefaultItemAnimator());
        assert tripRecyclerView != null;
        tripRecyclerView.setAdapter(adapter);

        assert adapter != null;
        // The empty-state text is switched both ways because a later load can move from no rows to
        // some rows or back.
        if (adapter.getItemCount() == 0) {
            findViewById(ViewIds.emptyReportsText).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.emptyReportsText).setVisibility(View.GONE);
        }
        assert adapter != null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);

        setContentView(R.layout.view_individual_report);
        database = new CabDatabase(this);
        database.open();

        setupDateButton();
        loadReports();

        final AdView mAdView = new AppSetup().createAdView(ViewIndividualReports.this);
        final FrameLayout adContainerView = findViewById(ViewIds.adContainer);
        adContainerView.addView(mAdView);
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
