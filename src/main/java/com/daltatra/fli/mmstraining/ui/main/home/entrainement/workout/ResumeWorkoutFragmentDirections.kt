/*
 * Describes navigation from the workout summary screen to the countdown screen, passing the chosen
 * Seance under the key "seance". Callers go through the companion factory because the constructor
 * is private.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.cours.Seance

import java.io.Serializable

class ResumeWorkoutFragmentDirections private constructor() {
  private data class ActionResumeWorkoutFragmentToWorkoutDecompteFragment(
    val seance: Seance
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_resumeWorkoutFragment_to_workoutDecompteFragment

    /**
     * Parcelable is tested before Serializable, so a Seance that implements both is stored as
     * Parcelable, and the receiving screen must read it that way.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Seance::class.java)) {
        result.putParcelable("seance", this.seance as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Seance::class.java)) {
        result.putSerializable("seance", this.seance as Serializable)
      } else {
        // Thrown when arguments are requested, not when the action is built.
        throw UnsupportedOperationException(Seance::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionResumeWorkoutFragmentToWorkoutDecompteFragment(seance: Seance): NavDirections =
        ActionResumeWorkoutFragmentToWorkoutDecompteFragment(seance)
  }
}
