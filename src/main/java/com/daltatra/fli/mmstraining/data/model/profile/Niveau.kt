/*
 * Holds one level record parsed by Gson from JSON, with two photo fields and a state flag.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each field names its JSON key explicitly, so a Kotlin property can be renamed without breaking
 * parsing. idNiveau stays -1 when id_niveau is absent.
 */
data class Niveau(
        @SerializedName("id_niveau")
        var idNiveau: Int = -1,
        @SerializedName("message")
        var message: String? = null,
        @SerializedName("niveau")
        var niveau: String? = null,
        @SerializedName("photoniveau")
        var photoniveau: String? = null,
        @SerializedName("photoniveauactif")
        var photoniveauactif: String? = null,
        @SerializedName("etat")
        var etat: Int = 0
) : Serializable
