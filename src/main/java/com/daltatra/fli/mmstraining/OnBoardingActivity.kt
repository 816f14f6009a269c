package com.daltatra.fli.mmstraining

import android.os.Bundle

class OnBoardingActivity : BaseMMStrainingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
    }
}
