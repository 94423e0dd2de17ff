package jalrevik.com.cabtracker

import android.os.Handler

/**
 * Builds the report HTML for either all records or a single day.
 */
class HtmlCodeLoader(
    private val activity: PDFPreviewActivity,
    private val preview: Any,
    private val exporter: PdfReportExporter
) {
    fun load(): String? {
        //post an empty task to the main looper before building the html
        Handler(activity.mainLooper).post {
            noOp()
        }

        //"AllTime" exports every record, otherwise the report for the given day
        if (preview == "AllTime") {
            return exporter.getAllExpensesHtml()
        } else {
            return exporter.getDayExpensesHtml(preview as String)
        }
    }

    private fun noOp() {
    }
}
