/*
 * Holds one video's data as parsed by Gson, mapping snake_case JSON keys through @SerializedName,
 * and derives two things from it: a difficulty icon and whether a user may open it.
 */
package com.daltatra.fli.mmstraining.data.model

import com.daltatra.fli.mmstraining.R
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class VideoElement(

    @SerializedName("ref_video")
    var refVideo: String = "",

    @SerializedName("ref_menu")
    var refMenu: String = "",

    @SerializedName("nom_video")
    var nomVideo: String = "",

    @SerializedName("image_video")
    var imageVideo: String? = null,

    var video: String = "",

    var image: String? = null,

    @SerializedName("num_niveau")
    var numNiveau: Int = 0,

    var niveau: String? = null,

    var duree: String? = null,

    var description: String? = null,

    var materiel: String? = null,

    @SerializedName("nb_vue")
    var nbVue: Int = 0,

    val gratuit: Int = 0,

    var gratuit2: String? = "0",

    var coach: String? = null,

    var etat: Int = 0,

    var categorie: String = "",

    var date: String? = null
) : Favorisable(), Serializable {

    /**
     * Levels 1 to 3 each get their own icon; 0, the default, or any other number falls back to the
     * all-levels icon.
     */
    val resourceForDifficulty get() = when (numNiveau) {
        1 -> R.drawable.ic_difficulte_1
        2 -> R.drawable.ic_difficulte_2
        3 -> R.drawable.ic_difficulte_3
        else -> R.drawable.ic_toutniveau
    }

    /**
     * Free videos (gratuit == 1) are always open; otherwise only the exact string "1" grants
     * access, so null or "0" gives false.
     */
    fun canAccess(userPayed: String?) = gratuit == 1 || userPayed == "1"

}
