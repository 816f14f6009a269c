/*
 * First step of the sign-up flow: it collects email, family name, first name, password and
 * confirmation, checks them through a view model, and then moves to the second form with the
 * entered profile and the fetched profile options. When the view is created, it requests profile
 * options if none are held yet, and a successful result seeds userData with an empty UserProfile
 * plus the option lists. Each text edit and each button press sends all five field values to the
 * view model. The formState observer shows field errors, and it navigates only after the button
 * has been pressed and the state it receives is valid and came from that press.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileOptionsViewModel
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.InscriptionViewModelFactory
import com.google.android.material.textfield.TextInputEditText

class InscriptionFirstFormFragment : BaseMMStrainingFragment() {

    private lateinit var profileOptionsViewModel: ProfileOptionsViewModel
    private lateinit var viewModel: InscriptionFirstFormViewModel

    /**
     * Stays null until profile options load successfully; the click handler's safe calls then
     * write nothing, and a valid submission shows the options failure message instead of
     * navigating.
     */
    private var userData: UserProfileDataContainer? = null
    private var profileOptions: ProfileOptions? = null
    /**
     * False until the first button press, so states produced while the user first types are
     * ignored and no errors appear early; once it is true, every later keystroke's state can set
     * errors.
     */
    private var formValidated: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inscription_first_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options observer calls stopLoading when the options result arrives.
        startLoading()

        viewModel = ViewModelProvider(this, InscriptionViewModelFactory())
                .get(InscriptionFirstFormViewModel::class.java)

        profileOptionsViewModel = ViewModelProvider(this, ProfileViewModelFactory()).get(
                ProfileOptionsViewModel::class.java)

        profileOptionsViewModel.profileOptionsResult.observe(viewLifecycleOwner,
                Observer { profileOptionsResult ->
                    stopLoading()
                    // A null result still stops the loading indicator before returning.
                    if (profileOptionsResult == null) {
                        return@Observer
                    }

                    // Only a success fills both fields; a result without success leaves them null,
                    // so the later navigation branch falls back to the profile_options_failed
                    // message.
                    profileOptionsResult.success?.let {
                        profileOptions = it
                        userData = UserProfileDataContainer(UserProfile(), it.cadence, it.niveau, it.objectif, it.pratiquesport)
                    }
                })

        viewModel.formState.observe(viewLifecycleOwner, Observer {

            if (it == null) return@Observer

            if (formValidated) {
                // Text-watcher updates pass fromButton = false, so typing alone never navigates,
                // even with valid data; only a button-triggered valid state proceeds.
                if (it.fromButton && it.isDataValid()) {
                    if (userData != null && profileOptions != null) {
                        findNavController().navigate(InscriptionFirstFormFragmentDirections
                                        .actionInscriptionFirstFormFragmentToInscriptionSecondFormFragment(
                                                userProfile = userData!!, profileOptions = profileOptions!!, userToken = null))
                    } else {
                        showFailed(R.string.profile_options_failed)
                    }
                }

                // Each error is set only when its field reports one; this observer never resets an
                // error to null.
                if (it.usernameError != null)  {
                    requireView().findViewById<TextInputEditText>(R.id.email_address_edit).error = getString(it.usernameError)
                }

                if (it.nameError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.family_name_edit).error = getString(it.nameError)
                }


                if (it.firstnameError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.first_name_edit).error = getString(it.firstnameError)
                }

                if (it.passwordError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.password_edit).error = getString(it.passwordError)
                }

                if (it.confirmPasswordError != null) {
                    requireView().findViewById<TextInputEditText>(R.id.confirm_password_edit).error = getString(it.confirmPasswordError)
                }
            }
        })

        val afterTextChangedListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // ignore
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit in any of the five fields revalidates the whole form, not just the
                // changed field.
                validateData()
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.email_address_edit)
                .addTextChangedListener(afterTextChangedListener)
        requireView().findViewById<TextInputEditText>(R.id.family_name_edit)
                .addTextChangedListener(afterTextChangedListener)
        requireView().findViewById<TextInputEditText>(R.id.first_name_edit)
                .addTextChangedListener(afterTextChangedListener)
        requireView().findViewById<TextInputEditText>(R.id.password_edit)
                .addTextChangedListener(afterTextChangedListener)
        requireView().findViewById<TextInputEditText>(R.id.confirm_password_edit)
                .addTextChangedListener(afterTextChangedListener)

        // The confirmation field is not copied into userData; it is only passed to validation.
        requireView().findViewById<Button>(R.id.inscription_first_form_button).setOnClickListener {
            // These values are captured at press time, before validation, so userData can hold
            // invalid input when the state is not valid and navigation does not happen.
            userData?.user?.email = requireView().findViewById<TextInputEditText>(R.id.email_address_edit).text.toString()
            userData?.user?.nom = requireView().findViewById<TextInputEditText>(R.id.family_name_edit).text.toString()
            userData?.user?.prenom = requireView().findViewById<TextInputEditText>(R.id.first_name_edit).text.toString()
            userData?.user?.password = requireView().findViewById<TextInputEditText>(R.id.password_edit).text.toString()

            // Set before validateData so the resulting state passes the formValidated check in the
            // formState observer.
            formValidated = true
            validateData(true)
        }

        // A retained fragment instance whose view is recreated keeps its loaded options and skips
        // a second request.
        if (profileOptions == null) {
            profileOptionsViewModel.getOptions()
        }
    }

    /**
     * Reads the current text of all five fields and forwards them with the flag; the view model's
     * answer reaches the formState observer.
     */
    private fun validateData(fromButton: Boolean = false) {
        startLoading()
        viewModel.formDataChanged(requireView().findViewById<TextInputEditText>(
                R.id.email_address_edit).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.family_name_edit).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.first_name_edit).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.password_edit).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.confirm_password_edit).text.toString(),
                fromButton)
        stopLoading()
    }
}
