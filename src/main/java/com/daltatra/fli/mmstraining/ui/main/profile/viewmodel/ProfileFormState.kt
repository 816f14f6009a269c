package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

/**
 * Form field informations of the profile form
 */
data class ProfileFormState(
    val nameError: Int?,
    val firstnameError: Int?,
    val heightError: Int?,
    val weightError: Int?,
    val isDataValid: Boolean = false
)
