/*
 * Pairs an optional category name with its menu entries, read from the JSON keys "category" and
 * "menu".
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoursCategorieMenu(

    @SerializedName("category")
    val category: String? = null,

    @SerializedName("menu")
    val menu: List<CoursCategorieMenuElement> = ArrayList()

) : Serializable
