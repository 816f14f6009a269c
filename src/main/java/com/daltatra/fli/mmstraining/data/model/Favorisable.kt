/*
 * Holds a favourite flag and maps it to a selected or unselected drawable.
 */
package com.daltatra.fli.mmstraining.data.model

import com.daltatra.fli.mmstraining.R

open class Favorisable(var favoris: Int = 1) {

    /**
     * Returns the flipped flag without storing it: any positive value gives 0, zero or negative
     * gives 1.
     */
    open fun toggleFavoris(): Int {
        return if (favoris > 0) 0 else 1
    }

    val resourceForFavoris: Int
        get() = if (favoris == 1) R.drawable.ic_favoris_selected else R.drawable.ic_favoris
}
