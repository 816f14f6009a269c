/*
 * Supplies navigation actions from the welcome screen: each factory wraps one action id in an
 * argument-free ActionOnlyNavDirections, and the private constructor leaves the companion
 * functions as the only entry point.
 */
package com.daltatra.fli.mmstraining.ui.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R

class WelcomeFragmentDirections private constructor() {
  companion object {
    fun actionWelcomeFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_loginFragment)

    fun actionWelcomeFragmentToInscriptionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_inscriptionFragment)
  }
}
