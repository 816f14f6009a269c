/*
 * Lets the user pick one of three sport levels with radio buttons, then either carries the choice
 * forward in a sign-up flow or saves it to the server. The navigation args hold the user profile,
 * the option lists and an optional token. A null token means sign-up, so the fragment moves on to
 * the sports-practice screen. A token means the profile is being edited, so the fragment calls the
 * shared view model and its observer handles the result. The radio buttons are labelled and
 * pre-checked from the profile after the click listener is set.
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
import com.daltatra.fli.mmstraining.data.model.profile.Niveau
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileResult
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel

class NiveauSportifFragment : BaseMMStrainingFragment() {

    val args: NiveauSportifFragmentArgs by navArgs()
    private lateinit var sharedProfileViewModel: SharedProfileViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_niveau_sportif, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory())
            .get(SharedProfileViewModel::class.java)

        // Observing with viewLifecycleOwner ties updates to the view, so results stop arriving
        // once the view is destroyed.
        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, Observer {
            val sharedProfileResult = it ?: return@Observer

            // This stops the loading started before updateNiveau, for any non-null result.
            stopLoading()

            sharedProfileResult.error?.let { it1 ->
                showFailed(it1)
            }
            // The fragment navigates back only when both a success and a token are present, so in
            // sign-up mode only errors are shown.
            if (!(sharedProfileResult.success == null || args.userToken == null)) {
                showInfo(R.string.profile_updated)
                findNavController().navigateUp()
            }
        })

        requireView().findViewById<Button>(R.id.profil_niveau_form_button)
            .setOnClickListener {
                var niveauId: Int? = null
                // Each button maps by position to entries 0, 1 and 2 of the options list, so that
                // list needs at least three levels; checking inter_radio picks niveau[1].idNiveau.
                if (requireView().findViewById<RadioButton>(R.id.beginner_radio).isChecked) {
                    niveauId = args.profileOptions.niveau[0].idNiveau
                } else if(requireView().findViewById<RadioButton>(R.id.inter_radio).isChecked) {
                    niveauId = args.profileOptions.niveau[1].idNiveau
                } else if(requireView().findViewById<RadioButton>(R.id.advanced_radio).isChecked) {
                    niveauId = args.profileOptions.niveau[2].idNiveau
                }
                niveauId?.let {
                    // for local update
                    with(args.userProfile) {
                        // After this, only the chosen level has etat 1. first throws if the chosen
                        // id is absent from the profile's own list.
                        niveau.forEach { it.etat = 0 }
                        niveau.first { it.idNiveau == niveauId }.etat = 1
                    }
                    if (args.userToken == null) {
                        findNavController()
                            .navigate(NiveauSportifFragmentDirections
                                .actionInscriptionNiveauSportifFragmentToInscriptionPratiqueSportiveFragment(args.userProfile, args.profileOptions, args.userToken))
                    } else {
                        startLoading()
                        sharedProfileViewModel.updateNiveau(args.userToken!!, it)
                    }
                } ?: run {
                    // This is reached only when no button is checked, because niveauId then stays
                    // null.
                    showFailed(R.string.one_choice_needed)
                }
            }


        // The current level is the first profile entry with etat 1. If there is none, all three
        // buttons start unchecked.
        val niveauId = args.userProfile.niveau.firstOrNull { it.etat == 1 }?.idNiveau


        val beginnerRadio = requireView().findViewById<RadioButton>(R.id.beginner_radio)
        setRadioValue(beginnerRadio, args.profileOptions.niveau[0], niveauId)

        val interRadio = requireView().findViewById<RadioButton>(R.id.inter_radio)
        setRadioValue(interRadio, args.profileOptions.niveau[1], niveauId)

        val advRadio = requireView().findViewById<RadioButton>(R.id.advanced_radio)
        setRadioValue(advRadio, args.profileOptions.niveau[2], niveauId)

    }

    /**
     * Set the niveau value given in radioButton
     */
    private fun setRadioValue(radioButton: RadioButton, niveauModel: Niveau, niveauProfil: Int?) {
        // The button is checked only when the profile's id equals this option's id. A null id
        // leaves the button unchecked.
        radioButton.text = niveauModel.niveau
        radioButton.tag = niveauModel.idNiveau
        // check radio button
        radioButton.isChecked = niveauProfil?.let { it == niveauModel.idNiveau } ?: false
    }
}
