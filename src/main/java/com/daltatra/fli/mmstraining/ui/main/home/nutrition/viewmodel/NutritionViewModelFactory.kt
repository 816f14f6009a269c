/*
 * Builds a NutritionViewModel with a new MMStrainingApiService for ViewModelProvider and rejects
 * any other requested class.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class NutritionViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts NutritionViewModel or a supertype, so the unchecked cast to T
        // holds.
        return if (modelClass.isAssignableFrom(NutritionViewModel::class.java)) {
            NutritionViewModel(
                MMStrainingApiService()
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
