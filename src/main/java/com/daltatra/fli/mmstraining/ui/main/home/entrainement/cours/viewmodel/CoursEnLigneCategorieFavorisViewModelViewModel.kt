/*
 * Sends favourite-course requests through the API service and publishes each outcome to observers
 * as a single result object. Both methods enqueue a Retrofit call, and the callback sets the
 * shared LiveData to one kind of outcome. A success gives data or favoris, isLogged false means
 * the server reports no valid session, and an error string id covers a transport failure, an HTTP
 * error or an empty body. Because both methods write the same LiveData, observers tell a post
 * result from a fetch result by which field is set.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieFavorisMenuDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoursEnLigneCategorieFavorisViewModelViewModel(private val mmstrainingApiService: MMStrainingApiService)  : ViewModel() {

    /**
     * The backing field is private so only this class writes results, while the view observes the
     * read-only LiveData below.
     */
    private val _coursEnLigneCategorieFavorisViewModelResult = MutableLiveData<CoursEnLigneCategorieFavorisViewModelResult>()
    val coursEnLigneCategorieFavorisViewModelResult: LiveData<CoursEnLigneCategorieFavorisViewModelResult> = _coursEnLigneCategorieFavorisViewModelResult


    fun postFavoris(token: String, idProgram: String, favoris: Int) {
        val call: Call<RequestResult<Any>> = mmstrainingApiService.postTrainingFavoris(token, idProgram, favoris)

        call.enqueue(object : Callback<RequestResult<Any>>{
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                // Assigning value directly relies on Retrofit delivering callbacks on the main
                // thread, as it does by default on Android.
                _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(error = R.string.error_set_favoris)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                val result = response.body()
                // A successful HTTP status with a null body is treated as an error, the same as a
                // non-2xx response.
                if (response.isSuccessful && result != null) {
                    if (result.isLogged) {
                        // Echoes the requested favoris value back because the response data is
                        // unused, so posting 1 yields favoris = 1.
                        _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(favoris = favoris)
                    } else {
                        _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(isLogged = false)
                    }
                } else {
                    _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(error = R.string.error_set_favoris)
                }
            }
        })
    }

    fun getCoursEnLigneFavoris(token: String) {
        val call: Call<RequestResult<CoursCategorieFavorisMenuDataContainer>> = mmstrainingApiService.getCoursEnLigneFavoris(token)

        call.enqueue(object : Callback<RequestResult<CoursCategorieFavorisMenuDataContainer>> {
            override fun onFailure(call: Call<RequestResult<CoursCategorieFavorisMenuDataContainer>>, t: Throwable) {
                _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(error = R.string.error_get_favoris)
            }

            override fun onResponse(call: Call<RequestResult<CoursCategorieFavorisMenuDataContainer>>, response: Response<RequestResult<CoursCategorieFavorisMenuDataContainer>>) {
                val result = response.body()
                if (response.isSuccessful && result != null) {
                    if (result.isLogged) {
                        // hasPayed is copied straight from the server's payer field, and an empty
                        // data payload still counts as success.
                        _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(success = result.data, hasPayed = result.payer)
                    } else {
                        _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(isLogged = false)
                    }
                } else {
                    _coursEnLigneCategorieFavorisViewModelResult.value = CoursEnLigneCategorieFavorisViewModelResult(error = R.string.error_get_favoris)
                }
            }
        })
    }

}
