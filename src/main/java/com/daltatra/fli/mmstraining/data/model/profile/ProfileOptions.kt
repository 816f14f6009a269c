/*
 * Groups four lists of profile options, each filled by Gson from the JSON key named in its
 * annotation.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class ProfileOptions(

    @SerializedName("cadence")
    val cadence: List<Cadence> = ArrayList(),
    @SerializedName("niveau")
    val niveau: List<Niveau> = ArrayList(),
    @SerializedName("objectif")
    val objectif: List<Objectif> = ArrayList(),
    @SerializedName("pratiquesport")
    val pratiquesport: List<Pratiquesport> = ArrayList()
) : Serializable
