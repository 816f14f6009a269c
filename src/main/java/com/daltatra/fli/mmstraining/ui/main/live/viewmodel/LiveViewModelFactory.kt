/*
 * Builds LiveVideosViewModel for ViewModelProvider, each time with a new MMStrainingApiService;
 * other classes throw IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.main.live.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class LiveViewModelFactory: ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Requests for a supertype, such as ViewModel itself, also pass this check.
        if (modelClass.isAssignableFrom((LiveVideosViewModel::class.java))) {
            return LiveVideosViewModel(MMStrainingApiService()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
