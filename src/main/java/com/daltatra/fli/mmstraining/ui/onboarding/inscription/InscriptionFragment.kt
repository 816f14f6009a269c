/*
 * Offers sign-up through Facebook, Google or email, and links to the terms and privacy PDFs. When
 * the view is created it asks the view model for profile options. When they arrive, it builds
 * userData around an empty UserProfile. A social login fills that profile with the provider's
 * identity and moves on to the second form, but only when both userData and profileOptions are
 * set; otherwise it shows a toast. Google results return through onActivityResult with request
 * code 250, and every other code goes to the Facebook callbackManager, which is first assigned in
 * loginWithFacebook.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileOptionsViewModel
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class InscriptionFragment : Fragment() {

    /**
     * Filled by the options observer and null until a successful result arrives. Both social paths
     * read it before navigating and pass it to the second form.
     */
    var profileOptions: ProfileOptions? = null

    private val EMAIL = "email"

    // Google Sign In
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Created in onViewCreated through ProfileViewModelFactory and scoped to this fragment.
     */
    private lateinit var profileOptionsViewModel : ProfileOptionsViewModel

    /**
     * Replaced by a new instance on each Facebook click. onActivityResult forwards every
     * non-Google result to it, so it must already be assigned when such a result arrives.
     */
    lateinit var callbackManager: CallbackManager

    /**
     * Stays null until options load, so the userData?.user?. assignments in the login handlers
     * silently do nothing before then.
     */
    var userData: UserProfileDataContainer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        profileOptionsViewModel = ViewModelProvider(this, ProfileViewModelFactory())[ProfileOptionsViewModel::class.java]

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed, even if the
        // fragment instance lives on.
        profileOptionsViewModel.profileOptionsResult.observe(viewLifecycleOwner) {

                profileOptionsResult ->

            if (profileOptionsResult == null) {
                return@observe
            }
            // Only a success result is used; an absent success leaves both fields unchanged.
            profileOptionsResult.success?.let {

                this.profileOptions = profileOptionsResult.success
                // Starts with a blank UserProfile that a social login fills later, and copies the
                // four option lists from the result.
                this.userData = UserProfileDataContainer(
                    UserProfile(),
                    profileOptionsResult.success.cadence,
                    profileOptionsResult.success.niveau,
                    profileOptionsResult.success.objectif,
                    profileOptionsResult.success.pratiquesport
                )

            }

        }

        requireView().findViewById<Button>(R.id.fb_button).setOnClickListener {
            loginWithFacebook()
        }

        requireView().findViewById<Button>(R.id.google_button).setOnClickListener {
            loginWithGoogle()
        }

        // Email sign-up skips the social fields and goes to the first form instead of the second.
        requireView().findViewById<Button>(R.id.inscription_email).setOnClickListener {
            findNavController().navigate(
                InscriptionFragmentDirections.actionInscriptionFragmentToInscriptionFirstFormFragment()
            )
        }

        // Passes the PDF file name and a localized title to the viewer.
        requireView().findViewById<TextView>(R.id.inscription_valid_cgu).setOnClickListener {
            findNavController().navigate(
                InscriptionFragmentDirections.actionInscriptionFragmentToPDFViewerFragment2("CGU_MMSTRAINING_UTILISATEURS_COLLABORATEURS_FINALE.pdf", getString(R.string.cgu))
            )
        }

        requireView().findViewById<TextView>(R.id.inscription_valid_cgu_pc).setOnClickListener {
            findNavController().navigate(
                InscriptionFragmentDirections.actionInscriptionFragmentToPDFViewerFragment2("PC.pdf", getString(R.string.politique_de_confidentialit))
            )
        }

        // The fragment instance, and this field with it, survives view recreation on the back
        // stack, so the options are only fetched while they are still missing.
        if(profileOptions == null) {
            profileOptionsViewModel.getOptions()
        }


        // Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()
        // Because requestIdToken is set with the server client id, account.idToken is populated
        // and later stored as tokenGAF.
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

    }

    /**
     * Facebook onclick event
     */
    fun loginWithFacebook() {
        callbackManager =  CallbackManager.Factory.create()
        // The login result comes back asynchronously through onActivityResult, so registering the
        // callback right after this call still catches it.
        LoginManager.getInstance()
            .logInWithReadPermissions(this, setOf("email" , "public_profile"))
        LoginManager.getInstance().registerCallback(callbackManager, object :
            FacebookCallback<LoginResult?> {
            override fun onSuccess(loginResult: LoginResult?) {

                    if(loginResult != null) {
                        Log.d("facebook", "access token received")
                        println("DATA RESULT = ${loginResult.accessToken.userId}")

                        // The "me" request returns the fields listed in the parameters below, and
                        // onCompleted reads email, last_name, first_name and id from them.
                        val request = GraphRequest.newMeRequest(
                            loginResult.accessToken,
                            object : GraphRequest.GraphJSONObjectCallback {
                                override fun onCompleted(obj: JSONObject, response: GraphResponse) {
                                    try {
                                        // the answer may come after the user left the screen
                                        if (!isAdded) return
                                        Log.v("LoginActivity", response.toString())

                                        // JSONObject.getString throws if a key is absent, for
                                        // example when the email permission was refused. That
                                        // exception is rethrown below, so these assignments stop
                                        // partway.
                                        userData?.user?.email=obj.getString("email")
                                        userData?.user?.nom=obj.getString("last_name")
                                        userData?.user?.prenom=obj.getString("first_name")
                                        // Social accounts get an empty password, and type records
                                        // which provider was used.
                                        userData?.user?.password=""
                                        userData?.user?.type="Facebook"
                                        userData?.user?.idGAF=obj.getString("id")
                                        userData?.user?.tokenGAF= AccessToken.getCurrentAccessToken().token.toString()

                                        // The elvis branch runs whenever navigation does not
                                        // happen. If userData is null, or userData is set but
                                        // profileOptions is null, the inner let yields null and
                                        // the toast is shown.
                                        userData?.let {
                                            println("userData NOT NULL = $userData")
                                            profileOptions?.let {
                                                findNavController().navigate(
                                                    InscriptionFragmentDirections.actionInscriptionFragmentToInscriptionSecondFormFragment(
                                                        userData!!, profileOptions!!, null
                                                    )
                                                )
                                            }
                                        } ?: Toast.makeText(requireContext(), R.string.profile_options_failed, Toast.LENGTH_LONG).show()

                                    } catch (e: Exception){
                                        throw e
                                    }
                                }
                            })

                        val parameters = Bundle()
                        parameters.putString("fields", "first_name, email, last_name," +
                                "name, locale,  timezone, id, link")
                        request.parameters = parameters
                        request.executeAsync()
                    }
            }

            override fun onCancel() {
                Toast.makeText(requireContext(), "Facebook login cancelled", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: FacebookException) {
                Toast.makeText(requireContext(), "Facebook login failed: $error", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 250 is the request code used in loginWithGoogle; any other code is treated as a Facebook
        // result.
        if(requestCode == 250) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            println("TASK = $task")
            handleGoogleSignInResult(task)
        } else {
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun loginWithGoogle() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        // The chosen account comes back in onActivityResult, which passes it to
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 250)

    }


    /**
     * After loginWithGoogle
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {

            // getResult throws ApiException when sign-in fails or is cancelled, and control jumps
            // to the catch below.
            val account = completedTask.getResult(ApiException::class.java)

            if(account != null) {
                println("idToken received = ${account.idToken != null}" +
                        "/ account = ${account}" +
                        "/ account = ${account.id}")

                // String templates turn a null value into the text "null". For example, an account
                // without a family name stores nom = "null" rather than null.
                userData?.user?.email="${account.email}"
                userData?.user?.nom="${account.familyName}"
                userData?.user?.prenom="${account.givenName}"
                userData?.user?.password=""
                userData?.user?.type="Google"
                userData?.user?.idGAF="${account.id}"
                userData?.user?.tokenGAF="${account.idToken}"
                // The device token is read from preferences under "deviceToken". Only the Google
                // path sets it; the Facebook path does not.
                userData?.user?.devicetoken= PreferenceUtils.getPref(requireContext(), "deviceToken").toString()

                // Uses the same gating as the Facebook path: navigate only when both userData and
                // profileOptions exist, otherwise show profile_options_failed.
                userData?.let {
                    println("userData NOT NULL = $userData")
                    profileOptions?.let {
                        findNavController().navigate(
                            InscriptionFragmentDirections.actionInscriptionFragmentToInscriptionSecondFormFragment(
                                userData!!, profileOptions!!, null
                            )
                        )
                    }
                } ?: Toast.makeText(requireContext(), R.string.profile_options_failed, Toast.LENGTH_LONG).show()

            }
        } catch (e: ApiException) {

            // A failure is only logged with its status code, and the user sees no message.
            Log.w("ERROR", "signInResult:failed code=" + e.statusCode)

        }
    }
}
