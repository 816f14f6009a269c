package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuDataContainer

/**
 * data class used in CoursEnLigneCategorieViewModel class
 */
data class CoursEnLigneCategorieResult(
        val success: CoursCategorieMenuDataContainer? = null,
        val error: Int? = null,
        val isLogged: Boolean = true
)
