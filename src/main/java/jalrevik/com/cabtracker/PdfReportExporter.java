/*
 * Builds an HTML report of expense records and exports a WebView's printed content as a PDF, then
 * asks the user where to save it. Both report getters open a CabDatabase, copy each cursor row
 * into the shared expenses list, render that list through buildReportHtml while the database is
 * still open, and then close it. exportWebViewToPdf prints the WebView through PdfConverter into a
 * cache file. Its callback cancels the progress dialog and starts a create-document picker whose
 * result returns to the hosting activity under request code 1. The context must be an
 * AppCompatActivity, since the picker is launched through a cast to it.
 */
package jalrevik.com.cabtracker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.sql.Date;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.text.Regex;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import pdf.converter.PdfConverter;
import jalrevik.com.cabtracker.settings2.DateFormatter;

public final class PdfReportExporter {

    /**
     * Request code passed to startActivityForResult, always 1, so the activity's result handler
     * can recognise the save picker's reply.
     */
    private final int requestCode;
    /**
     * Set only while a report is being built, and read by buildReportHtml for vehicle numbers.
     */
    private CabDatabase database;
    private final CoroutineScope scope;
    private Context context;
    /**
     * Print job name given to the WebView adapter; it starts as a fixed name and is replaced on
     * every export.
     */
    private String pdfName;
    /**
     * The header, title and date fragments are concatenated in that order around the app name and
     * the timestamp, and htmlFooter closes the document after the last expense.
     */
    private final String htmlHeader;
    private final String htmlTitleStart;
    private final String htmlDateStart;
    private final String datePattern;
    private final String htmlFooter;
    /**
     * Shared by both report builders and cleared before each query, so a report holds only the
     * rows of its own query.
     */
    private final List<Expense> expenses;
    /**
     * Cache file the PDF is written to, reassigned on each export.
     */
    private File pdfFile;
    /**
     * Built non-cancelable in the constructor; the only dismissal in this class is cancel() in the
     * export callback.
     */
    private AlertDialog progressDialog;
    /**
     * Rebuilt on each render with the current locale and the app's own full month names.
     */
    private DateFormatSymbols symbols;

    /**
     * The dialog is created at once, so the context must be able to host an AlertDialog from the
     * start.
     */
    public PdfReportExporter(Context context) {
        this.context = context;
        pdfName = "Day-To-Day_Expenses.pdf";
        // Coroutine scope bound to Dispatchers.getMain(); nothing in this class launches work on it.
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
        htmlHeader = "<html><head><link href='https://fonts.googleapis.com/icon?family=Material+Icons' "
                + "rel='stylesheet'>";
        htmlTitleStart = "</head><body><h1 class='pdfTitle'>";
        htmlDateStart = "</h1><h5 class='dateStamp'>";
        // Day, full month name, year, then 12-hour time and AM/PM marker; the month name comes
        // from R.array.full_months through symbols.
        datePattern = "dd MMMM yyyy , hh:mm aa";
        htmlFooter = "</body></html>";
        expenses = new ArrayList<>();
        progressDialog = new AlertDialog.Builder(this.context).setView(R.layout.dialog_progress_pdf).setCancelable(false).create();
        requestCode = 1;
    }

