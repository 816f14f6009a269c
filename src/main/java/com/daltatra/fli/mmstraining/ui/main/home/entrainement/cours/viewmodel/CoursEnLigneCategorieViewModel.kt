/*
 * Fetches the online course category menu for a token through the API service and exposes the
 * outcome as LiveData. The view calls getCoursEnLigneMenu and observes
 * coursEnLigneCategorieResult. The Retrofit callback turns each reply into one result object that
 * carries either the menu data, an error string resource, or a logged-out flag.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This viewModel allows to fetch all categories
 */
class CoursEnLigneCategorieViewModel(private val mmstrainingApiService: MMStrainingApiService) : ViewModel() {

    /**
     * Only this ViewModel writes the mutable holder, while observers get the read-only view below.
     * Each new value replaces the previous one, so with overlapping calls observers keep whichever
     * response arrived last.
     */
    private val _coursEnLigneCategorieResult = MutableLiveData<CoursEnLigneCategorieResult>()
    val coursEnLigneCategorieResult: LiveData<CoursEnLigneCategorieResult> = _coursEnLigneCategorieResult

    /**
     * This method posts a CoursEnLigneCategorieResult to the LiveData:
     * A success result or an error
     */
    fun getCoursEnLigneMenu(token: String) {
        val call: Call<RequestResult<CoursCategorieMenuDataContainer>> = mmstrainingApiService.getCoursEnLigneMenu(token)

        // The request runs asynchronously, so this method returns before any result is posted.
        // Assigning value directly in the callbacks requires them to run on the main thread.
        call.enqueue(object : Callback<RequestResult<CoursCategorieMenuDataContainer>> {
            override fun onFailure(call: Call<RequestResult<CoursCategorieMenuDataContainer>>, t: Throwable) {
                // Transport failures, such as no connection, post the same generic error as a bad
                // response.
                _coursEnLigneCategorieResult.value = CoursEnLigneCategorieResult(error = R.string.error_get_cours)
            }

            override fun onResponse(call: Call<RequestResult<CoursCategorieMenuDataContainer>>, response: Response<RequestResult<CoursCategorieMenuDataContainer>>) {
                val result = response.body()
                // A non-2xx status or an empty body is treated as an error, so only a parsed body
                // reaches the login check.
                if (response.isSuccessful && result != null) {
                    if (result.isLogged) {
                        _coursEnLigneCategorieResult.value = CoursEnLigneCategorieResult(success = result.data)
                    } else {
                        // A valid reply with isLogged false carries neither data nor an error, so
                        // observers must check the flag separately.
                        _coursEnLigneCategorieResult.value = CoursEnLigneCategorieResult(isLogged = false)
                    }
                } else {
                    _coursEnLigneCategorieResult.value = CoursEnLigneCategorieResult(error = R.string.error_get_cours)
                }
            }
        })
    }
}
