package com.daltatra.fli.mmstraining

import android.app.Application
import android.content.Context
import com.daltatra.fli.mmstraining.data.AnalyticsManager

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AnalyticsManager.logOpen()
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getApplicationCntx(): Context = instance.applicationContext
    }
}
