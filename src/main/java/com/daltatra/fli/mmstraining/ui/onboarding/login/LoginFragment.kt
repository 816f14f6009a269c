/*
 * Runs the login screen, where a username and password form is checked and submitted through
 * LoginViewModel, alongside Facebook and Google sign-in flows that also end in view-model calls.
 * Each edit calls validateData(false), and the login button calls validateData(true). The
 * LoginFormState the view model emits is observed here, and login runs only for a valid state that
 * came from the button. Results come back through the loginResult and forgotResult observers,
 * which show errors, stop loading or hand the user to loggedIn. Google results arrive by request
 * code 250 in onActivityResult, and every other code goes to callbackManager, so loginWithFacebook
 * must have run first.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.login

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.User
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject

class LoginFragment : BaseMMStrainingFragment() {

    lateinit var loginViewModel: LoginViewModel
    /**
     * Stays false until the login button is first pressed and is never reset, so after that first
     * press every edit also runs the form-state observer and can show field errors.
     */
    private var formValidated: Boolean = false
    /**
     * Set only in loginWithFacebook, and a fresh manager is created on each call; onActivityResult
     * reads it for every request code except 250.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * Built at the end of onViewCreated, and loginWithGoogle dereferences it with !!, so Google
     * sign-in depends on that setup having run.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginViewModel =
            ViewModelProvider(this, LoginViewModelFactory()
            ).get(LoginViewModel::class.java)

        // Prefills the username field with the email of the user returned by getUserLogged(), when
        // there is one.
        requireView().findViewById<TextInputEditText>(R.id.username).setText(getUserLogged()?.email)

        loginViewModel.loginFormState.observe(viewLifecycleOwner, Observer {
            val loginState = it ?: return@Observer

            // only react once the login button has been pressed at least once
            if (formValidated) {

                // For example, a button press with valid data calls login, but a later edit with
                // valid data gives isFromButton false and so calls nothing.
                if (loginState.isFromButton && loginState.isDataValid) {
                    loginViewModel.login(requireView().findViewById<TextInputEditText>(R.id.username).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.password).text.toString())
                }

                // Both fields are checked independently, so both errors can show at once;
                // stopLoading ends the spinner started by the button press.
                if (loginState.usernameError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.username).error = getString(loginState.usernameError)
                    stopLoading()
                }
                if (loginState.passwordError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.password).error = getString(loginState.passwordError)
                    stopLoading()
                }
            }
        })

        loginViewModel.loginResult.observe(viewLifecycleOwner, Observer {
            val loginResult = it ?: return@Observer

            // errorMessage takes precedence, and error is shown only when errorMessage is null;
            // success is checked separately whatever the error fields hold.
            loginResult.errorMessage?.let {
                showFailedMessage(loginResult.errorMessage)
                stopLoading()
            } ?: kotlin.run {
                loginResult.error?.let {
                    showFailed(loginResult.error)
                    stopLoading()
                }
            }
            loginResult.success?.let {
                updateUiWithUser(loginResult.success)
            }
        })

        // Loading is stopped after any forgot-password result, ending the spinner started by the
        // dialog's OK button.
        loginViewModel.forgotResult.observe(viewLifecycleOwner, Observer {
            val forgotResult = it ?: return@Observer

            forgotResult.error?.let {
                showFailed(forgotResult.error)
            }
            forgotResult.success?.let {
                showInfo(forgotResult.success!!)
            }
            stopLoading()
        })

        val afterTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // ignore
            }

            // Re-validates without the button flag, so edits can refresh errors but never start a
            // login.
            override fun afterTextChanged(s: Editable) {
                validateData(false)
            }
        }
        requireView().findViewById<TextInputEditText>(R.id.username).addTextChangedListener(afterTextChangedListener)
        requireView().findViewById<TextInputEditText>(R.id.password).addTextChangedListener(afterTextChangedListener)

        // Builds the forgot-password dialog; pressing OK with empty input just closes it without
        // starting loading or sending a request.
        requireView().findViewById<TextView>(R.id.login_forgot_password_button).setOnClickListener {
            val inflater = LayoutInflater.from(context)
            val v: View = inflater.inflate(R.layout.dialog_login_forgot_password, null)
            var editText = v.findViewById<EditText>(R.id.alert_info_forgot_password_edittext)
            AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setView(v)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    if (editText.text.length > 0) {
                        startLoading()
                        loginViewModel.forgotPassword(editText.text.toString())
                    }
                }
                .show()
        }

        // formValidated is set before validateData, so any state the view model emits for this
        // press gets past the observer's gate.
        requireView().findViewById<Button>(R.id.login).setOnClickListener {
            startLoading()
            formValidated = true
            validateData(true)
        }

        requireView().findViewById<Button>(R.id.fb_button_login).setOnClickListener { loginWithFacebook() }
        requireView().findViewById<Button>(R.id.google_button_login).setOnClickListener { loginWithGoogle() }

        // The ID token and email requested here come back on the GoogleSignInAccount read in
        // handleGoogleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
    }

    private fun loginWithGoogle() {
        val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
        // The code 250 must match the check in onActivityResult, which routes this result to the
        // Google handler.
        startActivityForResult(signInIntent, 250)
    }

    private fun validateData(fromButton: Boolean) {
        loginViewModel.loginDataChanged(
            requireView().findViewById<TextInputEditText>(R.id.username).text.toString(),
            requireView().findViewById<TextInputEditText>(R.id.password).text.toString(),
            fromButton
        )
    }

    private fun updateUiWithUser(model: User) {
        loggedIn(model)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 250 is treated as Google sign-in; every other result goes to the Facebook
        // callbackManager.
        if (requestCode == 250) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            println("TASK = " + task)
            handleGoogleSignInResult(task)
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun loginWithFacebook() {
        // Each call makes a new CallbackManager and registers a new callback with it on the shared
        // LoginManager instance.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(
            this,
            setOf("email", "public_profile")
        )
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<com.facebook.login.LoginResult?> {
                override fun onSuccess(loginResult: com.facebook.login.LoginResult?) {
                    if (loginResult != null) {
                        println("DATA RESULT = " + loginResult.getAccessToken().userId)
                        // read while the fragment is attached: the answer may come after it left
                        val deviceToken = PreferenceUtils.getPref(requireContext(), "deviceToken").toString()
                        // Asks the Graph API for the user's profile asynchronously; in the
                        // callback, JSONObject.getString throws if email or id is absent from the
                        // response.
                        val request: GraphRequest = GraphRequest.newMeRequest(
                            loginResult.getAccessToken()
                        ) { response: JSONObject, graphResponse: GraphResponse ->
                            Log.v("LoginActivity", graphResponse.toString())
                            val token = AccessToken.getCurrentAccessToken()
                            loginViewModel.loginFB(
                                response.getString("email"),
                                "xxxxxx",
                                response.getString("id"),
                                token.getToken().toString(),
                                deviceToken
                            )
                        }
                        // Several profile fields are requested, but the callback reads only email
                        // and id.
                        val parameters = Bundle()
                        parameters.putString(
                            "fields",
                            "first_name, email, last_name,name, locale,  timezone, id, link"
                        )
                        request.setParameters(parameters)
                        request.executeAsync()
                    }
                }

                override fun onCancel() {
                    Toast.makeText(requireContext(), "Facebook login cancelled", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onError(exception: FacebookException) {
                    Toast.makeText(
                        requireContext(),
                        "Facebook login failed: $exception",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * getResult(ApiException::class.java) turns a failed task into an ApiException; the catch only
     * logs its status code, so no error is shown and loading is not stopped.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                // Present only because requestIdToken was set in the sign-in options; a null token
                // becomes the string "null" through toString below.
                val idToken = account.getIdToken()
                println(
                    "account = " + account.toString() +
                            "/ account = " + account.getId()
                )
                loginViewModel.loginGoogle(
                    account.getEmail().toString(),
                    "xxxxxx",
                    account.getId().toString(),
                    idToken.toString(),
                    PreferenceUtils.getPref(requireContext(), "deviceToken").toString()
                )
            }
        } catch (e: ApiException) {
            Log.w("ERROR", "signInResult:failed code=" + e.statusCode)
        }
    }
}
