/*
 * Builds the three profile ViewModels for a ViewModelProvider and gives each a new
 * MMStrainingApiService made at that moment. The when checks run in order and the first match
 * wins, and any other class throws IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class ProfileViewModelFactory : ViewModelProvider.Factory {
    /**
     * The cast holds because each branch runs only when the built instance's class is assignable
     * to modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(SharedProfileViewModel::class.java) -> {
                SharedProfileViewModel(MMStrainingApiService()) as T
            }
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                ProfileViewModel(MMStrainingApiService()) as T
            }
            modelClass.isAssignableFrom(ProfileOptionsViewModel::class.java) -> {
                ProfileOptionsViewModel(MMStrainingApiService()) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
