/*
 * Builds the three argument-free navigation actions that leave the home menu, each wrapping only a
 * destination action id from R.id. The private constructor leaves the companion functions as the
 * only entry points.
 */
package com.daltatra.fli.mmstraining.ui.main.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R

class MenuHomeFragmentDirections private constructor() {
  companion object {
    fun actionMenuHomeFragmentToMenuNutritionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuHomeFragment_to_menuNutritionFragment)

    fun actionMenuHomeFragmentToMenuEntrainementFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuHomeFragment_to_menuEntrainementFragment)

    fun actionMenuHomeFragmentToMonTrainerFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuHomeFragment_to_monTrainerFragment)
  }
}
