/*
 * Holds one comment as Gson maps it from JSON, with its author, date and message, and the answers
 * to it as a nested list under the reponse key.
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Unlike the other fields, reponse has no default, so a caller must always supply it. The photo
 * here is read from Photo_adherent_publication, not from Photo_adherent.
 */
data class FilActualiteComment(@field:SerializedName("id_publication")
                               var id: Int = 0,
                               @field:SerializedName("Ref_adherent")
                               var refAdherent: String? = null,
                               @field:SerializedName("Pseudo")
                               var pseudo: String? = null,
                               @field:SerializedName("Photo_adherent_publication")
                               var photoAdherent: String? = null,
                               @field:SerializedName("Date")
                               var date: String? = null,
                               @field:SerializedName("Message")
                               var message: String? = null,
                               @field:SerializedName("reponse")
                               var reponse: List<FilActualiteCommentAnswer>
                              ) : Serializable
