package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions

/**
 * The request result or the error message.
 */
data class ProfileOptionsResult(
    val success: ProfileOptions? = null,
    val error: Int? = null,
    val isLogged: Boolean = true
)
