/*
 * Describes one workout read by Gson, nesting its exercise steps as Document objects in documents.
 */
package com.daltatra.fli.mmstraining.data.model.workout

import com.google.gson.annotations.SerializedName

/**
 * Here temps is a String, unlike the Int temps in Document, and gratuit reads the capitalized key
 * "Gratuit".
 */
data class Workout(
    @SerializedName("workout")
    val workout: String,
    @SerializedName("photo")
    val photo: String,
    @SerializedName("difficulte")
    val difficulte: String,
    @SerializedName("documents")
    val documents: List<Document>,
    @SerializedName("Gratuit")
    val gratuit: String,
    @SerializedName("materiel")
    val materiel: String,
    @SerializedName("muscle")
    val muscle: String,
    @SerializedName("temps")
    val temps: String
)
