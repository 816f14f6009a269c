package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import com.daltatra.fli.mmstraining.data.model.VideoElementDataContainer

/**
 * A data class used in CoursEnLigneVideosViewModel
 */
data class CoursEnLigneVideosResult(
        val success: VideoElementDataContainer? = null,
        val hasPayed: String? = null,
        val error: Int? = null,
        val isLogged: Boolean = true
)
