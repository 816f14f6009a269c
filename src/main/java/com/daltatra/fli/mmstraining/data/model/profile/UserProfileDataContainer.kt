/*
 * Pairs a UserProfile with four lists read from the JSON keys cadence, niveau, objectif and
 * pratiquesport.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * user has no default, so there is no no-argument constructor, and the empty-list defaults apply
 * only when the object is built from Kotlin code.
 */
data class UserProfileDataContainer (
    var user: UserProfile,
    @SerializedName("cadence")
    var cadence: List<Cadence> = ArrayList(),
    @SerializedName("niveau")
    var niveau: List<Niveau> = ArrayList(),
    @SerializedName("objectif")
    var objectif: List<Objectif> = ArrayList(),
    @SerializedName("pratiquesport")
    var pratiquesport: List<Pratiquesport> = ArrayList()
) : Serializable
