/*
 * Checks the PDF report end to end: it seeds a database with one vehicle and two trips on
 * consecutive days, opens PDFPreviewActivity for a chosen span, waits for its WebView to be
 * filled, then taps print and reads the produced PDF back as text with PDFBox. The "preview" extra
 * picks the span, either "AllTime" or one yyyy-MM-dd day.
 */
package jalrevik.com.cabtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PdfReportTest {

    /** Two trips on two days, then the preview, waited for until its report is loaded. */
    private static PDFPreviewActivity preview(String preview) throws InterruptedException {
        // The rows are written and the connection closed before the activity is built, so both
        // trips are already stored when the preview reads them.
        CabDatabase db = new CabDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertVehicle("KA-01-1234", 4);
        db.insertExpense(1200, 1250, "Airport", "Station", 5, 500, 900, 100, 20,
                "2024-03-05", 20240305, 1, 12.5, "Toll paid");
        db.insertExpense(1250, 1300, "Mall", "Harbour", 0, 0, 300, 0, 0,
                "2024-03-06", 20240306, 1, 10, null);
        db.close();
        PDFPreviewActivity activity = Robolectric.buildActivity(PDFPreviewActivity.class,
                new Intent().putExtra("preview", preview)).setup().get();
        WebView web = activity.findViewById(ViewIds.layout_preview);
        // Polls every 25 ms, idling the main looper each time so callbacks posted to it run, until
        // the WebView has received data through loadDataWithBaseURL or 60 seconds pass; on timeout
        // it returns the activity without failing.
        for (long end = System.currentTimeMillis() + 60_000;
             shadowOf(web).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(File pdf) throws IOException {
        // try-with-resources closes the PDDocument even if text extraction throws.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    public void printsAllRecordsToTheChosenDocument() throws Exception {
        PDFPreviewActivity activity = preview("AllTime");
        activity.findViewById(ViewIds.fab_print).performClick();

        // Printing asks where to save through ACTION_CREATE_DOCUMENT; the test plays the document
        // picker by answering that request with a file URI for a fresh temp file.
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("application/pdf", save.intent.getType());
        File document = File.createTempFile("report", ".pdf");
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));

        // Once the result is handled the activity finishes, and the chosen file must hold text
        // from both trips, the vehicle number and the first trip's note.
        assertTrue(activity.isFinishing());
        String text = text(document);
        for (String shown : new String[]{"Cab Tracker", "Airport to Station", "Mall to Harbour", "KA-01-1234",
                "Trip cost = 625.00", "Toll paid"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
    }

    @Test
    public void oneDayReportHoldsOnlyThatDay() throws Exception {
        PDFPreviewActivity activity = preview("2024-03-06");
        activity.findViewById(ViewIds.fab_print).performClick();

        // The PDF is read from the cache copy named by R.string.pdf_name under cache/cabtracker
        // before the save request is answered, so it already exists as soon as print is tapped.
        String text = text(new File(new File(activity.getCacheDir(), "cabtracker"), activity.getString(R.string.pdf_name)));
        assertTrue(text, text.contains("Mall to Harbour"));
        // Airport appears only in the 2024-03-05 trip, so its absence shows the one-day report
        // left that day out.
        assertFalse(text, text.contains("Airport"));
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the save request, with no data intent, still finishes the activity.
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
