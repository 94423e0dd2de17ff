// Stand-in for the WebView's print renderer: prints the loaded page's text to a real PDF (PDFBox).
package stubs.webview;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.text.Html;
import android.util.Base64;
import android.webkit.WebView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registered for every run in src/test/resources/robolectric.properties. */
@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {
    private static final PDType1Font FONT = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final float FONT_SIZE = 11;
    private static final float LEADING = 14;
    /** Page margin in points, added to the margins the print attributes ask for. */
    private static final float MARGIN = 36;

    private String html;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        html = data;
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        html = "base64".equals(encoding) ? new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8) : data;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            private PDRectangle page;
            private float left;
            private float top;
            private final List<List<String>> pages = new ArrayList<>();

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                PrintAttributes.MediaSize size = newAttributes.getMediaSize() == null
                        ? PrintAttributes.MediaSize.ISO_A4 : newAttributes.getMediaSize();
                PrintAttributes.Margins margins = newAttributes.getMinMargins() == null
                        ? PrintAttributes.Margins.NO_MARGINS : newAttributes.getMinMargins();
                page = new PDRectangle(points(size.getWidthMils()), points(size.getHeightMils()));
                left = MARGIN + points(margins.getLeftMils());
                top = MARGIN + points(margins.getTopMils());
                float width = page.getWidth() - left - MARGIN - points(margins.getRightMils());
                int perPage = Math.max(1, (int) ((page.getHeight() - top - MARGIN - points(margins.getBottomMils())) / LEADING));
                // Only the page's text is laid out, in one font and size; images, styles and links
                // that the real WebView prints are dropped.
                List<String> lines = new ArrayList<>();
                try {
                    for (String paragraph : text(html)) {
                        wrap(paragraph, width, lines);
                    }
                } catch (IOException e) {
                    callback.onLayoutFailed(e.toString());
                    return;
                }
                pages.clear();
                for (int i = 0; i < lines.size() || pages.isEmpty(); i += perPage) {
                    pages.add(lines.subList(i, Math.min(lines.size(), i + perPage)));
                }
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(pages.size())
                        .build(), !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // The requested page ranges and the cancellation signal are not looked at: every
                // laid-out page is written and the callback reports all pages.
                ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                try (PDDocument document = new PDDocument()) {
                    for (List<String> lines : pages) {
                        PDPage pdfPage = new PDPage(page);
                        document.addPage(pdfPage);
                        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                            content.beginText();
                            content.setFont(FONT, FONT_SIZE);
                            content.setLeading(LEADING);
                            content.newLineAtOffset(left, page.getHeight() - top - FONT_SIZE);
                            for (String line : lines) {
                                content.showText(line);
                                content.newLine();
                            }
                            content.endText();
                        }
                    }
                    document.save(pdf);
                    // The descriptor stays open: whoever passed it closes it.
                    FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    out.write(pdf.toByteArray());
                    out.flush();
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                    return;
                }
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        };
    }

    private static float points(int mils) {
        return mils * 72f / 1000;
    }

    /** The text a browser shows for the HTML: one entry per block, whitespace collapsed. */
    static List<String> text(String html) {
        // A rough regex conversion, not browser rendering: table cells join with spaces on one
        // line, and list items get no bullets or numbers.
        String text = html == null ? "" : html.replaceAll("\\s+", " ")
                .replaceAll("(?is)<(head|style|script|title)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)<(br|/?(p|div|h[1-6]|tr|li|ul|ol|table|pre|blockquote|hr|body))\\b[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]\\s*>", " ")
                .replaceAll("<[^>]*>", "");
        Matcher entity = Pattern.compile("&(#\\d+|#[xX][0-9a-fA-F]+|[a-zA-Z]+\\d*);").matcher(text);
        StringBuilder decoded = new StringBuilder();
        while (entity.find()) {
            String value = Html.fromHtml(entity.group(), Html.FROM_HTML_MODE_LEGACY).toString();
            entity.appendReplacement(decoded, Matcher.quoteReplacement(value));
        }
        entity.appendTail(decoded);
        List<String> blocks = new ArrayList<>();
        for (String block : decoded.toString().split("\n")) {
            block = printable(block.replace('\u00a0', ' ').replaceAll(" {2,}", " ").trim());
            if (!block.isEmpty()) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    /** Characters the standard font cannot draw become '?'. */
    private static String printable(String text) {
        StringBuilder printable = new StringBuilder();
        text.codePoints().forEach(c -> {
            String s = new String(Character.toChars(c));
            try {
                FONT.encode(s);
                printable.append(s);
            } catch (IOException | IllegalArgumentException e) {
                // Characters outside the WinAnsi set of the standard Helvetica font print as '?',
                // where a WebView would draw them with system fonts.
                printable.append('?');
            }
        });
        return printable.toString();
    }

    /** Breaks a paragraph into lines that fit the width, at spaces or, for long words, anywhere. */
    private static void wrap(String paragraph, float width, List<String> lines) throws IOException {
        String line = "";
        for (String word : paragraph.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (width(longer) <= width) {
                line = longer;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            line = word;
            while (width(line) > width) {
                int cut = line.length() - 1;
                while (cut > 1 && width(line.substring(0, cut)) > width) {
                    cut--;
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        lines.add(line);
    }

    private static float width(String text) throws IOException {
        return FONT.getStringWidth(text) / 1000 * FONT_SIZE;
    }
}
