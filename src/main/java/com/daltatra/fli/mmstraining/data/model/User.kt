/*
 * Describes a user as decoded by Gson, with JSON keys mapped to Kotlin property names; ids default
 * to -1 and text fields to null.
 */
package com.daltatra.fli.mmstraining.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class User(
    @SerializedName(value="id_utilisateur") var userId: Int = -1,
    @SerializedName(value="id_societe") var societyId: Int = -1,
    @SerializedName(value="nom") var lastname: String? = null,
    @SerializedName(value="prenom") var firstname: String? = null,
    @SerializedName(value="email") var email: String? = null,
    @SerializedName(value="token") var token: String? = null,
    @SerializedName(value="photo") var photo: String? = null,
    @SerializedName(value="payer") var payer: String? = null,
    @SerializedName(value="Type_Connexion") var connexionType: String? = null
): Serializable {

    /**
     * True for null or any payer value other than "1" or "2", so "0" or "3" both count as unpaid.
     */
    fun hasNotPayed() = (payer != "1" && payer != "2")

}
