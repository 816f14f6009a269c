/*
 * Holds one answer to a comment, filled by Gson from the JSON keys named in each SerializedName;
 * since every field has a default, keys missing from the JSON leave 0 or null.
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.google.gson.annotations.SerializedName

data class FilActualiteCommentAnswer (
        @SerializedName("id_reponse")
        var id: Int = 0,
        @SerializedName("Ref_adherent")
        var refAdherent: String? = null,
        @SerializedName("Pseudo")
        var pseudo: String? = null,
        @SerializedName("Photo_adherent_reponse")
        var photoAdherent: String? = null,
        @SerializedName("Date")
        var date: String? = null,
        @SerializedName("Message")
        var message: String? = null,
        @SerializedName("Supprimer")
        var supprimer: String? = null
) : java.io.Serializable
