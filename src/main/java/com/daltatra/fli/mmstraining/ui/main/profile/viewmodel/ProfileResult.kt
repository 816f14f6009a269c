package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

/**
 * The request result or the error message.
 */
data class ProfileResult<T>(
    val success: T? = null,
    val error: Int? = null,
    val isUpdate: Boolean = false,
    val isLogged: Boolean = true
)
