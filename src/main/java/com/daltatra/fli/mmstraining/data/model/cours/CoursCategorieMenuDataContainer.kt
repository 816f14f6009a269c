/*
 * Holds the menu categories read from the JSON key "categ", in response order.
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoursCategorieMenuDataContainer(

        @SerializedName("categ")
        val categ: List<CoursCategorieMenu> = ArrayList()

) : Serializable
