package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

/**
 * Data validation state of the first sign-up form.
 */
data class InscriptionFirstFormState(
    val usernameError: Int? = null, // invalid or already registered e-mail
    val nameError: Int? = null, // empty last name
    val firstnameError: Int? = null, // empty first name
    val passwordError: Int? = null, // empty password
    val confirmPasswordError: Int? = null, // confirmation different from the password
    val fromButton: Boolean = false // validation asked by the button
) {
    fun isDataValid(): Boolean = usernameError == null && nameError == null && firstnameError == null
            && passwordError == null && confirmPasswordError == null
}
