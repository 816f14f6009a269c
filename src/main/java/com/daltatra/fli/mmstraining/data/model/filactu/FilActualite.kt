/*
 * Holds one publication as Gson maps it from JSON, with each field bound to the key named in its
 * SerializedName annotation. Every field has a default, so a key absent from the JSON keeps that
 * default. The class is Serializable, so a whole instance can be passed along as one value. It
 * also turns the like state into an icon resource.
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.daltatra.fli.mmstraining.R
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Counts such as nbCommentaire and nbLike are kept as strings, while likeEtat is an Int that may
 * be null.
 */
data class FilActualite(@field:SerializedName("id_publication")
                        var id: Int = 0,
                        @field:SerializedName("Ref_adherent")
                         var refAdherent: String? = null,
                        @field:SerializedName("Pseudo")
                        var pseudo: String? = null,
                        @field:SerializedName("Photo_adherent")
                             var photoAdherent: String? = null,
                        @field:SerializedName("Date")
                             var date: String? = null,
                        @field:SerializedName("photos")
                         var photos: List<String>? = null,
                        @field:SerializedName("nb_commentaire")
                         var nbCommentaire: String? = null
                        , @field:SerializedName("Titre")
                         var title: String? = null
                        , @field:SerializedName("Like")
                         var nbLike: String? = null
                        , @field:SerializedName("Like_Etat")
                        var likeEtat: Int? = 0,
                        @field:SerializedName("Message")
                         var message: String? = null) : Serializable {

    /**
     * Only a likeEtat of exactly 1 gives ic_coeurrempli; null, 0 or any other value, such as 2,
     * gives ic_coeur.
     */
    val imageLike: Int
        get() = if (likeEtat == null || likeEtat != 1) R.drawable.ic_coeur else R.drawable.ic_coeurrempli
}
