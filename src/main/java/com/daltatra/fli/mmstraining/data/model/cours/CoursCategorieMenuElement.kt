/*
 * One menu entry whose JSON keys are capitalised ("Image", "Titre") apart from "ref_menu"; only
 * image may be null.
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoursCategorieMenuElement(

    @SerializedName("Image")
    var image: String? = null,

    @SerializedName("ref_menu")
    var refMenu: String = "",

    @SerializedName("Titre")
    var titre: String = ""

) : Serializable
