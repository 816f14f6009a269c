// Stand-in for firebase-analytics-ktx (not served): its one extension property, handing on to the real
// FirebaseAnalytics of the running application.
package com.google.firebase.analytics.ktx

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/**
 * This stub takes the context from ActivityThread, not from the default FirebaseApp as the library
 * does.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    )
