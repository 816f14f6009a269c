/*
 * Shows the workout detail layout and logs the user out when the view model reports the session is
 * no longer logged in. onCreate builds the view model through WorkoutViewModelFactory, so it
 * exists before onViewCreated subscribes to workoutDetailViewModelResult. The subscription is tied
 * to the view lifecycle.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel.WorkoutDetailViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel.WorkoutViewModelFactory

class WorkoutDetailFragment : BaseMMStrainingFragment() {


    private lateinit var workoutDetailViewModel: WorkoutDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = WorkoutViewModelFactory()
        // Scoping to this fragment keeps the same view model across configuration changes for the
        // fragment's lifetime.
        workoutDetailViewModel = ViewModelProvider(this,factory)
            .get(WorkoutDetailViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workout_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using viewLifecycleOwner stops delivery once the view is destroyed, even while the
        // fragment itself survives.
        workoutDetailViewModel.workoutDetailViewModelResult.observe(viewLifecycleOwner, Observer{

            val workoutDetailResult = it

            // Comparing with != true means a null isLogged is also treated as logged out.
            if(workoutDetailResult.isLogged != true){
                logoutUserLoggedElsewhere()
            }
        })
    }


    private fun updateUI(){

    }

}
