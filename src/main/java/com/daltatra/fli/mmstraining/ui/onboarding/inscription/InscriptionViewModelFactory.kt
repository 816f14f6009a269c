/*
 * Builds the two inscription form view models for ViewModelProvider, giving the first form a new
 * API service and the second none, and rejects any other class.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform.InscriptionFirstFormViewModel
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform.InscriptionSecondFormViewModel

class InscriptionViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches the first form's class or any of its supertypes, so a request for plain
        // ViewModel also gets the first form.
        if (modelClass.isAssignableFrom(InscriptionFirstFormViewModel::class.java)) {
            return InscriptionFirstFormViewModel(MMStrainingApiService()) as T
        }
        if (modelClass.isAssignableFrom(InscriptionSecondFormViewModel::class.java)) {
            return InscriptionSecondFormViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
