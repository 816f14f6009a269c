/*
 * Holds one nutrition record that Gson reads from JSON. Every field has a default, so a key
 * missing from the JSON leaves zero, empty or null.
 */
package com.daltatra.fli.mmstraining.data.model.nutrition

import com.daltatra.fli.mmstraining.data.model.Favorisable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only id is renamed: it reads the JSON key ref_nutrition. Every other field reads the key that
 * matches its own name.
 */
data class Nutrition(
        @SerializedName("ref_nutrition")
        var id: Int = 0,
        var titre: String = "",
        var ingredient: String? = null,
        var contenu: String? = null,
        var categorie: String? = null,
        var image: String? = null,
        var nbpersonne: String? = null,
        var descriptif: String? = null,
        var gratuit: Int = 0,
        var calorie: String? = null
) : Favorisable(), Serializable
