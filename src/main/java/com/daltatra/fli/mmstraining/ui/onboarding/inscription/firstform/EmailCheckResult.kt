/*
 * Holds an optional typed success value, an integer error code and an error message, each null by
 * default.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

data class EmailCheckResult<out T: Any>(
    val success: T? = null,
    val error: Int? = null,
    val errorMessage: String? = null
)
