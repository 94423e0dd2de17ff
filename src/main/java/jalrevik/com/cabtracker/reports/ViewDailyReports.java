/*
 * Shows totals and expense rows for one chosen day. onCreate opens dbHelper, then initToday sets
 * currentDate to today's ISO date and labels the date button. loadTotals turns currentDate into an
 * integer day key, queries six totals with that key as both start and end, and fills reportList
 * from queryExpensesBetween. Picking a date in the picker updates currentDate and the label, then
 * reruns loadTotals. The PDF button passes currentDate to PDFPreviewActivity. currentDate is the
 * shared state these paths read, and dbHelper stays open between calls until onDestroy.
 */
package jalrevik.com.cabtracker.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.AdView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.Expense;
import jalrevik.com.cabtracker.ExpenseAdapter;
import jalrevik.com.cabtracker.PDFPreviewActivity;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.DateFormatter;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class ViewDailyReports extends BaseActivity {
    /**
     * Replaced by a freshly opened instance on each loadTotals call; onDestroy closes whichever
     * instance is current.
     */
    private CabDatabase dbHelper;
    /**
     * Always set together with startDateKey to the same yyyyMMdd value, so each query covers a
     * single day.
     */
    private int endDateKey;
    private ExpenseAdapter dailyAdapter;
    /**
     * Must be a string java.sql.Date.valueOf accepts (yyyy-[m]m-[d]d); null or any other form
     * makes loadTotals throw IllegalArgumentException.
     */
    private String currentDate;
    private int startDateKey;
    /**
     * Cleared and refilled on every loadTotals call.
     */
    private final List<Expense> reportList = new ArrayList<>();

    /**
     * The preselected day is the timeInMillis captured by initToday, so reopening the picker after
     * a pick still starts on the day the screen opened.
     */
    private static final void showDatePicker(long timeInMillis, ViewDailyReports viewDailyReports, View view) {
        Intrinsics.checkNotNullParameter(viewDailyReports, "this$0");
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        Intrinsics.checkNotNullExpressionValue(builder, "datePicker()");
        builder.setSelection(timeInMillis);
        MaterialDatePicker<Long> picker = builder.build();
        Intrinsics.checkNotNullExpressionValue(picker, "builder\n                    .setSelection(currentTimeInMillis)\n                    .build()");
        picker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> onDateSelected(viewDailyReports, selection));
        // Shown through the activity's fragment manager under the tag Picker; only a
        // positive-button click reaches onDateSelected.
        picker.show(viewDailyReports.getSupportFragmentManager(), "Picker");
    }

    /**
     * currentDate is set before loadTotals runs because loadTotals reads it, and the button label
     * comes from the same selection formatted with the app's date pattern.
     */
    private static final void onDateSelected(ViewDailyReports viewDailyReports, Long selection) {
        Intrinsics.checkNotNullParameter(viewDailyReports, "this$0");
        Context baseContext = viewDailyReports.getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
        DateFormatter dateFormatter = new DateFormatter(baseContext);
        Intrinsics.checkNotNullExpressionValue(selection, "it");
        viewDailyReports.setCurrentDate(dateFormatter.formatIsoDate(new Date(selection.longValue())));
        Button button = (AppCompatButton) viewDailyReports.findViewById(ViewIds.dateButton);
        Intrinsics.checkNotNull(button);
        button.setText(dateFormatter.formatDate(new Date(selection.longValue()), DateFormatter.Companion.getDatePattern()));
        viewDailyReports.loadTotals();
    }

    /**
     * Below API 19 the click does nothing; otherwise the current ISO date goes to the preview
     * screen under the preview extra.
     */
    private static final void openPdfPreview(ViewDailyReports viewDailyReports, View view) {
        Intrinsics.checkNotNullParameter(viewDailyReports, "this$0");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(viewDailyReports, PDFPreviewActivity.class);
            intent.putExtra("preview", viewDailyReports.getCurrentDate());
            viewDailyReports.startActivity(intent);
        }
    }

    /**
     * Sets currentDate and the button label from one timestamp. It must run before loadTotals,
     * which parses currentDate and fails while it is null.
     */
    public final void initToday() {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        Context baseContext = getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
        currentDate = new DateFormatter(baseContext).formatIsoDate(new Date(timeInMillis));
        Button button = (AppCompatButton) findViewById(ViewIds.dateButton);
        Intrinsics.checkNotNull(button);
        button.setText(new DateFormatter(baseContext).formatDate(new Date(timeInMillis), DateFormatter.Companion.getDatePattern()));
        // Each click builds a new picker, preselected with the timestamp captured above.
        button.setOnClickListener(view -> showDatePicker(timeInMillis, this, view));
    }

    public final String getCurrentDate() {
        return this.currentDate;
    }

    public final void setCurrentDate(String str) {
        this.currentDate = str;
    }

    public final void loadTotals() {
        // Converting through java.sql.Date and back yields a zero-padded yyyy-MM-dd string, so
        // removing the dashes always leaves eight digits.
        String date = java.sql.Date.valueOf(this.currentDate).toString();
        Intrinsics.checkNotNullExpressionValue(date, "valueOf(currentDate).toString()");
        // the date without dashes (yyyyMMdd) is the key used by the database queries
        int parseInt = Integer.parseInt(new Regex("-").replace(date, ""));
        // Writes the key to standard output, which Android routes to logcat.
        System.out.println(Intrinsics.stringPlus("i value", Integer.valueOf(parseInt)));
        // Equal start and end keys make each total below cover only the chosen day.
        this.startDateKey = parseInt;
        this.endDateKey = parseInt;
        // Each of the six totals is formatted with %.2f in the default locale, so 7.5 shows as
        // 7.50, and the decimal separator follows the device locale.
        double totalDistance = this.dbHelper.getTotalDistance(this.startDateKey, this.endDateKey);
        TextView textView = (TextView) findViewById(ViewIds.totalDistanceText);
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalDistance)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        textView.setText(format);
        double totalDieselLitres = this.dbHelper.getTotalDieselLitres(this.startDateKey, this.endDateKey);
        TextView textView2 = (TextView) findViewById(ViewIds.totalDieselLitresText);
        String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalDieselLitres)}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        textView2.setText(format2);
        double totalDieselExpense = this.dbHelper.getTotalDieselExpense(this.startDateKey, this.endDateKey);
        TextView textView3 = (TextView) findViewById(ViewIds.totalDieselExpenseText);
        String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalDieselExpense)}, 1));
        Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(format, *args)");
        textView3.setText(format3);
        double totalCashPayment = this.dbHelper.getTotalCashPayment(this.startDateKey, this.endDateKey);
        TextView textView4 = (TextView) findViewById(ViewIds.totalCashPaymentText);
        String format4 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalCashPayment)}, 1));
        Intrinsics.checkNotNullExpressionValue(format4, "java.lang.String.format(format, *args)");
        textView4.setText(format4);
        double totalOnlinePayment = this.dbHelper.getTotalOnlinePayment(this.startDateKey, this.endDateKey);
        TextView textView5 = (TextView) findViewById(ViewIds.totalOnlinePaymentText);
        String format5 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalOnlinePayment)}, 1));
        Intrinsics.checkNotNullExpressionValue(format5, "java.lang.String.format(format, *args)");
        textView5.setText(format5);
        double totalOtherExpense = this.dbHelper.getTotalOtherExpense(this.startDateKey, this.endDateKey);
        TextView textView6 = (TextView) findViewById(ViewIds.totalOtherExpenseText);
        String format6 = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(totalOtherExpense)}, 1));
        Intrinsics.checkNotNullExpressionValue(format6, "java.lang.String.format(format, *args)");
        textView6.setText(format6);
        ((TextView) findViewById(ViewIds.entriesLabelText)).setVisibility(View.INVISIBLE);
        // The helper is closed and reopened before the row query, and the new instance stays open
        // for later calls and onDestroy.
        this.dbHelper.close();
        this.dbHelper = new CabDatabase(this);
        this.dbHelper.open();
        Cursor queryExpensesBetween = this.dbHelper.queryExpensesBetween(this.startDateKey, this.endDateKey);
        // Clearing prevents rows from an earlier date from piling up when the user picks another
        // day.
        this.reportList.clear();
        Intrinsics.checkNotNull(queryExpensesBetween);
        // An empty cursor leaves reportList empty, and the label then ends up GONE.
        queryExpensesBetween.moveToFirst();
        while (!queryExpensesBetween.isAfterLast()) {
            this.reportList.add(new Expense(queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("_id")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("starting_reading")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("end_reading")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("source")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("destination")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("diesel_litres")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("diesel_expense")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("cash_payment")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("online_payment")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("other_expense")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("date")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("vehicle_id")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("notes")), queryExpensesBetween.getString(queryExpensesBetween.getColumnIndex("starred")), queryExpensesBetween.getDouble(queryExpensesBetween.getColumnIndex("cost_per_km"))));
            queryExpensesBetween.moveToNext();
        }
        queryExpensesBetween.close();
        // A new adapter and layout manager are built on each call, replacing those set on the
        // RecyclerView by the previous load.
        this.dailyAdapter = new ExpenseAdapter(this.reportList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.expenseRecyclerView);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.dailyAdapter);
        ExpenseAdapter expenseAdapter = this.dailyAdapter;
        Intrinsics.checkNotNull(expenseAdapter);
        TextView entriesLabel;
        int visibility;
        // Label is removed from layout when there are no entries and shown otherwise.
        if (expenseAdapter.getItemCount() == 0) {
            entriesLabel = (TextView) findViewById(ViewIds.entriesLabelText);
            visibility = View.GONE;
        } else {
            entriesLabel = (TextView) findViewById(ViewIds.entriesLabelText);
            visibility = View.VISIBLE;
        }
        entriesLabel.setVisibility(visibility);
        RecyclerView.Adapter recyclerAdapter = this.dailyAdapter;
        Intrinsics.checkNotNull(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new AppSetup().applyTheme(this);
        setContentView(R.layout.view_daily_report);
        // The database has to be open before loadTotals queries it, and initToday has to set
        // currentDate before loadTotals parses it.
        this.dbHelper = new CabDatabase(this);
        this.dbHelper.open();
        initToday();
        loadTotals();
        AdView createAdView = new AppSetup().createAdView(this);
        ((FrameLayout) findViewById(ViewIds.adViewContainer)).addView(createAdView);
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(ViewIds.pdfPreviewFab);
        Intrinsics.checkNotNull(floatingActionButton);
        floatingActionButton.setOnClickListener(view -> openPdfPreview(this, view));
    }

    @Override
    public void onDestroy() {
        // Closes the instance opened by the most recent loadTotals call.
        this.dbHelper.close();
        super.onDestroy();
    }
}
