/*
 * Builds the workout view models for a ViewModelProvider, giving each its own new
 * MMStrainingApiService instance.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class WorkoutViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Checked first, so a requested supertype of both view models, such as ViewModel itself,
        // gets the list view model.
        if (modelClass.isAssignableFrom(WorkoutListViewModel::class.java)) {
            return WorkoutListViewModel(MMStrainingApiService()) as T
        } else if (modelClass.isAssignableFrom(WorkoutDetailViewModel::class.java)) {
            return WorkoutDetailViewModel(MMStrainingApiService()) as T
        }
        // Unmatched classes fail here rather than yield null.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
