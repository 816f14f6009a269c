/*
 * Top-level wrapper holding the favourite-video categories listed under the JSON key "categ".
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoursCategorieFavorisMenuDataContainer(

    @SerializedName("categ")
    val categ: List<CoursCategorieFavorisMenu> = ArrayList()

) : Serializable
