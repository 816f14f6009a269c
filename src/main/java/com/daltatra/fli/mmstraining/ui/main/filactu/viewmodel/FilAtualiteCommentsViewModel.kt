/*
 * Loads, posts and deletes the comments of one actualité through MMStrainingApiService and
 * publishes each outcome as a FilAtualiteCommentsResult on a single LiveData. Loading and posting
 * both use this view model's own Retrofit callback, so both report the returned container as
 * success. Deletion has its own callback and reports the deleted id instead. Every response is
 * split three ways: a usable body while logged in, a logged-out session, or an error.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteCommentDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilAtualiteCommentsViewModel(
        private val mmstrainingApiService: MMStrainingApiService
) : ViewModel(), Callback<RequestResult<FilActualiteCommentDataContainer>> {

    /**
     * All three requests share this one channel, so a later result replaces an earlier one and
     * observers see only the latest outcome.
     */
    private val _filActuCommentResult = MutableLiveData<FilAtualiteCommentsResult>()
    val filActuCommentResult: LiveData<FilAtualiteCommentsResult> = _filActuCommentResult

    fun addComment(token: String, idactu: Int, message: String) {
        // The reply goes to this class's onResponse, which emits the returned container as
        // success, the same as a load.
        mmstrainingApiService.postCommentsActualite(token, idactu, message).enqueue(this)
    }

    fun getCommentsActualite(token: String, idActu: Int) {
        // Calls may overlap; each callback sets the value when it arrives, so whichever completes
        // last wins.
        mmstrainingApiService.getCommentsActualite(token, idActu).enqueue(this)
    }

    fun deleteCommentActualite(token: String, idReponse: Int) {
        this.mmstrainingApiService.deleteCommentsActualite(token, idReponse)
                .enqueue(object : Callback<RequestResult<FilActualiteCommentDataContainer>> {
                    override fun onFailure(
                            call: Call<RequestResult<FilActualiteCommentDataContainer>>,
                            t: Throwable
                    ) {
                        // Network or conversion failures of the delete end here with the
                        // delete-specific message.
                        _filActuCommentResult.value = FilAtualiteCommentsResult(error = R.string.error_delete_comment)
                    }

                    override fun onResponse(
                            call: Call<RequestResult<FilActualiteCommentDataContainer>>,
                            response: Response<RequestResult<FilActualiteCommentDataContainer>>
                    ) {
                        val result = response.body()
                        if (response.isSuccessful && result != null) {
                            // A body with isLogged false means the session has ended, and that is
                            // reported instead of the deleted id.
                            if (result.isLogged) {
                                // Only the id captured from the argument is reported; the returned
                                // data is ignored.
                                _filActuCommentResult.value =
                                        FilAtualiteCommentsResult(deletedId = idReponse)
                            } else { // User is disconnected
                                _filActuCommentResult.value =
                                        FilAtualiteCommentsResult(isLogged = false)
                            }
                        } else {
                            // Reached for a non-2xx status or an empty body.
                            _filActuCommentResult.value = FilAtualiteCommentsResult(error = R.string.error_delete_comment)
                        }
                    }
                })
    }

    override fun onFailure(
            call: Call<RequestResult<FilActualiteCommentDataContainer>>,
            t: Throwable
    ) {
        // Shared by load and post, so a failed post also shows the load error string.
        _filActuCommentResult.value = FilAtualiteCommentsResult(error = R.string.error_get_fil_actu)
    }

    override fun onResponse(
            call: Call<RequestResult<FilActualiteCommentDataContainer>>,
            response: Response<RequestResult<FilActualiteCommentDataContainer>>
    ) {
        val result = response.body()
        if (response.isSuccessful && result != null) {
            if (result.isLogged) {
                // Setting value directly relies on Retrofit calling back on the main thread, which
                // is its Android default.
                _filActuCommentResult.value =
                        FilAtualiteCommentsResult(success = result.data)
            } else { // User is disconnected
                _filActuCommentResult.value =
                        FilAtualiteCommentsResult(isLogged = false)
            }
        } else {
            // A non-2xx status or a missing body is treated like a network failure.
            _filActuCommentResult.value = FilAtualiteCommentsResult(error = R.string.error_get_fil_actu)
        }
    }
}
