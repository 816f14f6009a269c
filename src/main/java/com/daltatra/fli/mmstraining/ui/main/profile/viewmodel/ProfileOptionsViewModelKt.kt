package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

/**
 * TAG for the Logs
 */
const val ProfileOptionsViewModel_TAG = "ProfileOptionsViewModel"
