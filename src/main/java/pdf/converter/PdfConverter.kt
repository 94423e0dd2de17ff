/*
 * Renders a PrintDocumentAdapter's content into a file in two passes: a layout pass, then a write
 * pass. convert starts the adapter and asks for a layout on A4 at 600 dpi. Only a finished layout
 * leads on to write, which opens the file and asks for all pages. Both passes end in onFinish, and
 * a finished write closes the file before the callback runs. A single shared instance serves every
 * caller through instance.
 */
package pdf.converter

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Log
import jalrevik.com.cabtracker.PdfReportExporter
import java.io.File

/**
 * Prints a PrintDocumentAdapter (a WebView's, say) to a PDF file on A4 without margins. The
 * callback hears only of success; a failed layout or write is logged and leaves the file
 * incomplete.
 */
class PdfConverter private constructor() {

    fun convert(context: Context, adapter: PrintDocumentAdapter, file: File, callback: PdfReportExporter.ExportCallback) {
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        // onStart has to come before onLayout. The onFinish calls below end the adapter's print
        // session on every outcome.
        adapter.onStart()
        // Null old attributes mark this as the first layout. No cancellation signal is passed, so
        // this layout cannot be cancelled.
        adapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                write(adapter, file, callback)
            }

            override fun onLayoutFailed(error: CharSequence?) {
                Log.e(TAG, "Layout failed: $error")
                adapter.onFinish()
            }
        }, Bundle())
    }

    private fun write(adapter: PrintDocumentAdapter, file: File, callback: PdfReportExporter.ExportCallback) {
        // Truncate empties any existing file, so a shorter report written over a longer one keeps
        // none of the old bytes.
        val descriptor = ParcelFileDescriptor.open(file,
            ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE)
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), descriptor, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<PageRange>) {
                // The descriptor is closed on both outcomes. On success it is closed before the
                // callback, so the file is already closed when the caller is told.
                descriptor.close()
                adapter.onFinish()
                callback.onExportFinished()
            }

            override fun onWriteFailed(error: CharSequence?) {
                Log.e(TAG, "Write failed: $error")
                descriptor.close()
                adapter.onFinish()
            }
        })
    }

    companion object {
        private const val TAG = "PdfConverter"

        /**
         * Created on first use. Kotlin's lazy delegate is synchronized by default, so concurrent
         * first calls still get the same instance.
         */
        val instance: PdfConverter by lazy { PdfConverter() }
    }
}
