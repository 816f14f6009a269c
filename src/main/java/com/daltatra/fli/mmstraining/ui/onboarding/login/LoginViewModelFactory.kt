/*
 * Creates LoginViewModel for ViewModelProvider with a new MMStrainingApiService, because the view
 * model needs a constructor argument. Any other requested class is refused with
 * IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
class LoginViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(MMStrainingApiService()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
