/*
 * Holds one exercise step of a workout as Gson reads it from JSON, with each property bound to the
 * key named in its @SerializedName.
 */
package com.daltatra.fli.mmstraining.data.model.workout

import com.google.gson.annotations.SerializedName

/**
 * Only id and temps are Int, so those keys must hold numbers, while chrono and recup are kept as
 * String.
 */
data class Document(
    @SerializedName("categorie")
    val categorie: String,
    @SerializedName("chrono")
    val chrono: String,
    @SerializedName("domaine")
    val domaine: String,
    @SerializedName("exercice")
    val exercice: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("photo")
    val photo: String,
    @SerializedName("recup")
    val recup: String,
    @SerializedName("temps")
    val temps: Int,
    @SerializedName("video")
    val video: String,
    @SerializedName("voix")
    val voix: String,
    @SerializedName("workout")
    val workout: String
)
