/*
 * Validates the first sign-up form each time its fields change and publishes the result as
 * formState. Plain edits publish the local checks at once. A button press with all fields valid
 * also asks the server about the e-mail and publishes only after the answer. So a valid state with
 * fromButton set appears only once the e-mail has passed that check.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.network.ProfileMMStrainingApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InscriptionFirstFormViewModel(private val mmstrainingApiService: ProfileMMStrainingApiService) : ViewModel() {

    private val _formState = MutableLiveData<InscriptionFirstFormState>()
    val formState: LiveData<InscriptionFirstFormState> = _formState

    fun formDataChanged(
        email: String,
        nom: String,
        prenom: String,
        password: String,
        confirmPassword: String,
        fromButton: Boolean
    ) {
        // All five checks run every time, so all current errors show together: an empty last name
        // plus a mismatched confirmation sets both nameError and confirmPasswordError in one
        // state.
        val state = InscriptionFirstFormState(
            usernameError = if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) R.string.invalid_email else null,
            nameError = if (nom.isEmpty()) R.string.nom_obligatoire else null,
            firstnameError = if (prenom.isEmpty()) R.string.prenom_obligatoire else null,
            passwordError = if (password.isEmpty()) R.string.password_required else null,
            confirmPasswordError = if (confirmPassword != password) R.string.password_not_equal else null,
            fromButton = fromButton
        )
        if (!fromButton || !state.isDataValid()) {
            _formState.value = state
            return
        }
        // an e-mail already registered can't be used for a new account
        mmstrainingApiService.checkEmail(email, "").enqueue(object : Callback<RequestResult<Any>> {
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                _formState.value = state.copy(usernameError = R.string.email_check_failed)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                // isLogged true keeps the state valid, and false marks the e-mail as already used.
                // An unsuccessful response or empty body is shown as a failed check on the e-mail
                // field, like a network failure.
                _formState.value = when {
                    !response.isSuccessful || response.body() == null -> state.copy(usernameError = R.string.email_check_failed)
                    response.body()!!.isLogged -> state
                    else -> state.copy(usernameError = R.string.email_already_used)
                }
            }
        })
    }
}
