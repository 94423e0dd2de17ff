/*
 * Shows monthly totals for a chosen month and year. onCreate opens the database, hides the report
 * area, fills the year spinner with recent years and the month spinner from a string array, then
 * wires the search button. A search click turns the two spinner choices into the first and last
 * day of that month as yyyyMMdd numbers and asks the database for six sums over that range,
 * showing each with two decimals. The database stays open for clicks until onDestroy closes it.
 */
package jalrevik.com.cabtracker.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class ViewMonthlyReports extends BaseActivity {

    private CabDatabase database;
    private final Calendar calendar = Calendar.getInstance();
    private int currentYear;
    private int selectedMonth;
    /**
     * The year labels are plain digit strings because the search handler parses the selected item
     * back into an int.
     */
    public final void populateYearSpinner() {
        final List<String> years = new ArrayList<>();

        int thisYear = calendar.get(Calendar.YEAR);
        currentYear = thisYear;
        // The current year and the four years before it, newest first
        for (int year = thisYear; year >= thisYear - 5 + 1; year--) {
            years.add(String.valueOf(year));
        }

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, years) ;
        yearAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        final Spinner yearSpinner = findViewById(ViewIds.yearSpinner);
        yearSpinner.setAdapter(yearAdapter);
    }

    /**
     * Fills the month spinner; setupSearchButton uses the selected position as the Calendar month
     * index.
     */
    public final void populateMonthSpinner() {
        // Entry order in the array matters: position 0 must be the first month, because the
        // position is used directly as the zero-based Calendar.MONTH value.
        final ArrayAdapter<CharSequence> monthsAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.country_arrays));
        final Spinner monthSpinner = findViewById(ViewIds.monthSpinner);
        monthSpinner.setAdapter(monthsAdapter);
    }

    /**
     * The handler reads the spinners at click time, so it always uses the current choices rather
     * than those at setup.
     */
    public final void setupSearchButton() {
        final Button button = findViewById(ViewIds.searchButton);
        assert button != null;
        button.setOnClickListener(view -> {

            // The report area, hidden in onCreate, is only shown once a search has filled it.
            findViewById(ViewIds.reportLayout).setVisibility(View.VISIBLE);
            final Spinner yearSpinner = (Spinner) findViewById(ViewIds.yearSpinner);
            String selectedYear = yearSpinner.getSelectedItem().toString();
            final Spinner monthSpinner = (Spinner) findViewById(ViewIds.monthSpinner);
            String selectedMonthS = monthSpinner.getSelectedItem().toString();

            int month = ((Spinner) findViewById(ViewIds.monthSpinner)).getSelectedItemPosition();
            int year = Integer.parseInt(((Spinner) findViewById(ViewIds.yearSpinner)).
                    getSelectedItem().toString());
            Calendar monthCalendar = new GregorianCalendar();
            monthCalendar.set(Calendar.YEAR, year);
            monthCalendar.set(Calendar.MONTH, month);
            // Day 1 gives the start of the month; the calendar still carries the current time of
            // day, which the yyyyMMdd format below drops.
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            Date date = monthCalendar.getTime();
            // Adding one month to day 1 and then stepping back one day lands on the month's last
            // day whatever its length; for position 1 (February) in a leap year, day 1 moves to
            // March 1 and back to February 29.
            monthCalendar.add(Calendar.MONTH, 1);
            monthCalendar.add(Calendar.DAY_OF_MONTH, -1);
            Date endOfMonth = monthCalendar.getTime();
            // Both ends use yyyyMMdd so they match the numeric day keys the individual report also
            // uses, and lower dates give lower numbers.
            int startDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
            int endDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(endOfMonth));
            //Calculate total distance travelled
            double totalDistance = database.getTotalDistance(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalDistanceText)).setText(String.format("%.2f", totalDistance));
            //Calculate total diesel litres
            double totalDieselLitres = database.getTotalDieselLitres(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalDieselLitresText)).setText(String.format("%.2f", totalDieselLitres));
            //Calculate total diesel expense
            double totalDieselExpense = database.getTotalDieselExpense(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalDieselExpenseText)).setText(String.format("%.2f", totalDieselExpense));
            //Calculate total cash payment
            double totalCashPayment = database.getTotalCashPayment(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalCashPaymentText)).setText(String.format("%.2f", totalCashPayment));
            //Calculate total online payment
            double totalOnlinePayment = database.getTotalOnlinePayment(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalOnlinePaymentText)).setText(String.format("%.2f", totalOnlinePayment));
            //Calculate total other expense
            double totalOtherExpense = database.getTotalOtherExpense(startDate, endDate);
            ((TextView) findViewById(ViewIds.totalOtherExpenseText)).setText(String.format("%.2f", totalOtherExpense));
        });
    }

    /**
     * Selects the position held in selectedMonth; this class never assigns it, so it keeps the int
     * default 0 and the first month is shown.
     */
    public final void selectMonth() {
        Spinner spinner = findViewById(ViewIds.monthSpinner);
        assert spinner != null;
        spinner.setSelection(selectedMonth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppSetup().applyTheme(this);

        setContentView(R.layout.view_monthly_report);
        database = new CabDatabase(this);
        database.open();
        // Hidden until the first search so no empty totals are shown before a month is chosen.
        findViewById(ViewIds.reportLayout).setVisibility(View.GONE);

        populateYearSpinner();
        populateMonthSpinner();
        setupSearchButton();
        // Runs after populateMonthSpinner because setting a selection needs the adapter already
        // attached.
        selectMonth();

        final AdView mAdView = new AppSetup().createAdView(ViewMonthlyReports.this);
        final FrameLayout adContainerView = findViewById(ViewIds.adContainer);
        adContainerView.addView(mAdView);
    }

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreate, which every search click has used.
        database.close();
        super.onDestroy();
    }
}
