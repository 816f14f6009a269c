/*
 * Shows a grid of sport practices, pre-selecting those already active in the passed profile, then
 * either saves the choice or continues the sign-up flow. When the form button is pressed, the
 * selection is written back into the profile's etat flags. With a user token, the selection is
 * sent through the shared profile view model, whose observed result stops loading and reports an
 * error or success. Without a token, navigation moves to the sport objective screen and carries
 * the updated profile.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel

class PratiqueSportiveFragment : BaseMMStrainingFragment() {

    /**
     * Its pratiqueSelected holds the ids of the chosen practices and is read by the button
     * listener.
     */
    lateinit var adapter: PratiqueSportAdapter
    private lateinit var sharedProfileViewModel: SharedProfileViewModel
    /**
     * profileOptions supplies every practice to show, userProfile the current state, and userToken
     * chooses between updating and continuing sign-up.
     */
    val args : PratiqueSportiveFragmentArgs by navArgs()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pratique_sportive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pre-select the practices the user already has active (etat == 1)
        context?.let {
            adapter = PratiqueSportAdapter(
                    it,
                    args.profileOptions.pratiquesport,
                    args.userProfile.pratiquesport.filter { it.etat == 1 }.map { it.idPratique }.toMutableList()
            )
        }

        val gridView: GridView = requireView().findViewById(R.id.pratique_grid)
        gridView.adapter = adapter

        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory())
                .get(SharedProfileViewModel::class.java)
        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, Observer {
            // Null results are ignored.
            val sharedProfileResult = it ?: return@Observer

            stopLoading()

            if (sharedProfileResult.error != null)
                showFailed(sharedProfileResult.error)

            // A success only closes the screen when there is a token, because sign-up continues
            // through the button instead.
            if (sharedProfileResult.success != null && args.userToken != null) {
                showInfo(R.string.profile_updated)
                findNavController().navigateUp()
            }
        })

        requireView().findViewById<Button>(R.id.profil_pratiques_form_button).setOnClickListener {
            val idPratiqueSports = adapter.pratiqueSelected
            // A null or empty selection is rejected before the profile is changed.
            if (idPratiqueSports == null || idPratiqueSports.isEmpty()) {
                showFailed(R.string.at_least_one_selection)
                return@setOnClickListener
            }
            // For example, with selected ids [2, 5], practices with ids 1, 2 and 5 get etat 0, 1
            // and 1.
            args.userProfile.pratiquesport.forEach { pratiqueSport ->
                pratiqueSport.etat = if (adapter.pratiqueSelected?.contains(pratiqueSport.idPratique) == true) 1 else 0
            }

            if (args.userToken != null) {
                // The observer above stops this loading when a result arrives.
                startLoading()
                adapter.pratiqueSelected?.let {
                    sharedProfileViewModel.updatePratiqueSportive(args.userToken!!, it)
                }
            } else {
                // The profile with its updated etat flags is passed on to the next sign-up step.
                findNavController().navigate(PratiqueSportiveFragmentDirections.actionInscriptionPratiqueSportiveFragmentToInscriptionObjectifSportifFragment(
                        args.userProfile,
                        args.profileOptions,
                        args.userToken
                ))
            }
        }
    }
}
