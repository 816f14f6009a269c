package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer

/**
 * Result of the profile update requests.
 */
data class SharedProfileResult(
        val success: UserProfileDataContainer? = null,
        val errorMessage: String? = null,
        val error: Int? = null,
        val isLogged: Boolean = true
)
