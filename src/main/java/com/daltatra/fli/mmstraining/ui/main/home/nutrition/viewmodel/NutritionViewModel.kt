/*
 * Fetches nutrition data and sets a favourite flag through the injected API service, and publishes
 * each outcome to one shared LiveData. Each call is enqueued asynchronously. Its callback turns
 * the response into a NutritionViewModelResult: a transport failure, a non-2xx status or an empty
 * body becomes an error string resource, a body with isLogged false becomes a logged-out result,
 * and otherwise the payload is delivered. Both methods write the same LiveData, so the callback
 * that finishes last overwrites the earlier result.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NutritionViewModel(private val mmstrainingApiService: MMStrainingApiService) :
    ViewModel() {

    /**
     * Only this ViewModel writes the mutable holder, while views observe the read-only LiveData
     * below.
     */
    private val _nutritionViewModelResult = MutableLiveData<NutritionViewModelResult>()
    val nutritionViewModelResult: LiveData<NutritionViewModelResult> = _nutritionViewModelResult


    fun getNutrition(token: String, categorie: String, repas: String) {
        mmstrainingApiService.getNutrition(token, categorie, repas).enqueue(object : Callback<RequestResult<NutritionDataContainer>> {
                override fun onFailure(call: Call<RequestResult<NutritionDataContainer>>, t: Throwable) {
                    _nutritionViewModelResult.value = NutritionViewModelResult(error = R.string.error_get_nutrition)
                }

                override fun onResponse(call: Call<RequestResult<NutritionDataContainer>>, response: Response<RequestResult<NutritionDataContainer>>) {

                    val requestResult = response.body()

                    // A 2xx status with an empty body counts as an error, the same as a non-2xx
                    // status.
                    if (response.isSuccessful && requestResult != null) {
                        // isLogged is checked before data is read, so a logged-out response never
                        // delivers success even if data is present.
                        if (requestResult.isLogged) {
                            _nutritionViewModelResult.value = NutritionViewModelResult(success = requestResult.data)
                        } else {
                            _nutritionViewModelResult.value = NutritionViewModelResult(isLogged = false)
                        }
                    } else {
                        _nutritionViewModelResult.value = NutritionViewModelResult(error = R.string.error_get_nutrition)
                    }
                }
            })
    }

    /**
     * Uses the same response mapping as getNutrition, but with its own error string resource.
     */
    fun setFavorisNutrition(token: String, nutrionId:Int, favoris:Int) {
        mmstrainingApiService.setFavorisNutrition(token, nutrionId, favoris).enqueue(object : Callback<RequestResult<Any>> {
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                _nutritionViewModelResult.value = NutritionViewModelResult(error = R.string.error_set_favoris)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                val requestResult = response.body()

                if (response.isSuccessful && requestResult != null) {
                    if (requestResult.isLogged) {
                        // Success carries no payload: success and error stay null and isLogged is
                        // true, which observers must tell apart from a nutrition result.
                        _nutritionViewModelResult.value = NutritionViewModelResult()
                    } else {
                        _nutritionViewModelResult.value = NutritionViewModelResult(isLogged = false)
                    }
                } else {
                    _nutritionViewModelResult.value = NutritionViewModelResult(error = R.string.error_set_favoris)
                }
            }
        })
    }
}
