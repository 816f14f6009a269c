/*
 * Runs once per process start: keeps the Application so static code can reach a Context, logs an
 * app open, and seeds the "countRateShow" preference with "0" only if it is absent.
 */
package com.daltatra.fli.mmstraining

import android.app.Application
import android.content.Context
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AnalyticsManager.logOpen()
        // the home cards count the taps between two review requests from here
        if (!PreferenceUtils.prefContainsKey(this, "countRateShow")) PreferenceUtils.setPref(this, "countRateShow", "0")
    }

    companion object {
        private lateinit var instance: MainApplication

        /**
         * Throws if called before onCreate has set instance.
         */
        @JvmStatic
        fun getApplicationCntx(): Context = instance.applicationContext
    }
}
