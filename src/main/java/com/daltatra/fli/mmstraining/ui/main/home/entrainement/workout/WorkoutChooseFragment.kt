/*
 * A screen that fetches the user's workout list through a view model and shows part of the result
 * on a button. The view model is created in onCreate. Its result LiveData is observed in
 * onViewCreated, and only then is the fetch started. Each result stops the loading indicator, then
 * either logs the user out, shows an error, or updates the button text.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.workout.WorkoutDataContainer
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel.WorkoutListViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel.WorkoutViewModelFactory

class WorkoutChooseFragment : BaseMMStrainingFragment() {


    private lateinit var workoutListViewModel: WorkoutListViewModel






    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = WorkoutViewModelFactory()
        // The view model is scoped to this fragment, so it survives configuration changes and
        // keeps its last result.
        workoutListViewModel = ViewModelProvider(this,factory)
            .get(WorkoutListViewModel::class.java)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_workout_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // result is never applied to a dead view.
        workoutListViewModel.workoutListViewModelResult.observe(viewLifecycleOwner, Observer{

            // The loading indicator is stopped before the null check, so it also clears when the
            // emitted value is null.
            stopLoading()
            val workoutlistResult = it ?: return@Observer

            // A null isLogged counts as not logged, and processing stops before the error or
            // success branches run.
            if(workoutlistResult.isLogged != true){
                logoutUserLoggedElsewhere()
                return@Observer
            }

            workoutlistResult.error?.let {
                showFailed(it)
            }
            workoutlistResult.success?.let {
                updateUI(it)
            }
        })


        val button = requireView().findViewById<Button>(R.id.go_to_detail)
        button.setOnClickListener {

        }

        // The fetch starts only after the observer is registered.
        loadData()
    }


    private fun loadData(){
        // If there is no logged user or no token, nothing is requested and the loading indicator
        // is never started.
        getUserLogged()?.token?.let {
            startLoading()
            workoutListViewModel.getWorkoutList(it,"")
        }
    }

    private fun updateUI(dataContainer: WorkoutDataContainer){

        val button = requireView().findViewById<Button>(R.id.go_to_detail)
        // With an empty entete list, firstOrNull yields null and the button text becomes empty.
        button.text = dataContainer.entete.firstOrNull()?.materiel
    }


}
