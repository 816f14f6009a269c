/*
 * Fetches profile options from the API and publishes the outcome as a ProfileOptionsResult through
 * LiveData. getOptions enqueues the Retrofit call with this view model as its callback, and
 * onResponse or onFailure then sets one result: the options, a logged-out marker, or an error
 * string resource.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TAG for the Logs
 */
const val ProfileOptionsViewModel_TAG = "ProfileOptionsViewModel"

class ProfileOptionsViewModel(
    private val mmstrainingApiService: MMStrainingApiService
) : ViewModel(), Callback<RequestResult<ProfileOptions>> {
    /**
     * Object of type [LiveData] encapsulating [ProfileOptionsResult] holding
     * the result of the profile options request to the API.
     */
    val profileOptionsResult: LiveData<ProfileOptionsResult>
        get() = _profileOptionResult
    private val _profileOptionResult = MutableLiveData<ProfileOptionsResult>()

    /**
     * Call API to get the profile options.
     */
    fun getOptions(
    ) {
        // The outcome arrives later in onResponse or onFailure, not as a return value.
        mmstrainingApiService.getProfilOptions().enqueue(this)
    }

    override fun onFailure(call: Call<RequestResult<ProfileOptions>>, t: Throwable) {
        Log.e(ProfileOptionsViewModel_TAG, "Error update user", t)
        setError()
    }

    override fun onResponse(
        call: Call<RequestResult<ProfileOptions>>,
        response: Response<RequestResult<ProfileOptions>>
    ) {
        Log.d(ProfileOptionsViewModel_TAG, response.message())
        val result = response.body()
        // An unsuccessful HTTP status or an empty body both lead to the same generic error.
        if (!response.isSuccessful || result == null) {
            setError()
        } else {
            if (result.isLogged) {
                _profileOptionResult.value = ProfileOptionsResult(
                    response.body()?.data
                )
            } else {
                // The payload is ignored here, and no error is set, so observers must check
                // isLogged before treating a null success as a failure.
                _profileOptionResult.value = ProfileOptionsResult(isLogged = false)
            }
        }
    }

    /**
     * Set the error message
     */
    private fun setError() {
        // Error results keep isLogged at its default of true.
        _profileOptionResult.value = ProfileOptionsResult(error = R.string.profile_options_failed)
    }

}
