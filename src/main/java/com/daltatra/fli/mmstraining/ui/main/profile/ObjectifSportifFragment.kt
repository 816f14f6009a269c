/*
 * Lets the user pick one of four sport objectives with radio buttons, using a profile, an options
 * list and an optional token from the navigation arguments. The token chooses the path. With a
 * token, the choice is sent through the shared view model, and the observer goes back once a
 * success arrives. Without one, the choice is written into the profile, which is passed on to the
 * next sign-up screen. Buttons are tied by position to entries 0 to 3 of the options list, so that
 * list must hold at least four entries or indexing throws.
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
import com.daltatra.fli.mmstraining.data.model.profile.Objectif
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileResult
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel

class ObjectifSportifFragment : BaseMMStrainingFragment() {

    /**
     * Assigned in onViewCreated, so it must not be touched before the view exists.
     */
    private lateinit var sharedProfileViewModel: SharedProfileViewModel

    private val args: ObjectifSportifFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_objectif_sportif, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory())
            .get(SharedProfileViewModel::class.java)

        // Bound to viewLifecycleOwner, so the observer goes away with the view. Any non-null
        // result ends the loading state. An error is shown as a failure, but a success only shows
        // a message and navigates up when a token was passed.
        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, object : Observer<SharedProfileResult> {
            override fun onChanged(result: SharedProfileResult?) {
                if (result == null) {
                    return
                }
                stopLoading()
                result.error?.let {
                    showFailed(it)
                }
                if (result.success != null && args.userToken != null) {
                    showInfo(R.string.profile_updated)
                    findNavController().navigateUp()
                }
            }
        })
        // Buttons are checked in a fixed order and the first checked one wins, mapping loose
        // weight, body building, physical form and high intensity to options 0, 1, 2 and 3.
        requireView().findViewById<Button>(R.id.profil_objectif_form_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var choosenObjectif: Int? = null
                val looseWeightRadio: RadioButton = requireView().findViewById<RadioButton>(R.id.loose_weight_radio)
                if (looseWeightRadio.isChecked) {
                    choosenObjectif = args.profileOptions.objectif[0].idObjectif
                } else {
                    val bodyBuildingRadio: RadioButton = requireView().findViewById<RadioButton>(R.id.body_building_radio)
                    if (bodyBuildingRadio.isChecked) {
                        choosenObjectif = args.profileOptions.objectif[1].idObjectif
                    } else {
                        val physicRadio: RadioButton = requireView().findViewById<RadioButton>(R.id.physic_form_radio)
                        if (physicRadio.isChecked) {
                            choosenObjectif = args.profileOptions.objectif[2].idObjectif
                        } else {
                            val highIntensityRadio: RadioButton = requireView().findViewById<RadioButton>(R.id.high_intensity_radio)
                            if (highIntensityRadio.isChecked) {
                                choosenObjectif = args.profileOptions.objectif[3].idObjectif
                            }
                        }
                    }
                }
                // Example: with body building checked and options[1].idObjectif equal to 7, every
                // profile objective gets etat 0, then the entry with id 7 gets etat 1. The call to
                // first throws NoSuchElementException if the profile has no entry with that id.
                if (choosenObjectif != null) {
                    args.userProfile.objectif.forEach { it.etat = 0 }
                    args.userProfile.objectif.first { it.idObjectif == choosenObjectif}.etat = 1
                    // With a token, the result comes back later through the observer above, which
                    // stops loading. Without one, the updated profile is handed forward at once.
                    if (args.userToken != null) {
                        startLoading()
                        sharedProfileViewModel.updateObjectif(args.userToken!!, choosenObjectif)
                    } else {
                        findNavController().navigate(
                            ObjectifSportifFragmentDirections
                                .actionInscriptionObjectifSportifFragmentToInscriptionCadenceSportiveFragment(
                                        args.userProfile, args.profileOptions, args.userToken
                                )
                        )
                    }
                } else {
                    // Reached when none of the four buttons is checked.
                    showFailed(R.string.one_choice_needed)
                }
            }
        })

        // Id of the first profile entry whose etat is 1, or null if none is, which leaves every
        // button unchecked.
        val currentObjectif = args.userProfile.objectif.firstOrNull{it.etat == 1}?.idObjectif


        setRadioValue(
            radioButton = requireView().findViewById(R.id.loose_weight_radio),
            objectifModel = args.profileOptions.objectif[0],
            objectifProfil = currentObjectif
        )

        setRadioValue(
            radioButton = requireView().findViewById(R.id.body_building_radio),
            objectifModel = args.profileOptions.objectif[1],
            objectifProfil = currentObjectif
        )

        setRadioValue(
            radioButton = requireView().findViewById(R.id.physic_form_radio),
            objectifModel = args.profileOptions.objectif[2],
            objectifProfil = currentObjectif
        )

        setRadioValue(
            radioButton = requireView().findViewById(R.id.high_intensity_radio),
            objectifModel = args.profileOptions.objectif[3],
            objectifProfil = currentObjectif
        )
    }

    /**
     * Puts the option id in the button's tag and checks the button only when that id equals the
     * profile's current one. A null current id never checks it.
     */
    private fun setRadioValue (radioButton: RadioButton, objectifModel: Objectif, objectifProfil: Int?) {
        radioButton.tag = objectifModel.idObjectif
        radioButton.isChecked = (
                objectifProfil != null && objectifProfil == objectifModel.idObjectif
                )
    }
}
