/*
 * Drives the profile screen: it checks form fields locally, and it fetches or sends profile data
 * and the profile photo through the API service. Each network method enqueues an asynchronous call
 * and turns its outcome into a ProfileResult on one of two LiveData streams. getProfile and
 * updateProfile share the profile stream and are told apart by isUpdate, while the photo upload
 * has its own stream. Every response goes one of three ways: a successful body with isLogged set
 * gives success, a body with isLogged false gives isLogged = false, and a failed request or
 * missing body gives an error string resource.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel(private val mmstrainingApiService: MMStrainingApiService) : ViewModel() {

    /**
     * Holds the latest result of profileDataChanged and stays unset until that method is first
     * called.
     */
    private val _profileForm = MutableLiveData<ProfileFormState>()
    val profileFormState: LiveData<ProfileFormState> = _profileForm

    /**
     * Both getProfile and updateProfile write here, so an observer sees whichever call finished
     * last.
     */
    private val _profileResult = MutableLiveData<ProfileResult<UserProfileDataContainer>>()
    val profileResult: LiveData<ProfileResult<UserProfileDataContainer>> = _profileResult

    private val _updatePhotoProfileResult = MutableLiveData<ProfileResult<Boolean>>()
    val updatePhotoProfileResult: LiveData<ProfileResult<Boolean>> = _updatePhotoProfileResult

    fun updateProfile(token: String?,
                      name: String?,
                      firstname: String?,
                      sexe: String?,
                      weight: String?,
                      height: String?,
                      dateNaiss: String?) {
            // The service gets firstname before name and height before weight, which differs from
            // this method's own parameter order, so keep the two in step if either signature
            // changes.
            mmstrainingApiService.updateProfile(token, firstname, name, sexe, height, weight, dateNaiss)
                .enqueue(object : Callback<RequestResult<UserProfileDataContainer>> {
                    // Retrofit calls this for transport failures such as no connection, while HTTP
                    // error codes arrive in onResponse.
                    override fun onFailure(call: Call<RequestResult<UserProfileDataContainer>>, t: Throwable) {
                        Log.e("Profile.updateProfile", "Erreur de maj du profil", t)
                        _profileResult.value = ProfileResult(error = R.string.profile_failed)
                    }

                    override fun onResponse(call: Call<RequestResult<UserProfileDataContainer>>,
                                   response: Response<RequestResult<UserProfileDataContainer>>) {
                        Log.d("Profile.updateProfile", response.message())
                        val result = response.body()

                        // A non-2xx status and an empty body both count as failure, and isLogged
                        // is read only after this check because result may be null.
                        if(response.isSuccessful && result != null) {
                            if(result.isLogged) {
                                // isUpdate = true lets observers of the shared stream tell an edit
                                // result from a plain load.
                                _profileResult.value = ProfileResult(success = result.data, isUpdate = true)
                            } else {
                                _profileResult.value = ProfileResult(isLogged = false)
                            }
                        } else {
                            _profileResult.value = ProfileResult(error = R.string.profile_failed)
                        }
                    }
                })
    }

    fun profileDataChanged(name: String,
                           firstname: String,
                           weight: String,
                           height: String) {

        // Each error is a string resource id or null; for example, name "" with the other three
        // filled gives nameError = R.string.nom_obligatoire and a form state that is not valid.
        val nameError = if(isNotEmptyString(name)) null else R.string.nom_obligatoire
        val firstNameError = if(isNotEmptyString(firstname)) null else R.string.prenom_obligatoire
        val heightError = if(isNotEmptyString(height)) null else R.string.height_obligatoire
        val poidsError = if(isNotEmptyString(weight)) null else R.string.weight_obligatoire

        // The errors are passed as name, firstname, height, weight, and the last argument is true
        // only when all four are null.
        _profileForm.value = ProfileFormState(nameError,
            firstNameError, heightError, poidsError, nameError == null && firstNameError == null && heightError == null && poidsError == null)
    }

    /**
     * Only the length is checked, so a value of spaces passes.
     */
    private fun isNotEmptyString(string: String): Boolean {
        return string.isNotEmpty()
    }

    fun getProfile(token: String) {
        mmstrainingApiService.getProfile(token)
            .enqueue(object : Callback<RequestResult<UserProfileDataContainer>> {
                override fun onFailure(call: Call<RequestResult<UserProfileDataContainer>>, t: Throwable) {
                    Log.e("Profile.getProfile", "Erreur de récupération du profil", t)
                    _profileResult.value = ProfileResult(error = R.string.get_profile_failed)
                }

                override fun onResponse(call: Call<RequestResult<UserProfileDataContainer>>,
                                        response: Response<RequestResult<UserProfileDataContainer>>) {
                    Log.d("Profile.getProfile", response.message())
                    val result = response.body()

                    if(response.isSuccessful && result != null) {
                        if(result.isLogged) {
                            // isUpdate = false marks this as a load rather than the result of
                            // updateProfile.
                            _profileResult.value = ProfileResult(success = result.data, isUpdate = false)
                        } else {
                            _profileResult.value = ProfileResult(isLogged = false)
                        }
                    } else {
                        _profileResult.value = ProfileResult(error = R.string.get_profile_failed)
                    }
                }
            })
    }

    fun updatePhoto(userToken: String?, encodedImage: String?) {
        mmstrainingApiService.updatePhoto(userToken, encodedImage)
            .enqueue(object : Callback<RequestResult<Any>> {
                override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                    Log.e("Profile.updatePhoto", "Erreur d'envoi de la photo", t)
                    // A photo failure reuses the profile_failed message but goes to the photo
                    // stream, not the profile stream.
                    _updatePhotoProfileResult.value = ProfileResult(error = R.string.profile_failed)
                }

                override fun onResponse(call: Call<RequestResult<Any>>,
                                        response: Response<RequestResult<Any>>) {
                    Log.d("Profile.updatePhoto", response.message())
                    val result = response.body()

                    if(response.isSuccessful && result != null) {
                        if(result.isLogged) {
                            // The upload has no profile data to pass on, so success holds null and
                            // the stream only signals that the call went through.
                            _updatePhotoProfileResult.value = ProfileResult(success = null)
                        } else {
                            _updatePhotoProfileResult.value = ProfileResult(isLogged = false)
                        }
                    } else {
                        _updatePhotoProfileResult.value = ProfileResult(error = R.string.profile_failed)
                    }
                }
            })
    }
}
