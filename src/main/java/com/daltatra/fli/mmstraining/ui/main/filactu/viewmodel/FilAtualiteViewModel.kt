/*
 * Loads the news feed and sends likes through the API service, publishing every outcome into one
 * LiveData that the screen observes. Both request callbacks write only to that LiveData. On an
 * error they keep the last loaded data and add a string resource id, so the list can stay on
 * screen. When the server reports the user as not logged in, they publish a result that carries no
 * data.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteDataContainer
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteLikeResult
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilAtualiteViewModel(
    private val mmstrainingApiService: MMStrainingApiService
) : ViewModel() {

    /**
     * Shared by the feed load and the like calls, so each write replaces whatever the other last
     * published.
     */
    private val _filActuResult = MutableLiveData<FilAtualiteResult>()
    val filActuResult: LiveData<FilAtualiteResult> = _filActuResult

    fun getFilActualite(token: String) {
        this.mmstrainingApiService.getActualites(token).enqueue(
            object : Callback<RequestResult<FilActualiteDataContainer>> {
                override fun onFailure(
                    call: Call<RequestResult<FilActualiteDataContainer>>,
                    t: Throwable
                ) {
                    // A network failure keeps the previously loaded publications and adds the feed
                    // error message.
                    _filActuResult.value = FilAtualiteResult(success = _filActuResult.value?.success, error = R.string.error_get_fil_actu)
                }

                override fun onResponse(
                    call: Call<RequestResult<FilActualiteDataContainer>>,
                    response: Response<RequestResult<FilActualiteDataContainer>>
                ) {
                    val result = response.body()
                    // A non-2xx status or an empty body falls through to the same error result as
                    // a network failure.
                    if (response.isSuccessful && result != null) {
                        if (result.isLogged) {
                            _filActuResult.value =
                                FilAtualiteResult(success = result.data)
                        } else { // User is disconnected
                            // This result carries no data, so observers receive only the
                            // logged-out flag.
                            _filActuResult.value =
                                FilAtualiteResult(isLogged = false)
                        }
                    } else {
                        _filActuResult.value = FilAtualiteResult(success = _filActuResult.value?.success, error = R.string.error_get_fil_actu)
                    }
                }
            })
    }

    /**
     * The like value is sent to the server unchanged; the server's reply then sets the state and
     * counter of the matching publication.
     */
    fun likeActu(token: String, idActu: Int, like: Int) {
        this.mmstrainingApiService.setLikeActualite(token, idActu, like).enqueue(
            object : Callback<FilActualiteLikeResult> {
                override fun onFailure(call: Call<FilActualiteLikeResult>, t: Throwable) {
                    _filActuResult.value = FilAtualiteResult(success = _filActuResult.value?.success, error = R.string.error_update_data)
                }

                override fun onResponse(
                    call: Call<FilActualiteLikeResult>,
                    response: Response<FilActualiteLikeResult>
                ) {
                    val result = response.body()
                    if (response.isSuccessful && result != null) {
                        // Update the liked publication in place, then republish the current value
                        _filActuResult.value =
                            _filActuResult.value?.also { current ->
                                current.success?.publication?.find { it.id == idActu }?.likeEtat = result.etatLike
                                current.success?.publication?.find { it.id == idActu }?.nbLike = result.compteur?.toString()
                            }?.copy(error = null)
                        // The value set just above is then replaced: by a logged-out result, or by
                        // a fresh result that holds the updated publications and no error.
                        if (!result.isLogged) {
                            _filActuResult.value =
                                FilAtualiteResult(isLogged = false)
                        } else {
                            _filActuResult.value =
                                FilAtualiteResult(success = _filActuResult.value?.success)
                        }
                    } else {
                        _filActuResult.value = FilAtualiteResult(success = _filActuResult.value?.success, error = R.string.error_update_data)
                    }
                }
            }
        )
    }
}
