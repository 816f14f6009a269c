/*
 * Pairs an optional category name from the JSON key "category" with the list of videos under
 * "favo".
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoursCategorieFavorisMenu(

    @SerializedName("category")
    val category: String? = null,

    @SerializedName("favo")
    val favo: List<VideoElement> = ArrayList()

) : Serializable
