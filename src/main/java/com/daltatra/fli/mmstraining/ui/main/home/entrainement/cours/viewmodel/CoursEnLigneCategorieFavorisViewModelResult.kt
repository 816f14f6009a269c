/*
 * Holds one outcome of a favourites request: menu data with payment status, an error string id, a
 * logged-out flag, or the sent favoris value.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieFavorisMenuDataContainer

data class CoursEnLigneCategorieFavorisViewModelResult(
        val success: CoursCategorieFavorisMenuDataContainer? = null,
        val hasPayed: String? = null,
        val error: Int? = null,
        val isLogged: Boolean = true,
        val favoris: Int? = null
)
