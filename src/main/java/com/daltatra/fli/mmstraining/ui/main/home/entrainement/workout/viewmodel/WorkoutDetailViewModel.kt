/*
 * Fetches one workout's details from the training API and publishes the outcome as LiveData for
 * the screen to observe. Each of the three getters starts an asynchronous call with this view
 * model as its callback. Every reply, whichever getter started it, replaces the same single
 * result, so when calls overlap, the last reply to arrive wins. Network failures and unsuccessful
 * or empty replies all map to the same error string.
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

class WorkoutDetailViewModel(private val mmstrainingApiService: WorkoutMMStrainingApiService): ViewModel(), Callback<RequestResult<WorkoutDataContainer>> {
    private val _workoutDetailViewModelResult = MutableLiveData<WorkoutDetailViewModelResult>()
    val workoutDetailViewModelResult: LiveData<WorkoutDetailViewModelResult> = _workoutDetailViewModelResult

    fun getMusculationWorkout(token: String, id: String) {
        mmstrainingApiService.getMusculationWorkout(token, id).enqueue(this)
    }

    fun getFitnessWorkout(token: String, id: String) {
        mmstrainingApiService.getFitnessWorkout(token, id).enqueue(this)
    }

    fun getCardioTrainingWorkout(token: String, id: String) {
        mmstrainingApiService.getCardioTrainingWorkout(token, id).enqueue(this)
    }

    override fun onFailure(call: Call<RequestResult<WorkoutDataContainer>>, t: Throwable) {
        _workoutDetailViewModelResult.value =
            WorkoutDetailViewModelResult(error = R.string.error_get_workout)
    }

    override fun onResponse(call: Call<RequestResult<WorkoutDataContainer>>, response: Response<RequestResult<WorkoutDataContainer>>) {
        val requestResult = response.body()
        if (response.isSuccessful && requestResult != null) {
            // A successful body still reports whether the session is valid. When it is not, the
            // result carries isLogged false with neither data nor an error, so observers must
            // check that flag before reading success.
            if (requestResult.isLogged) {
                _workoutDetailViewModelResult.value =
                    WorkoutDetailViewModelResult(success = requestResult.data)
            } else {
                _workoutDetailViewModelResult.value =
                    WorkoutDetailViewModelResult(isLogged = false)
            }
        } else {
            _workoutDetailViewModelResult.value =
                WorkoutDetailViewModelResult(error = R.string.error_get_workout)
        }
    }
}
