/*
 * Sends profile edits, password changes, problem reports and notification preferences to the
 * backend through Retrofit, and publishes every outcome on one shared LiveData of
 * SharedProfileResult. The cadence, level, goal and sports-practice updates all use the view model
 * itself as their callback. The password, report and notification requests each use their own
 * anonymous callback. Since all requests write to the same stream, an observer sees only the most
 * recent completion and cannot tell which request produced it. Retrofit on Android runs enqueue
 * callbacks on the main thread, which is what allows them to set value directly.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.profile.SignalerType
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the shared Retrofit callback for every request whose body is typed as RequestResult of
 * UserProfileDataContainer.
 */
class SharedProfileViewModel(private val mmstrainingApiService: MMStrainingApiService) : ViewModel(), Callback<RequestResult<UserProfileDataContainer>> {

    /**
     * Each new result replaces the previous one, so concurrent requests race and the last one to
     * complete wins.
     */
    private val _sharedProfileResult = MutableLiveData<SharedProfileResult>()
    val sharedProfileResult: LiveData<SharedProfileResult> = _sharedProfileResult

    fun updateCadence(token: String, cadenceId: Int) {
        mmstrainingApiService.updateCadenceSportif(token, cadenceId)
            .enqueue(this)
    }

    fun updateNiveau(token: String, niveauId: Int) {
        mmstrainingApiService.updateNiveauSportif(token, niveauId)
            .enqueue(this)
    }

    fun updateObjectif(token: String, idObjectif: Int) {
        mmstrainingApiService.updateObjectifSportif(token, idObjectif)
            .enqueue(this)
    }

    /**
     * Sends the selected ids as one comma-separated string, so a selection of 3, 7 and 12 is sent
     * as "3,7,12".
     */
    fun updatePratiqueSportive(token: String,
                               pratiqueSelected: List<Int>) {

        // An empty selection produces an empty string, and that value is still sent.
        mmstrainingApiService.updatePratiqueSportif(token, pratiqueSelected.joinToString(","))
            .enqueue(this)
    }

    /**
     * Unlike the other callbacks, a response with isLogged false here produces errorMessage set to
     * the server's message rather than isLogged = false.
     */
    fun updatePassword(token: String, password: String, oldPassword: String) {
        mmstrainingApiService.updatePassword(token, password, oldPassword)
            .enqueue(object : Callback<RequestResult<Any>> {
                override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                    Log.d("SharedProfileViewModel", "update password failed")
                    _sharedProfileResult.value = SharedProfileResult(error = R.string.profile_failed)
                }

                override fun onResponse(call: Call<RequestResult<Any>>,
                                        response: Response<RequestResult<Any>>) {
                    Log.d("SharedProfileViewModel", "update password succeeded")

                    val result = response.body()
                    if(response.isSuccessful && result != null) {
                        if(result.isLogged) {
                            // Success carries no data, and isLogged keeps its default of true.
                            _sharedProfileResult.value = SharedProfileResult(success = null)
                        } else {
                            _sharedProfileResult.value = SharedProfileResult(errorMessage = result.message)
                        }
                    } else {
                        _sharedProfileResult.value = SharedProfileResult(error = R.string.profile_failed)
                    }
                }
            })
    }

    /**
     * Transport failures, such as having no connection, produce the same generic error as a
     * non-successful HTTP response.
     */
    override fun onFailure(call: Call<RequestResult<UserProfileDataContainer>>, t: Throwable) {
        setError()
    }

    /**
     * This callback has three outcomes. A successful body with isLogged true publishes its data. A
     * successful body with isLogged false signals a lost session. Anything else, including an
     * error status or a null body, becomes an error.
     */
    override fun onResponse(
        call: Call<RequestResult<UserProfileDataContainer>>,
        response: Response<RequestResult<UserProfileDataContainer>>
    ) {
        val result = response.body()
        if(response.isSuccessful && result != null) {
            if(result.isLogged) {
                _sharedProfileResult.value = SharedProfileResult(success = result.data)
            } else {
                _sharedProfileResult.value = SharedProfileResult(isLogged = false)
            }
        } else {
            setError()
        }
    }

    /**
     * Used by both onFailure and the non-successful branch of onResponse, so the shared update
     * calls report a single error string.
     */
    private fun setError() {
        _sharedProfileResult.value = SharedProfileResult(error = R.string.error_update_data)
    }

    /**
     * Maps each report type to the category string the API expects. The when is used as an
     * expression, so it must cover every SignalerType.
     */
    fun makeSignalement(token: String, cause: String, signalerType: SignalerType) {
        val callSignalement = when(signalerType) {
            SignalerType.COURS_EN_LIGNE -> {
                mmstrainingApiService.makeSignalement(token = token, categorie = "CEL", contenu = cause)
            }
            SignalerType.PROBLEME_APP -> {
                mmstrainingApiService.makeSignalement(token = token, categorie = "Application", contenu = cause)
            }
            SignalerType.DIVERS -> {
                mmstrainingApiService.makeSignalement(token = token, categorie = "Divers", contenu = cause)
            }
        }

        callSignalement.enqueue(object : Callback<RequestResult<Any>> {
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                // Report failures use their own message, error_signalement, rather than the
                // generic update error.
                _sharedProfileResult.value = SharedProfileResult(error = R.string.error_signalement)
            }

            override fun onResponse(call: Call<RequestResult<Any>>,
                                    response: Response<RequestResult<Any>>) {
                val result = response.body()
                if(response.isSuccessful && result != null) {
                    if(result.isLogged) {
                        // A successful report publishes a result with no profile data.
                        _sharedProfileResult.value = SharedProfileResult(success = null)
                    } else {
                        _sharedProfileResult.value = SharedProfileResult(isLogged = false)
                    }
                } else {
                    _sharedProfileResult.value = SharedProfileResult(error = R.string.error_signalement)
                }
            }
        })
    }

    fun changeNotificationPref(token: String, checked: Boolean) {
        // The boolean is sent as the string "1" when checked and "0" otherwise.
        mmstrainingApiService.changeNotificationPref(token, if(checked) "1" else "0")
            .enqueue(object : Callback<RequestResult<Any>> {
                override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                    _sharedProfileResult.value = SharedProfileResult(error = R.string.error_update_data)
                }

                override fun onResponse(
                    call: Call<RequestResult<Any>>,
                    response: Response<RequestResult<Any>>
                ) {
                    val result = response.body()
                    if(response.isSuccessful && result != null) {
                        if(result.isLogged) {
                            // Success carries no data, and observers see only that isLogged is
                            // true and no error is set.
                            _sharedProfileResult.value = SharedProfileResult(success = null)
                        } else {
                            _sharedProfileResult.value = SharedProfileResult(isLogged = false)
                        }
                    } else {
                        _sharedProfileResult.value = SharedProfileResult(error = R.string.error_update_data)
                    }
                }
            })
    }
}
