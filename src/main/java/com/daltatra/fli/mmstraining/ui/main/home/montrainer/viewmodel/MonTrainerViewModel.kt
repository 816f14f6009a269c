/*
 * Makes two asynchronous backend calls for the trainer screen: one loads the training planning and
 * the other marks a session or video as done. Both publish into one shared LiveData. The observer
 * can tell the outcomes apart only by which fields are set: success is filled only by
 * getMonTrainer, while an all-default result means the mark-done call succeeded. Values are
 * assigned with .value, relying on Retrofit's enqueue delivering callbacks on the Android main
 * thread.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.cours.MonTrainer
import com.daltatra.fli.mmstraining.data.model.cours.Seance
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MonTrainerViewModel(private val mmstrainingApiService: MMStrainingApiService) : ViewModel() {
    private val _monTrainerViewModelResult = MutableLiveData<MonTrainerViewModelResult>()
    val monTrainerViewModelResult: LiveData<MonTrainerViewModelResult> = _monTrainerViewModelResult

    fun setSeanceEffectuee(videoModel: VideoElement, token: String) {
        var varTypeVideo =  "video"
        // A Seance is sent as type "seance" with its refSeance; any other VideoElement is sent as
        // "video" with its refVideo.
        val numVideo = when(videoModel) {
            is Seance -> {
                varTypeVideo = "seance"
                videoModel.refSeance
            }
            else -> videoModel.refVideo

        }

        mmstrainingApiService.setTrainingPlanningDone(token, varTypeVideo, videoModel.categorie, numVideo).enqueue(object :
            Callback<RequestResult<Any>> {

            // Transport-level failures report only a string resource id; the Throwable is not
            // kept.
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                _monTrainerViewModelResult.value = MonTrainerViewModelResult(error = R.string.error_update_data)
            }


            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                val servResponseBody = response.body()
                // HTTP error codes and empty bodies both end in the same error_update_data result.
                if (response.isSuccessful && servResponseBody != null) {
                    // A logged-out reply carries no error id, so observers must check isLogged
                    // separately from error.
                    if (servResponseBody.isLogged) {
                        _monTrainerViewModelResult.value = MonTrainerViewModelResult()
                    } else {
                        _monTrainerViewModelResult.value = MonTrainerViewModelResult(isLogged = false)
                    }
                } else {
                    _monTrainerViewModelResult.value = MonTrainerViewModelResult(error = R.string.error_update_data)
                }
            }
        })
    }

    fun getMonTrainer(token: String) {
        mmstrainingApiService.getTrainingPlanning(token).enqueue(object : Callback<RequestResult<MonTrainer>> {
            override fun onFailure(call: Call<RequestResult<MonTrainer>>, t: Throwable) {
                _monTrainerViewModelResult.value = MonTrainerViewModelResult(error = R.string.error_get_mon_trainer)
            }

            override fun onResponse(call: Call<RequestResult<MonTrainer>>, response: Response<RequestResult<MonTrainer>>) {
                // The body is read again below so the compiler can smart-cast it to non-null.
                if (response.isSuccessful && response.body() != null) {
                    val servResponseBody = response.body()
                    if (servResponseBody != null && servResponseBody.isLogged) {
                        // payer from the response is exposed as hasPayed next to the planning
                        // data.
                        _monTrainerViewModelResult.value = MonTrainerViewModelResult(success = servResponseBody.data, hasPayed = servResponseBody.payer)
                    } else {
                        _monTrainerViewModelResult.value = MonTrainerViewModelResult(isLogged = false)
                    }

                } else {
                    _monTrainerViewModelResult.value = MonTrainerViewModelResult(error = R.string.error_get_mon_trainer)
                }
            }
        })

    }
}
