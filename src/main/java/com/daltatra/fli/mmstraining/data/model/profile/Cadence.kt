/*
 * Holds one cadence record read from or written to JSON with Gson, and is Serializable so it can
 * be passed around in Java serialization.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor; Gson can use it,
 * leaving idCadence at -1 and etat at 0 when their keys are missing.
 */
data class Cadence(
        @SerializedName("cadence")
        var cadence: String? = null,
        @SerializedName("id_cadence")
        var idCadence: Int = -1,
        @SerializedName("photocadence")
        var photocadence: String? = null,
        @SerializedName("photocadenceactif")
        var photocadenceactif: String? = null,
        @SerializedName("etat")
        var etat: Int = 0
) : Serializable
