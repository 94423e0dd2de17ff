/*
 * Shows fuel, distance and payment totals for one of three recent weeks. onCreate applies the
 * theme, sets the layout, opens a CabDatabase, fills the week spinner, hides the report area,
 * wires the generate button and adds an ad banner. A click on generate turns the chosen week label
 * into start and end days in yyyyMMdd integer form and stores them in the activity's startDate and
 * endDate fields. It then queries six totals for that range and shows each one with two decimals.
 * The database is opened in onCreate and closed in onDestroy, so queries run only while the
 * activity is alive.
 */
package jalrevik.com.cabtracker.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jalrevik.com.cabtracker.R;
import jalrevik.com.cabtracker.BaseActivity;
import jalrevik.com.cabtracker.CabDatabase;
import jalrevik.com.cabtracker.ViewIds;
import jalrevik.com.cabtracker.settings2.AppSetup;

public final class ViewWeeklyReports extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private CabDatabase reportDb;
    /**
     * startDate and endDate hold year*10000 + month*100 + day, so numeric order matches calendar
     * order. If the selected label matches none of the three branches, they keep the previous
     * click's range, or 0 before any click.
     */
    private int startDate;
    private int endDate;
    private final Calendar calendar = Calendar.getInstance();

    public final void populateWeekSpinner() {
        // The items come from R.array.weekArray, and the click listener compares the selected text
        // with "This Week", "Last Week" and "Last Before Week", so the array entries must match
        // those strings exactly.
        ArrayAdapter<String> weekAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.weekArray));
        Spinner weekSpinner = findViewById(ViewIds.spinnerSelectedWeek);
        Intrinsics.checkNotNull(weekSpinner);
        weekSpinner.setAdapter(weekAdapter);
    }

    final class GenerateButtonListener implements View.OnClickListener {
        /**
         * Overwritten on every click by whichever branch matches.
         */
        private Date weekStart;
        private Date weekEnd;

        @Override
        public void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            LinearLayout reportLayout = findViewById(ViewIds.reportLayout);
            // The layout stays hidden from onCreate until the first report
            // is generated.
            reportLayout.setVisibility(View.VISIBLE);


            Spinner spinnerSelectedWeek = findViewById(ViewIds.spinnerSelectedWeek);
            Intrinsics.checkNotNull(spinnerSelectedWeek);
            String selectedWeek = spinnerSelectedWeek.getSelectedItem().toString();
            GregorianCalendar gen = new GregorianCalendar();
            Date d = new Date();

            String report_week = "report_week" + selectedWeek;
            System.out.println(report_week);

            if (Intrinsics.areEqual(selectedWeek, "This Week")) {
                gen.setTime(d);
                int dayofweek = gen.get(Calendar.DAY_OF_WEEK);
                // Worked example: with Sunday as the first day (1) and today a Wednesday (4),
                // (4-1+7)%7 = 3, so it steps back 3 days to Sunday. With Monday first (2) on a
                // Sunday (1), (1-2+7)%7 = 6, so it steps back to the Monday.
                int firstdate = gen.getFirstDayOfWeek();

                // days since the first day of the week, wrapped for weeks that do not start on Sunday
                gen.add(Calendar.DATE, -((dayofweek - firstdate + 7) % 7));
                weekStart = gen.getTime();

                // The end is six days after the start, so the range spans seven days including
                // both ends. The time of day is carried over but dropped by the date format.
                gen.add(Calendar.DATE, 6);
                weekEnd = gen.getTime();

                // SimpleDateFormat uses the default time zone, so the day written is the local
                // calendar day.
                startDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekStart));
                endDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekEnd));

            } else if (Intrinsics.areEqual(selectedWeek, "Last Week")) {
                gen.setTime(d);
                // Going back 7 days lands somewhere in the previous week, and setting DAY_OF_WEEK
                // then moves to that week's first day. For example, with Sunday first and today a
                // Wednesday, this gives the Sunday 10 days back and the Saturday 4 days back.
                gen.add(Calendar.DATE, -7);
                Date date = gen.getTime();

                //date can be any date in the last week
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                //now date should be set to the first day of the last week
                //now you can get the Date out of it
                weekStart = cal.getTime();
                cal.add(Calendar.DATE, 6);
                weekEnd = cal.getTime();

                startDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekStart));
                endDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekEnd));

            } else if (Intrinsics.areEqual(selectedWeek, "Last Before Week")) {
                gen.setTime(d);
                // Same as the previous branch, but 14 days back, which gives the week before last.
                gen.add(Calendar.DATE, -14);
                Date date = gen.getTime();

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

                weekStart = cal.getTime();
                cal.add(Calendar.DATE, 6);
                weekEnd = cal.getTime();

                startDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekStart));
                endDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(weekEnd));

            }

            // All six totals are queried with the same integer range.
            double totalDistance = reportDb.getTotalDistance(startDate, endDate);
            TextView tvResultTotalDistance = findViewById(ViewIds.tvResultTotalDistance);
            // Arrays.copyOf wraps the single value as the varargs array. "%.2f" rounds, so 123.456
            // shows as "123.46", and it uses the default locale, so the decimal separator can be a
            // comma.
            String format = String.format("%.2f", Arrays.copyOf(new Object[]{totalDistance}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            tvResultTotalDistance.setText(format);
            double totalDieselLitres = reportDb.getTotalDieselLitres(startDate, endDate);
            TextView tvResultTotalDieselLitres = findViewById(ViewIds.tvResultTotalDieselLitres);
            String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{totalDieselLitres}, 1));
            Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
            tvResultTotalDieselLitres.setText(format2);
            double totalDieselExpense = reportDb.getTotalDieselExpense(startDate, endDate);
            TextView resultTotalDieselExpense = findViewById(ViewIds.resultTotalDieselExpense);
            String format3 = String.format("%.2f", Arrays.copyOf(new Object[]{totalDieselExpense}, 1));
            Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(format, *args)");
            resultTotalDieselExpense.setText(format3);
            double totalCashPayment = reportDb.getTotalCashPayment(startDate, endDate);
            TextView resultTotalCashPayment = findViewById(ViewIds.resultTotalCashPayment);
            String format4 = String.format("%.2f", Arrays.copyOf(new Object[]{totalCashPayment}, 1));
            Intrinsics.checkNotNullExpressionValue(format4, "java.lang.String.format(format, *args)");
            resultTotalCashPayment.setText(format4);
            double totalOnlinePayment = reportDb.getTotalOnlinePayment(startDate, endDate);
            TextView resultTotalOnlinePayment = findViewById(ViewIds.resultTotalOnlinePayment);
            String format5 = String.format("%.2f", Arrays.copyOf(new Object[]{totalOnlinePayment}, 1));
            Intrinsics.checkNotNullExpressionValue(format5, "java.lang.String.format(format, *args)");
            resultTotalOnlinePayment.setText(format5);
            double totalOtherExpense = reportDb.getTotalOtherExpense(startDate, endDate);
            TextView resultTotalOtherExpense = findViewById(ViewIds.resultTotalOtherExpense);
            String format6 = String.format("%.2f", Arrays.copyOf(new Object[]{totalOtherExpense}, 1));
            Intrinsics.checkNotNullExpressionValue(format6, "java.lang.String.format(format, *args)");
            resultTotalOtherExpense.setText(format6);
        }
    }

    public final void setupGenerateButton() {
        AppCompatButton button = findViewById(ViewIds.generateReportButton);
        Intrinsics.checkNotNull(button);
        button.setOnClickListener(new GenerateButtonListener());
    }

    public final Calendar getCalendar() {
        return calendar;
    }

    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppSetup theme = new AppSetup();
        theme.applyTheme(this);
        setContentView(R.layout.view_weekly_report);
        // The database must be open before any click runs a query.
        reportDb = new CabDatabase(this);
        reportDb.open();
        // Must come after setContentView, since it looks up the spinner in the inflated layout.
        populateWeekSpinner();
        LinearLayout reportLayout = findViewById(ViewIds.reportLayout);
        // Stays hidden until the first report is generated.
        reportLayout.setVisibility(View.GONE);

        setupGenerateButton();
        com.google.android.gms.ads.AdView adView = new AppSetup().createAdView(this);
        FrameLayout adBannerWeeklyReport = findViewById(ViewIds.adBanner);
        adBannerWeeklyReport.addView(adView);
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy, pairing with the open in onCreate.
        reportDb.close();
        super.onDestroy();
    }
}