    private final String buildAllExpensesReport() {
        // A new CabDatabase is opened on every report and kept in the field because
        // buildReportHtml reads vehicle numbers from it; it is closed once the report is built.
        // Calling buildReportHtml directly before any report method leaves the field null.
        database = new CabDatabase(context);
        this.database.open();
        Cursor cursor = database.getLatestExpenses();
        expenses.clear();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // the report holds only header, style and footer.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // getColumnIndex returns -1 for a missing column and the getter then throws, so every
            // listed column must exist in the query result.
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            double startingReading = cursor.getDouble(cursor.getColumnIndex("starting_reading"));
            double endingReading = cursor.getDouble(cursor.getColumnIndex("end_reading"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String destination = cursor.getString(cursor.getColumnIndex("destination"));
            double diesel_litres = cursor.getDouble(cursor.getColumnIndex("diesel_litres"));
            double diesel_expense = cursor.getDouble(cursor.getColumnIndex("diesel_expense"));
            double cash_payment = cursor.getDouble(cursor.getColumnIndex("cash_payment"));
            double online_payment = cursor.getDouble(cursor.getColumnIndex("online_payment"));
            double other_expense = cursor.getDouble(cursor.getColumnIndex("other_expense"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String vehicleId = cursor.getString(cursor.getColumnIndex("vehicle_id"));
            String notes = cursor.getString(cursor.getColumnIndex("notes"));
            String starFlag = cursor.getString(cursor.getColumnIndex("starred"));
            double costPerKm = cursor.getDouble(cursor.getColumnIndex("cost_per_km"));
            expenses.add(new Expense(id, startingReading, endingReading, source, destination, diesel_litres,
                    diesel_expense, cash_payment, online_payment, other_expense, date, vehicleId, notes, starFlag, costPerKm));
            cursor.moveToNext();
        }
        cursor.close();
        // Rendering must happen before close because buildReportHtml looks up vehicle numbers
        // through the open database.
        String html = buildReportHtml(expenses).toString();
        database.close();
        return html;
    }

    /**
     * dateString must be in yyyy-[m]m-[d]d form; Date.valueOf throws IllegalArgumentException
     * otherwise.
     */
    private final String buildDayExpensesReport(String dateString) {
        database = new CabDatabase(context);
        this.database.open();
        // Date.toString pads month and day to two digits, so a one-digit month or day still yields
        // an eight-digit number below.
        String normalizedDate = Date.valueOf(dateString).toString();
        // The date as yyyyMMdd, used as both bounds of the query.
        int intValue = Integer.parseInt(new Regex("-").replace(normalizedDate, ""));
        // Passing the same value as both bounds limits the query to that one day.
        Cursor cursor = database.queryExpensesBetween(intValue, intValue);
        expenses.clear();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            double startingReading = cursor.getDouble(cursor.getColumnIndex("starting_reading"));
            double endingReading = cursor.getDouble(cursor.getColumnIndex("end_reading"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String destination = cursor.getString(cursor.getColumnIndex("destination"));
            double diesel_litres = cursor.getDouble(cursor.getColumnIndex("diesel_litres"));
            double diesel_expense = cursor.getDouble(cursor.getColumnIndex("diesel_expense"));
            double cash_payment = cursor.getDouble(cursor.getColumnIndex("cash_payment"));
            double online_payment = cursor.getDouble(cursor.getColumnIndex("online_payment"));
            double other_expense = cursor.getDouble(cursor.getColumnIndex("other_expense"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String vehicleId = cursor.getString(cursor.getColumnIndex("vehicle_id"));
            String notes = cursor.getString(cursor.getColumnIndex("notes"));
            String starFlag = cursor.getString(cursor.getColumnIndex("starred"));
            double costPerKm = cursor.getDouble(cursor.getColumnIndex("cost_per_km"));
            expenses.add(new Expense(id, startingReading, endingReading, source, destination, diesel_litres,
                    diesel_expense, cash_payment, online_payment, other_expense, date, vehicleId, notes, starFlag, costPerKm));
            cursor.moveToNext();
        }
        cursor.close();
        String html = buildReportHtml(expenses).toString();
        database.close();
        return html;
    }

    /**
     * Renders a header, a style block and one bordered block per expense in list order; an empty
     * list yields only header, style and footer.
     */
    public final String buildReportHtml(List<Expense> expenseList) {
        try {
            StringBuilder sb = new StringBuilder();
            Locale locale;
            // From Android N the first entry of the configuration's LocaleList is used; older
            // versions read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            symbols = new DateFormatSymbols(locale);
            // setMonths replaces the locale's month names, so MMMM in datePattern prints the app's
            // array entries.
            symbols.setMonths(context.getResources().getStringArray(R.array.full_months));
            sb.append(htmlHeader + htmlTitleStart + context.getString(R.string.app_name) + htmlDateStart + new SimpleDateFormat(datePattern,
                    symbols).format(new java.util.Date()) + "</h5>");
            sb.append(
                    "<style>.width-30{width:30%;}.text-right{text-align:right;}.border{padding:10px;border-bottom:1px dotted grey;}.border:nth-child(even) {background-color: #e6f7ff;}.border:nth-child(odd) {background-color: #f2f2f2;}.right{float:right;}.left{float:left;padding:10px;}.clear { clear:both; }.blue{color:#87CEFF;}.green{color:green;}.dest-color{color:#9933ff;} </style>");
            for (Expense expense : expenseList) {
                sb.append("<div class='border'>");
                sb.append("<div class='left'>");
                // Each stored date must be yyyy-MM-dd; it is reparsed and reformatted with the
                // user's chosen pattern, and a ParseException escapes through the catch below.
                sb.append("<div>" + new SimpleDateFormat(DateFormatter.Companion.getDatePattern()).format(
                        new SimpleDateFormat("yyyy-MM-dd").parse(expense.getDate())) + "</div>");
                sb.append("<div class='dest-color'>" + escapeHtml(expense.getSource()) + " to " + escapeHtml(expense.getDestination()) + "</div>");
                // The lookup runs twice per expense; a null result skips the vehicle line.
                if (database.getVehicleNumber(expense.getVehicleId()) != null) {
                    sb.append("<div>" + escapeHtml(database.getVehicleNumber(expense.getVehicleId())) + "</div>");
                }
                sb.append("</div>");
                sb.append("<div class='right'>");
                // Distance for the trip: e.g. 1250.0 - 1200.0 prints "50.0 kms". It also feeds the
                // trip cost.
                double distance = expense.getEndingReading() - expense.getStartingReading();
                sb.append("<div class='dest-color'>" + distance + " kms</div>");
                sb.append("<div>Ending reading = " + expense.getEndingReading() + "</div>");
                sb.append("<div>Staring reading =" + expense.getStartingReading() + "</div>");
                sb.append("</div>");
                sb.append("<div class='left clear'>");
                sb.append("<div class='green'>Trip cost</div>");
                sb.append("<div>cost per km = " + expense.getCostPerKm() + "</div>");
                // For example, 50.0 km at a cost per km of 12.5 gives "625.00". String.format uses
                // the default locale, so the decimal separator can differ, and Arrays.copyOf only
                // builds the varargs array.
                String tripCost = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(distance * expense.getCostPerKm())}, 1));
                sb.append("<div>Trip cost = " + tripCost + "</div>");
                sb.append("</div>");
                // The table has a grouping header row (Payments over three columns, Fuel over two,
                // Notes spanning two rows), a column header row, and one data row.
                sb.append("<table class='clear' border='1' width='100%'>");
                sb.append("<th colspan='3'>Payments</th>");
                sb.append("<th colspan='2'>Fuel</th>");
                sb.append("<th rowspan='2'>Notes</th>");
                sb.append("</tr>");
                sb.append("<tr>");
                sb.append("<th>cash payment</th>");
                sb.append("<th>online payment</th>");
                sb.append("<th>other expense</th>");
                sb.append("<th>Fuel litres</th>");
                sb.append("<th>Fuel expense</th>");
                sb.append("</tr>");
                sb.append("<tr>");
                // Amounts use Double's default text without rounding, so 500 prints as "500.0".
                sb.append("<td class='text-right'>" + expense.getCashPayment() + "</td>");
                sb.append("<td class='text-right'>" + expense.getOnlinePayment() + "</td>");
                sb.append("<td class='text-right'>" + expense.getOtherExpense() + "</td>");
                sb.append("<td class='text-right'>" + expense.getDieselLitres() + "</td>");
                sb.append("<td class='text-right'>" + expense.getDieselExpense() + "</td>");
                // Notes are escaped like source and destination, and a null note appears as the
                // text "null".
                sb.append("<td class='width-30'>" + escapeHtml(expense.getNotes()) + "</td>");
                sb.append("</tr>");
                sb.append("</table>");
                sb.append("</div>");
            }
            sb.append(htmlFooter);
            return sb.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Derives the job name, writes the printed WebView to the pdf_name file in a cabtracker folder
     * under the cache directory, and opens the save picker once PdfConverter calls back.
     */
    public final void exportWebViewToPdf(WebView webView) {
        Calendar instance = Calendar.getInstance();
        // The job name is the pdf_dest string followed by the year,
        // e.g. "...2024.pdf".
        pdfName = context.getString(R.string.pdf_dest) + instance.get(Calendar.YEAR) + ".pdf";
        PrintDocumentAdapter printAdapter;
        // The named adapter is used from Lollipop on; earlier versions call the no-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(pdfName);
        } else {
            printAdapter = webView.createPrintDocumentAdapter();
        }
        File file = new File(context.getCacheDir(), "cabtracker");
        // mkdirs creates the folder on first use.
        if (!file.exists()) {
            file.mkdirs();
        }
        pdfFile = new File(file, context.getString(R.string.pdf_name));
        // When the converter calls back, the progress dialog is cancelled before the picker opens.
        PdfConverter.Companion.getInstance().convert(context, printAdapter, pdfFile, new ExportCallback() {
            @Override
            public void onExportFinished() {
                progressDialog.cancel();
                startExport();
            }
        });
    }

    private final void startExport() {
        // Starts the picker with Uri.EMPTY as the initial-location hint.
        launchSaveDialog(Uri.EMPTY);
    }

    /**
     * Asks the system document picker to create a PDF with the pdf_name string as suggested title;
     * the chosen location returns to the activity's onActivityResult under requestCode.
     */
    private final void launchSaveDialog(Uri uri) {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/pdf");
        intent.putExtra("android.intent.extra.TITLE", getContext().getString(R.string.pdf_name));
        // The initial-location extra exists only from Android O, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
        }
        ((AppCompatActivity) context).startActivityForResult(intent, requestCode);
    }

    public final Context getContext() {
        return context;
    }

    public final AlertDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Public entry for a report of every row returned by getLatestExpenses.
     */
    public final String getAllExpensesHtml() {
        return buildAllExpensesReport();
    }

    /**
     * Public entry for one day's report; dateString follows the format rule of
     * buildDayExpensesReport.
     */
    public final String getDayExpensesHtml(String dateString) {
        return buildDayExpensesReport(dateString);
    }

    // Escapes user-entered text before it is placed into the report HTML.
    private static String escapeHtml(Object value) {
        // String.valueOf turns null into "null", so a missing value prints as that word, and
        // htmlEncode then escapes characters such as < and &.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Completion callback handed to PdfConverter.convert; the anonymous implementation in
     * exportWebViewToPdf reacts to it.
     */
    public interface ExportCallback {
        void onExportFinished();
    }
}
