/*
 * Shows a PDF packaged in the app's assets, named by the pdfName navigation argument, opened on
 * the first page with no password.
 */
package com.daltatra.fli.mmstraining.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.github.barteksc.pdfviewer.PDFView

class PDFViewerFragment : BaseMMStrainingFragment() {

    /**
     * Built lazily from the fragment's arguments on first access, which throws if pdfName or title
     * is missing or null.
     */
    private val args: PDFViewerFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_pdf_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<PDFView>(R.id.pdfView).fromAsset(args.pdfName)
            .password(null)
            .defaultPage(0)
            .onPageError { page, _ ->
                Toast.makeText(
                    context,
                    "Error at page: $page", Toast.LENGTH_LONG
                ).show()
            }
            .load()
    }
}
