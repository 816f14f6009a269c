/*
 * Offers one navigation action, from the plan screen to the objective screen, which carries only
 * its action id and no arguments.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.plan

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.daltatra.fli.mmstraining.R

class PlanFragmentDirections private constructor() {
  companion object {
    fun actionPlanFragmentToDefinirObjectifFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_planFragment_to_definirObjectifFragment)
  }
}
