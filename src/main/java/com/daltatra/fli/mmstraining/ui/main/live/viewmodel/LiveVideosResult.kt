/*
 * Holds one live-video request outcome: content plus payer value, an error string resource, or
 * logged-out state.
 */
package com.daltatra.fli.mmstraining.ui.main.live.viewmodel

import com.daltatra.fli.mmstraining.data.model.VideoElementDataContainer

data class LiveVideosResult(
    val success: VideoElementDataContainer? = null,
    val hasPayed: String? = null,
    val error: Int? = null,
    val isLogged: Boolean = true
)
