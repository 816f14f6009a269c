/*
 * Shows the cardio session passed in as a navigation argument and lets the user mark it as done.
 * On view creation it fills five text fields from the session's infoSeance and loads its image
 * with Glide. It then observes the view model's result. The button sends the completion request
 * through the view model. The observer handles the reply: a logout, an error, or a confirmation
 * message.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModel
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModelFactory

class CardioWorkoutFragment : BaseMMStrainingFragment() {

    /**
     * The Seance arrives through safe-args. MonTrainerFragment navigates here when the Seance's
     * infoSeance is non-null.
     */
    private val args: CardioWorkoutFragmentArgs by navArgs()
    private lateinit var monTrainerViewModel: MonTrainerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it is a separate instance from the one in
        // MonTrainerFragment. Its result therefore reflects only requests made from this screen.
        monTrainerViewModel = ViewModelProvider(this, MonTrainerViewModelFactory())
            .get(MonTrainerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cardio_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val seance = args.seance
        // If infoSeance is null, each safe call yields null and the TextView is left empty instead
        // of throwing.
        requireView().findViewById<TextView>(R.id.echauffement_text)
            .text = seance.infoSeance?.echauffement
        requireView().findViewById<TextView>(R.id.acceleration_text)
            .text = seance.infoSeance?.acceleration
        requireView().findViewById<TextView>(R.id.recuperation_text)
            .text = seance.infoSeance?.recuperation
        requireView().findViewById<TextView>(R.id.serie_text)
            .text = seance.infoSeance?.serie
        requireView().findViewById<TextView>(R.id.cardio_message_text)
            .text = seance.infoSeance?.message
        GlideApp.with(this)
            .load(seance.image)
            .into(requireView().findViewById(R.id.cardio_image))

        // Observing with viewLifecycleOwner ties the observer to this view. It is dropped when the
        // view is destroyed, so no duplicate observers build up when the view is recreated.
        monTrainerViewModel.monTrainerViewModelResult.observe(
            viewLifecycleOwner,
            Observer { workoutResult ->
                workoutResult ?: return@Observer

                when {
                    // The logged-in check comes first, so an error reported with a logged-out
                    // result triggers only the logout.
                    !workoutResult.isLogged -> logoutUserLoggedElsewhere()
                    workoutResult.error != null -> showFailed(workoutResult.error)
                    else -> {
                        showInfo(R.string.seance_effectuee)
                    }
                }
            })

        requireView().findViewById<Button>(R.id.cardio_button)
            .setOnClickListener {
                // When no user is logged in or the token is null, the click does nothing: no
                // analytics event is logged and no request is sent.
                getUserLogged()?.token?.let {token ->
                    AnalyticsManager.logFinish("workout", args.seance.categorie)
                    monTrainerViewModel.setSeanceEffectuee(args.seance, token)
                }
            }
    }
}
