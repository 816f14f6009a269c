/*
 * Turns the navigation action ids that leave the training menu into NavDirections values a
 * NavController can follow, with no argument bundle to build.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.daltatra.fli.mmstraining.R

/**
 * The private constructor means no instance is ever made; callers use the companion factories
 * only.
 */
class MenuEntrainementFragmentDirections private constructor() {
  companion object {
    /**
     * Returns an ActionOnlyNavDirections, which carries just the action id and no arguments.
     */
    fun actionMenuEntrainementFragmentToCoursEnLigneCategoriesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuEntrainementFragment_to_coursEnLigneCategoriesFragment)

    fun actionMenuEntrainementFragmentToPlanEntrainementAccueilFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuEntrainementFragment_to_planEntrainementAccueilFragment)

    fun actionMenuEntrainementFragmentToChooseWorkoutFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuEntrainementFragment_to_chooseWorkoutFragment)
  }
}
