/*
 * Fetches the videos of one menu, identified by refMenu, for a token and exposes the outcome as
 * LiveData. It follows the same flow as the category ViewModel: getVideoByMenu enqueues a Retrofit
 * call, and the callback posts one result holding the videos with a payment flag, an error string
 * resource, or a logged-out flag.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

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

/**
 * This viewModel allows to fetch the videos of a menu
 */
class CoursEnLigneVideosViewModel(private val mmstrainingApiService: MMStrainingApiService): ViewModel() {

    /**
     * If getVideoByMenu is called for another menu before the first reply arrives, values are
     * posted in response order rather than call order.
     */
    private val _coursEnLigneVideosResult = MutableLiveData<CoursEnLigneVideosResult>()
    val coursEnLigneVideosResult: LiveData<CoursEnLigneVideosResult> = _coursEnLigneVideosResult

    /**
     * This method posts a CoursEnLigneVideosResult to the LiveData:
     * A success result or an error
     */
    fun getVideoByMenu(token: String, refMenu: String) {
        val call: Call<RequestResult<VideoElementDataContainer>> = mmstrainingApiService.getVideoByMenu(token, refMenu)

        call.enqueue(object : Callback<RequestResult<VideoElementDataContainer>> {
            override fun onFailure(call: Call<RequestResult<VideoElementDataContainer>>, t: Throwable) {
                _coursEnLigneVideosResult.value = CoursEnLigneVideosResult(error = R.string.error_videos)
            }

            override fun onResponse(call: Call<RequestResult<VideoElementDataContainer>>, response: Response<RequestResult<VideoElementDataContainer>>) {
                val result = response.body()
                if (response.isSuccessful && result != null) {
                    if (result.isLogged) {
                        // The payer flag from the body is passed along with the data so the view
                        // can tell whether the user has paid. It is set only on this logged-in
                        // path.
                        _coursEnLigneVideosResult.value = CoursEnLigneVideosResult(success = result.data, hasPayed = result.payer)
                    } else {
                        _coursEnLigneVideosResult.value = CoursEnLigneVideosResult(isLogged = false)
                    }
                } else {
                    // Non-2xx statuses and empty bodies post the same videos error message as
                    // network failures.
                    _coursEnLigneVideosResult.value = CoursEnLigneVideosResult(error = R.string.error_videos)
                }
            }
        })
    }
}
