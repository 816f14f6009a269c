/*
 * A click listener that shows the popup menu it was built with each time its view is clicked.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.view.View
import androidx.appcompat.widget.PopupMenu

internal class ShowPopupMenuClickListener (private val popupMenu: PopupMenu)
    :
    View.OnClickListener {
    override fun onClick(view: View?) {
        popupMenu.show()
    }
}
