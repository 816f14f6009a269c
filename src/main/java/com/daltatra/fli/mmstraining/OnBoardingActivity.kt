/*
 * Hosts the onboarding navigation graph, with the action bar's title and Up button following it.
 * Up pops the graph's back stack before falling back to the activity's default.
 */
package com.daltatra.fli.mmstraining

import android.os.Bundle
import androidx.navigation.findNavController
import androidx.navigation.ui.setupActionBarWithNavController

class OnBoardingActivity : BaseMMStrainingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        setupActionBarWithNavController(findNavController(R.id.onboarding_nav_host_fragment))
    }

    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.onboarding_nav_host_fragment).navigateUp() || super.onSupportNavigateUp()
    }
}
