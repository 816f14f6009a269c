/*
 * Runs the login screen's account work: it checks form input, sends login (plain, Facebook,
 * Google), registration and password-reset requests through the API service, and publishes each
 * outcome as LiveData for the UI to observe. The view model is itself the Retrofit callback for
 * the three login calls, so they all end in its own onResponse and onFailure, which post to
 * loginResult. Registration uses its own callback but posts to the same loginResult. Password
 * reset posts to forgotResult. A reply counts as success only when the HTTP call succeeded, a body
 * exists and its isLogged flag is true; otherwise a string resource id is posted with any server
 * message.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.User
import com.daltatra.fli.mmstraining.data.model.UserDataContainer
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Callback lets the three login methods pass this straight to enqueue, so their
 * replies share one handler and cannot be told apart.
 */
class LoginViewModel(private val mmstrainingApiService: MMStrainingApiService) : ViewModel(), Callback<RequestResult<UserDataContainer>> {

    /**
     * Each mutable holder is private and exposed only as read-only LiveData, so only this class
     * can post values.
     */
    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<LoginResult<User>>()
    val loginResult: LiveData<LoginResult<User>> = _loginResult

    /**
     * Here success carries a string resource id rather than user data.
     */
    private val _forgotResult = MutableLiveData<LoginResult<Int>>()
    val forgotResult: LiveData<LoginResult<Int>> = _forgotResult

    fun login(username: String, password: String) {
        // can be launched in a separate asynchronous job
        val call = mmstrainingApiService.login(username, password, "")
        call.enqueue(this)

    }

    /**
     * The service call takes deviceToken third, before id_gaf and token_gaf, not in this method's
     * parameter order.
     */
    fun loginFB(email: String, mdp: String, id_gaf:String, token_gaf:String, deviceToken: String) {
        // can be launched in a separate asynchronous job
        mmstrainingApiService.loginFB(email, mdp, deviceToken, id_gaf, token_gaf).enqueue(this)

    }

    fun loginGoogle(email: String, mdp: String, id_gaf:String, token_gaf:String, deviceToken: String) {
        // can be launched in a separate asynchronous job
        mmstrainingApiService.loginGoogle(email, mdp, deviceToken, id_gaf, token_gaf).enqueue(this)
    }

    /**
     * The outcome goes to forgotResult, so observers of loginResult are not triggered by a reset
     * request.
     */
    fun forgotPassword(username: String) {
        val call = mmstrainingApiService.getPassword(username)
        call.enqueue(object : Callback<RequestResult<Any>> {
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                _forgotResult.value = LoginResult(error = R.string.error_get_password)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                // The body's isLogged flag is the success test here too, so a 2xx reply with
                // isLogged false is reported as an error.
                if(response.isSuccessful && response.body() != null && response.body()!!.isLogged) {
                    _forgotResult.value = LoginResult(success = R.string.password_sent)
                } else {
                    // errorMessage is null when there is no body, leaving only the resource id for
                    // the UI.
                    _forgotResult.value = LoginResult( error= R.string.error_get_password, errorMessage =  response.body()?.message)
                }
            }
        })
    }

    /**
     * Checks stop at the first failing field, so ("bad", "") reports only usernameError.
     * isFromButton is passed through unchanged.
     */
    fun loginDataChanged(username: String, password: String, isFromButton: Boolean) {
        if (!isEmailValid(username)) {
            _loginForm.value = LoginFormState(usernameError = R.string.invalid_email, isFromButton = isFromButton, isDataValid = false)
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(passwordError = R.string.password_required, isFromButton = isFromButton, isDataValid = false)
        } else {
            _loginForm.value = LoginFormState(isFromButton = isFromButton, isDataValid = true)
        }
    }

    fun inscription(userProfile: UserProfileDataContainer) {
        // Slashes in the birth date become dashes, e.g. "01/02/2000" is sent as "01-02-2000".
        var naissance = userProfile.user.naiss.replace('/', '-')
        var devicetoken = userProfile.user.devicetoken
        var email = userProfile.user.email
        var password = userProfile.user.password
        var prenom = userProfile.user.prenom
        var nom = userProfile.user.nom
        var sexe = userProfile.user.sexe
        var tail = userProfile.user.taille
        var pois = userProfile.user.poids
        // For each single-choice list, the first entry with etat == 1 is used; if none is
        // selected, the value is null.
        var niveau = userProfile.niveau.firstOrNull { it.etat == 1 }?.idNiveau?.toString()
        var cadence = userProfile.cadence.firstOrNull { it.etat == 1 }?.idCadence?.toString()
        var objectif = userProfile.objectif.firstOrNull { it.etat == 1 }?.idObjectif?.toString()
        // Every selected sport is sent, with ids joined by commas, e.g. 3 and 7 become "3,7"; with
        // no sport selected the string is empty.
        var pratiquesport = userProfile.pratiquesport.filter { it.etat == 1 }.map { it.idPratique }.joinToString(separator = ",")
        var type = userProfile.user.type
        var idGAF = userProfile.user.idGAF
        var tokenGAF = userProfile.user.tokenGAF

        mmstrainingApiService.inscription(naissance, devicetoken, email, password, prenom, nom, sexe, tail,pois,niveau,cadence,objectif,pratiquesport,type,idGAF,tokenGAF).enqueue(object : Callback<RequestResult<UserDataContainer>> {

            override fun onFailure(call: Call<RequestResult<UserDataContainer>>, t: Throwable) {
                println("ERROR 1 ")
                _loginResult.value=LoginResult(error=R.string.inscription_failed)
            }

            override fun onResponse(call: Call<RequestResult<UserDataContainer>>, response: Response<RequestResult<UserDataContainer>>) {
                if(response.isSuccessful && response.body() != null && response.body()!!.isLogged) {
                    // The registration is logged to analytics only on success, before the user is
                    // published.
                    AnalyticsManager.logRegister(userProfile,response.body()!!.data!!)
                    _loginResult.value = LoginResult(success=response.body()?.data?.user)
                }else{
                    println("ERROR 2 = "+ response.toString())
                    _loginResult.value=LoginResult(error=R.string.inscription_failed, errorMessage =  response.body()?.message)
                }
            }

        })
    }

    // Email validation check
    private fun isEmailValid(username: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(username).matches()
    }

    // Password validation check
    private fun isPasswordValid(password: String): Boolean {
        return password.isNotEmpty()
    }

    /**
     * This handles transport or conversion failures of any of the three login calls, with no
     * server message.
     */
    override fun onFailure(call: Call<RequestResult<UserDataContainer>>, t: Throwable) {
        setError()
    }

    override fun onResponse(call: Call<RequestResult<UserDataContainer>>, response: Response<RequestResult<UserDataContainer>>) {
        println("RESPONSE = "+ response.body())
        if(response.isSuccessful && response.body() != null && response.body()!!.isLogged) {
            _loginResult.value = LoginResult(success=response.body()?.data?.user)
        }else{
            setError(response.body()?.message)
        }
    }

    /**
     * The default null lets onFailure call this without a message; login_failed is the resource id
     * both for failed requests and for rejected logins.
     */
    private fun setError(messReturned :String? = null) {
        _loginResult.value = LoginResult(error=R.string.login_failed, errorMessage = messReturned)
    }
}
