/*
 * Builds NotificationsViewModel instances for ViewModelProvider, giving each a new
 * MMStrainingApiService; any other requested class raises IllegalArgumentException.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

class NotificationsViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of NotificationsViewModel, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(NotificationsViewModel::class.java)
        ) {
            @Suppress("UNCHECKED_CAST")
            return NotificationsViewModel(MMStrainingApiService()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
