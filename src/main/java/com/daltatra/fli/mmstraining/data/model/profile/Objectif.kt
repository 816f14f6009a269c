/*
 * Holds one goal record parsed by Gson from JSON, with two photo fields and a state flag.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON keys are fixed by the annotations, not by the property names. idObjectif stays -1 and etat
 * stays 0 when their keys are absent.
 */
data class Objectif(
        @SerializedName("id_objectif")
        var idObjectif: Int = -1,
        @SerializedName("objectif")
        var objectif: String? = null,
        @SerializedName("photoobjectif")
        var photoobjectif: String? = null,
        @SerializedName("photoobjectifactif")
        var photoobjectifactif: String? = null,
        @SerializedName("etat")
        var etat: Int = 0

) : Serializable
