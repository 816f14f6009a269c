package com.daltatra.fli.mmstraining.ui.onboarding.login

/**
 * Authentication result : success (user details) or error message.
 */
data class LoginResult<T>(
        val success: T? = null,
        val error: Int? = null,
        val errorMessage: String? = null
)
