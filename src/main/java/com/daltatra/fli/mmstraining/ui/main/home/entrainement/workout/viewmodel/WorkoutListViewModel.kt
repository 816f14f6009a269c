/*
 * Requests the list of workouts of a given type and exposes the outcome as LiveData.
 * getWorkoutList starts the call with this view model as its callback, so onResponse or onFailure
 * later sets the single shared result. Assigning value directly relies on Retrofit's default
 * Android behaviour of running callbacks on the main thread.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.workout.WorkoutDataContainer
import com.daltatra.fli.mmstraining.data.network.WorkoutMMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WorkoutListViewModel(private val mmstrainingApiService: WorkoutMMStrainingApiService): ViewModel(), Callback<RequestResult<WorkoutDataContainer>> {
    private val _workoutListViewModelResult = MutableLiveData<WorkoutListViewModelResult>()
    val workoutListViewModelResult: LiveData<WorkoutListViewModelResult> = _workoutListViewModelResult

    fun getWorkoutList(token: String, type: String) {
        mmstrainingApiService.getWorkoutList(token, type).enqueue(this)
    }

    override fun onFailure(call: Call<RequestResult<WorkoutDataContainer>>, t: Throwable) {
        _workoutListViewModelResult.value =
            WorkoutListViewModelResult(error = R.string.error_get_workout)
    }

    override fun onResponse(call: Call<RequestResult<WorkoutDataContainer>>, response: Response<RequestResult<WorkoutDataContainer>>) {
        val requestResult = response.body()
        // An HTTP error status and a missing body both fall through to the generic error, the same
        // outcome as a network failure in onFailure.
        if (response.isSuccessful && requestResult != null) {
            // The data is passed on only when the server reports that the token is still valid.
            // Otherwise isLogged false is published with no error, leaving the screen to handle
            // the expired session.
            if (requestResult.isLogged) {
                _workoutListViewModelResult.value =
                    WorkoutListViewModelResult(success = requestResult.data)
            } else {
                _workoutListViewModelResult.value =
                    WorkoutListViewModelResult(isLogged = false)
            }
        } else {
            _workoutListViewModelResult.value =
                WorkoutListViewModelResult(error = R.string.error_get_workout)
        }
    }
}
