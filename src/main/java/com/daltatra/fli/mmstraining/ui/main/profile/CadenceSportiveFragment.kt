/*
 * Lets the user pick a training cadence from four radio buttons and saves it. The options and
 * current profile arrive as navigation arguments; the radios show the first four entries of
 * profileOptions.cadence, and the one matching the profile entry with etat 1 is pre-checked. On
 * submit, userProfile.cadence is edited in place so the chosen id is its only etat 1 entry. With a
 * userToken only the cadence goes to SharedProfileViewModel; without one the whole profile goes to
 * LoginViewModel for registration, and each result comes back through its own observer.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.Cadence
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel
import com.daltatra.fli.mmstraining.ui.onboarding.login.LoginViewModel
import com.daltatra.fli.mmstraining.ui.onboarding.login.LoginViewModelFactory

class CadenceSportiveFragment : BaseMMStrainingFragment() {

    /**
     * Supplies userToken (nullable), profileOptions and userProfile; the code reads
     * profileOptions.cadence by indexes 0 to 3, so it needs at least four entries.
     */
    private val args: CadenceSportiveFragmentArgs by navArgs()
    private lateinit var sharedProfileViewModel: SharedProfileViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cadence_sportive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both view models use this fragment as owner, so they exist only as long as this fragment
        // does.
        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory())
                .get(SharedProfileViewModel::class.java)

        loginViewModel = ViewModelProvider(
                this,
                LoginViewModelFactory()
        )
                .get(LoginViewModel::class.java)

        // Checks errorMessage before error, so only one failure message is shown; on success it
        // hands off to loggedIn without calling stopLoading here.
        loginViewModel.loginResult.observe(viewLifecycleOwner, Observer { loginResult ->
            loginResult?.apply {
                if (errorMessage != null) {
                    showFailedMessage(errorMessage)
                    stopLoading()
                } else if (error != null) {
                    showFailed(error)
                    stopLoading()
                } else success?.let {
                    loggedIn(it)
                }
            }
        })

        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, Observer { sharedProfileResult ->
            if (sharedProfileResult == null) {
                return@Observer
            }

            // Hide Waiting views.
            stopLoading()

            // Error and success are checked separately, so a result that carries both shows the
            // error and still navigates.
            sharedProfileResult.error?.let {
                showFailed(it)
            }

            // Only the token path navigates here; without a token the registration outcome arrives
            // through loginResult instead.
            if (sharedProfileResult.success != null && args.userToken != null) {
                showInfo(R.string.profile_updated)
                findNavController().navigateUp()
            }
        })

        // The radios are checked in a fixed order and the first checked one wins. Each maps to the
        // profileOptions entry at the same index. For example, if twice_week is checked,
        // selectedId becomes profileOptions.cadence[1].idCadence.
        requireView().findViewById<Button>(R.id.profil_cadence_form_button).setOnClickListener {
            var selectedId: Int? = null
            val radioButtonOnceAWeek = requireView().findViewById<RadioButton>(R.id.once_week)
            if (radioButtonOnceAWeek.isChecked) {
                selectedId = args.profileOptions.cadence[0].idCadence
            } else {
                val radioButtonTwoTimeWeek = requireView().findViewById<RadioButton>(R.id.twice_week)
                if (radioButtonTwoTimeWeek.isChecked) {
                    selectedId = args.profileOptions.cadence[1].idCadence
                } else {
                    val radioButtonThreeTimesAWeek = requireView().findViewById<RadioButton>(R.id.three_times_week)
                    if (radioButtonThreeTimesAWeek.isChecked) {
                        selectedId = args.profileOptions.cadence[2].idCadence
                    } else {
                        val radioButtonMoreThreeTimesAWeek = requireView().findViewById<RadioButton>(R.id.more_three_times_week)
                        if (radioButtonMoreThreeTimesAWeek.isChecked) {
                            selectedId = args.profileOptions.cadence[3].idCadence
                        }
                    }
                }
            }

            // Runs only when a radio was checked. It clears etat on every profile cadence, then
            // sets 1 on the entry whose id matches. first throws if no entry matches, so
            // userProfile.cadence must contain the chosen id. apply returns selectedId, and the
            // chain continues with it.
            selectedId?.apply {
                for (cadence in args.userProfile.cadence) {
                    cadence.etat = 0
                }
                //Because we have already selected selectedId and all are available, we are using .first here
                //for acceding to the object containing the selected radio button
                args.userProfile.cadence.let { cadences ->
                    val cadence = cadences.first { cadence -> cadence.idCadence == selectedId }
                    cadence.etat = 1
                }
            }
                    ?.apply {
                        // With a token only the cadence is updated; otherwise the whole profile is
                        // submitted for registration
                        if (args.userToken != null) {
                            startLoading()
                            // Here this is the selected cadence id carried over from the previous
                            // apply.
                            sharedProfileViewModel.updateCadence(args.userToken!!, this)
                        } else {
                            // Show the progressbar here
                            startLoading()

                            // Sends args.userProfile, which now carries the cadence flags changed
                            // just above.
                            loginViewModel.inscription(args.userProfile)
                        }
                    }
                    ?: run { showFailed(R.string.one_choice_needed) }
        }

        // checking the user current preferred cadence
        val currentPreferredCadence = args.userProfile.cadence.let { cad ->
            cad.firstOrNull { it.etat == 1 }
        }

        // If no profile cadence has etat 1, currentPreferredCadence is null and all four radios
        // start unchecked.
        setRadioValue(
                requireView().findViewById(R.id.once_week),
                args.profileOptions.cadence[0],
                currentPreferredCadence?.idCadence)

        setRadioValue(requireView().findViewById(R.id.twice_week),
                args.profileOptions.cadence[1],
                currentPreferredCadence?.idCadence)

        setRadioValue(requireView().findViewById(R.id.three_times_week),
                args.profileOptions.cadence[2],
                currentPreferredCadence?.idCadence)

        setRadioValue(requireView().findViewById(R.id.more_three_times_week),
                args.profileOptions.cadence[3],
                currentPreferredCadence?.idCadence)
    }

    private fun setRadioValue(
            radioButton: RadioButton,
            cadenceModel: Cadence,
            cadenceProfil: Int?
    ) {
        radioButton.text = cadenceModel.cadence
        // The id is stored as the tag, but the click handler maps selections by index, not by this
        // tag.
        radioButton.tag = cadenceModel.idCadence
        // A null profile id never matches, so the radio is left unchecked.
        radioButton.isChecked = ((cadenceProfil != null) && (cadenceProfil == cadenceModel.idCadence))
    }
}
