/*
 * Maps one sport-practice JSON object onto Kotlin fields through Gson keys; Serializable permits
 * Java serialization.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Pratiquesport(

    @SerializedName("id_pratique")
    var idPratique: Int = -1,
    @SerializedName("photosport")
    var photosport: String = "",
    @SerializedName("photosportactif")
    var photosportactif: String = "",
    @SerializedName("sport")
    var sport: String? = null,
    @SerializedName("etat")
    var etat: Int = 0
) : Serializable
