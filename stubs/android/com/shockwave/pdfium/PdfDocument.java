// Stand-in for com.github.barteksc:pdfium-android (see PdfiumCore): the opened document, as the PDF viewer sees it.
package com.shockwave.pdfium;

import android.graphics.RectF;

public class PdfDocument {
    final String text;

    PdfDocument(String text) {
        this.text = text;
    }

    public static class Meta {
        private final String title;

        Meta(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Bookmark {
    }

    /**
     * Every getter gives null here, whereas the library's links carry their bounds, target page
     * and URI.
     */
    public static class Link {
        public RectF getBounds() {
            return null;
        }

        public Integer getDestPageIdx() {
            return null;
        }

        public String getUri() {
            return null;
        }
    }
}
