/*
 * Shows an expense report as HTML in a WebView and lets the user export it as a PDF. onCreate
 * reads the "preview" extra, shows a progress dialog that cannot be dismissed by the user, sets up
 * the WebView and starts loadData. loadData builds the HTML on Dispatchers.Default through
 * HtmlCodeLoader, then hands it to showPreview on the main thread. showPreview either closes the
 * dialog and shows the page, or reports no data and hides the print button. The print button
 * passes the WebView to PdfReportExporter. onActivityResult copies the cached PDF into the chosen
 * document and finishes.
 */
package jalrevik.com.cabtracker

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jalrevik.com.cabtracker.settings2.AppSetup

class PDFPreviewActivity : BaseActivity() {

    /**
     * After onCreate this holds the String extra when there is one, otherwise the Int extra, or 0
     * when neither is present, so it is never null by the time loadData runs.
     */
    var preview: Any? = null
    lateinit var dialog: AlertDialog
    /**
     * Runs on the main thread and is cancelled in onDestroy, which stops a report still being
     * built.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    private fun loadData(exporter: PdfReportExporter, preview: Any) {
        coroutineScope.launch {
            // ⚙️ Background work (HTML generation)
            val htmlCode = withContext(Dispatchers.Default) {
                HtmlCodeLoader(this@PDFPreviewActivity, preview, exporter).load()
            }

            // 💬 UI update on main thread
            Handler(mainLooper).post {
                showPreview(htmlCode, this@PDFPreviewActivity)
            }
        }
    }

    private fun showPreview(htmlCode: String?, activity: PDFPreviewActivity) {
        // A null result means there was nothing to report, so the dialog closes with a toast and
        // printing is not offered.
        if (htmlCode == null) {
            activity.showNoDataMessage(activity.dialog)
            //hide floating action button
            activity.findViewById<FloatingActionButton>(ViewIds.fab_print).hide()
        } else {
            activity.findViewById<FloatingActionButton>(ViewIds.fab_print).show()
            activity.dialog.cancel()
            activity.findViewById<WebView>(ViewIds.layout_preview).loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null)
        }
    }


    /**
     * Exports whatever page the WebView currently shows.
     */
    private fun printPreview(pdfPrinter: PdfReportExporter, activity: PDFPreviewActivity, view: View) {
        val preview: WebView = activity.findViewById<View>(ViewIds.layout_preview) as WebView
        pdfPrinter.exportWebViewToPdf(preview)
    }

    fun showNoDataMessage(dialog: AlertDialog) {
        dialog.cancel()
        Toast.makeText(this, "No data to print!!", Toast.LENGTH_LONG).show()
    }

    /**
     * On API 21 to 25, when the activity's uiMode matches the application's, the override is
     * dropped and the superclass method is never called.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {

        //Skip the override on API 21 to 25 when the ui mode is unchanged
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1) {
            if (resources.configuration.uiMode == applicationContext.resources.configuration.uiMode) {
                return
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * A document chosen in the save dialog receives the printed PDF from the cache. Any returning
     * result closes the preview, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val document = data?.data
        if (resultCode == RESULT_OK && document != null) {
            // Reads the PDF from the cabtracker folder in the cache directory. use closes both
            // streams, and the !! throws if the resolver cannot open the chosen document.
            File(File(cacheDir, "cabtracker"), getString(R.string.pdf_name)).inputStream().use { pdf ->
                contentResolver.openOutputStream(document)!!.use { pdf.copyTo(it) }
            }
        }
        //finish the activity when a result comes back
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSetup().applyTheme(this)
        setContentView(R.layout.activity_pdf_preview)

        preview = intent
            .getStringExtra("preview") ?: intent.getIntExtra("preview", 0)

        val pdfPrinter = PdfReportExporter(this)
        val builder = AlertDialog.Builder(this)
        builder.setView(R.layout.dialog_progress_pdf)
        // Because the user cannot cancel it, the dialog closes only through showPreview,
        // showNoDataMessage or onDestroy.
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.show()

        // Starting fully zoomed out, with a wide viewport and overview mode, fits the whole report
        // width on screen. Pinch zoom works while the zoom buttons stay hidden.
        findViewById<WebView>(ViewIds.layout_preview).setInitialScale(1)
        findViewById<WebView>(ViewIds.layout_preview).settings.useWideViewPort = true
        findViewById<WebView>(ViewIds.layout_preview).settings.loadWithOverviewMode = true
        findViewById<WebView>(ViewIds.layout_preview).settings.setSupportZoom(true)
        findViewById<WebView>(ViewIds.layout_preview).settings.builtInZoomControls = true
        findViewById<WebView>(ViewIds.layout_preview).settings.displayZoomControls = false

        // The dialog must be created before this call, because showPreview reads the lateinit
        // dialog field.
        loadData(pdfPrinter, preview!!)

        findViewById<FloatingActionButton>(ViewIds.fab_print).setOnClickListener { view ->
            printPreview(pdfPrinter, this, view)

        }
    }

    override fun onDestroy() {
        // Stops a report still being built for this screen, and its progress dialog.
        coroutineScope.cancel()
        // Dismissing the dialog before the window goes away keeps Android from reporting a leaked
        // window.
        dialog.dismiss()
        super.onDestroy()
    }


}
