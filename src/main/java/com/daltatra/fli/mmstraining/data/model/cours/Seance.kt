/*
 * Holds a training session's reference, optional name and details, read from JSON, and derives a
 * numeric sport code from the inherited categorie.
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Locale

/**
 * Gson binds the ref_seance, nom_seance and info_seance JSON keys to these properties.
 */
class Seance(@SerializedName("ref_seance")
             var refSeance: String = "",
             @SerializedName("nom_seance")
             val nomSeance: String? = null,
             @SerializedName("info_seance")
             var infoSeance: InfoSeance? = null) : VideoElement(), Serializable {

    /**
     * Récupère le type de sport
     */
    val sport: Int
        get() {
            // Uppercasing first makes the match case-insensitive: "fitness" gives 2, "Musculation"
            // gives 3, and any other category gives 1.
            when (categorie.toUpperCase(Locale.FRENCH)) {
                "FITNESS" -> return 2
                "MUSCULATION" -> return 3
                else -> return 1
            }
        }
}
