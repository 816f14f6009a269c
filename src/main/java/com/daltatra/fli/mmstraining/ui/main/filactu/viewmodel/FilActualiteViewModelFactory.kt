/*
 * Builds the filactu view models for a ViewModelProvider, giving each one a new
 * MMStrainingApiService; any other requested class throws IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class FilActualiteViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype of the view model, so the unchecked
        // cast to T still holds in that case.
        if (modelClass.isAssignableFrom(FilAtualiteViewModel::class.java))
            return FilAtualiteViewModel(MMStrainingApiService()) as T
        if (modelClass.isAssignableFrom(FilAtualiteCommentsViewModel::class.java))
            return FilAtualiteCommentsViewModel(MMStrainingApiService()) as T
        else
            throw IllegalArgumentException("Unknown ViewModel class")
    }
}
