/*
 * Supplies ViewModelProvider with a MonTrainerViewModel backed by a fresh MMStrainingApiService;
 * requests for any unrelated class throw IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class MonTrainerViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MonTrainerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MonTrainerViewModel(MMStrainingApiService()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
