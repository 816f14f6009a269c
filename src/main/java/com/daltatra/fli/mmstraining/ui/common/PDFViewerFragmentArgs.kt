/*
 * Holds the PDF viewer's two required navigation arguments, writing them to a Bundle under the
 * keys "pdfName" and "title" and reading them back with strict checks.
 */
package com.daltatra.fli.mmstraining.ui.common

import android.os.Bundle
import androidx.navigation.NavArgs

data class PDFViewerFragmentArgs(
        val pdfName: String,
        val title: String
) : NavArgs {
        /**
         * Uses the same keys that fromBundle reads, so toBundle followed by fromBundle gives an
         * equal object.
         */
        fun toBundle(): Bundle {
                val result = Bundle()
                result.putString("pdfName", this.pdfName)
                result.putString("title", this.title)
                return result
        }

        companion object {
                @JvmStatic
                fun fromBundle(bundle: Bundle): PDFViewerFragmentArgs {
                        bundle.classLoader = PDFViewerFragmentArgs::class.java.classLoader
                        val __pdfName : String?
                        if (bundle.containsKey("pdfName")) {
                                __pdfName = bundle.getString("pdfName")
                                if (__pdfName == null) {
                                        throw IllegalArgumentException("Argument \"pdfName\" is marked as non-null but was passed a null value.")
                                }
                        } else {
                                throw IllegalArgumentException("Required argument \"pdfName\" is missing and does not have an android:defaultValue")
                        }
                        val __title : String?
                        if (bundle.containsKey("title")) {
                                __title = bundle.getString("title")
                                if (__title == null) {
                                        throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                                }
                        } else {
                                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
                        }
                        // Reached only when both strings were found and non-null, matching the
                        // non-null constructor parameters.
                        return PDFViewerFragmentArgs(__pdfName, __title)
                }
        }
}
