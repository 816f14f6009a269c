/*
 * Fetches live video content for a token through the API service and publishes each outcome as a
 * LiveVideosResult on LiveData. A call to getLiveVideo queues the request. The Retrofit callback
 * then sets a single result for that request. The result holds data and payer value when the body
 * reports a logged-in user, or a logged-out marker otherwise. HTTP errors, empty bodies and
 * network failures all produce an error resource.
 */
package com.daltatra.fli.mmstraining.ui.main.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.VideoElementDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveVideosViewModel( private val mmstrainingApiService: MMStrainingApiService) : ViewModel() {

    private val _liveVideosResult = MutableLiveData<LiveVideosResult>()
    val liveVideosResult: LiveData<LiveVideosResult> = _liveVideosResult


    fun getLiveVideo(token: String) {
        mmstrainingApiService.getVideoLive(token).enqueue(object :
            Callback<RequestResult<VideoElementDataContainer>> {
            override fun onResponse(
                call: Call<RequestResult<VideoElementDataContainer>>,
                response: Response<RequestResult<VideoElementDataContainer>>
            ) {
                val videosResult = response.body()
                // A 2xx response with an empty body takes the error branch, just as a non-2xx
                // response does.
                if (response.isSuccessful && videosResult != null) {
                    if (videosResult.isLogged) {
                        // Assigning value directly relies on Retrofit delivering enqueue callbacks
                        // on the Android main thread.
                        _liveVideosResult.value = LiveVideosResult(
                            success = videosResult.data,
                            hasPayed = videosResult.payer
                        )
                    } else {
                        // Here success and hasPayed stay null.
                        _liveVideosResult.value = LiveVideosResult(isLogged = false)
                    }
                } else {
                    _liveVideosResult.value = LiveVideosResult(error = R.string.error_videos)
                }
            }

            override fun onFailure(call: Call<RequestResult<VideoElementDataContainer>>, t: Throwable) {
                _liveVideosResult.value = LiveVideosResult(error = R.string.error_videos)
            }
        })
    }

}
