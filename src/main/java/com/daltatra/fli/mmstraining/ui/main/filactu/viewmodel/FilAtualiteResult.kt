package com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel

import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteDataContainer

/**
 * News feed result : loaded publications or error message.
 */
data class FilAtualiteResult(
    val success: FilActualiteDataContainer? = null,
    val isFromRefresh: Boolean = false,
    val error: Int? = null,
    val isLogged: Boolean = true
)
