package com.daltatra.fli.mmstraining.ui.onboarding.login

/**
 * Data validation state of the login form.
 */
data class LoginFormState(val usernameError: Int? = null,
                          val passwordError: Int? = null,
                          val isFromButton: Boolean = false,
                          val isDataValid: Boolean = false)
