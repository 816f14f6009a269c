// Stand-in for PdfiumCore of com.github.barteksc:pdfium-android, whose native PDFium code ships only Android ABIs and
// cannot run under Robolectric (newDocument throws UnsatisfiedLinkError). Only the members the served PDF viewer
// (com.github.mhiew:android-pdf-viewer) calls: it reads the document's page count, page size and title from the
// PDF itself and renders each page blank.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern MEDIA_BOX =
            Pattern.compile("/MediaBox\\s*\\[\\s*([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s*\\]");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(([^)]*)\\)");

    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Reads the document and closes the descriptor at once (closing it later through Android's IoBridge fails here). */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File not in PDF format or corrupted");
        }
        return new PdfDocument(text);
    }

    public int getPageCount(PdfDocument doc) {
        int count = 0;
        for (Matcher m = PAGE.matcher(doc.text); m.find(); ) {
            count++;
        }
        return count;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        Matcher box = MEDIA_BOX.matcher(doc.text);
        if (!box.find()) {
            return new Size(0, 0);
        }
        float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
        float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        return new Size((int) (width * dpi / 72), (int) (height * dpi / 72));
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        // nothing left open (see newDocument)
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        Matcher title = TITLE.matcher(doc.text);
        return new PdfDocument.Meta(title.find() ? title.group(1) : "");
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        return coords;
    }
}
