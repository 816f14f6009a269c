/*
 * Holds one outcome for observers: workout data, an error string resource id, or a logged-out
 * flag.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel

import com.daltatra.fli.mmstraining.data.model.workout.WorkoutDataContainer

data class WorkoutDetailViewModelResult (
    val success: WorkoutDataContainer? = null,
    val error: Int? = null,
    val isLogged: Boolean = true
)
