/*
 * Builds the course view models for a ViewModelProvider. create tests the requested class against
 * three known types in order and returns a new instance wired to its own freshly constructed
 * MMStrainingApiService.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

/**
 * CoursEnLigneViewModelFactory
 * @description Factory qui fournit le ViewModel souhaité
 */
@Suppress("UNCHECKED_CAST")
class CoursEnLigneViewModelFactory() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also matches a supertype, so a request for ViewModel itself is
            // answered by this first branch.
            modelClass.isAssignableFrom(CoursEnLigneCategorieViewModel::class.java) -> {
                CoursEnLigneCategorieViewModel(MMStrainingApiService()) as T
            }
            modelClass.isAssignableFrom(CoursEnLigneVideosViewModel::class.java) -> {
                CoursEnLigneVideosViewModel(MMStrainingApiService()) as T
            }
            modelClass.isAssignableFrom(CoursEnLigneCategorieFavorisViewModelViewModel::class.java) -> {
                CoursEnLigneCategorieFavorisViewModelViewModel(MMStrainingApiService()) as T
            }
            else -> {
                // Any other class ends here, so each new view model needs its own branch above.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
