/*
 * Top-level Gson target, where the JSON key "entete" holds the list of Workout objects.
 */
package com.daltatra.fli.mmstraining.data.model.workout

import com.google.gson.annotations.SerializedName

data class WorkoutDataContainer(
    @SerializedName("entete")
    val entete: List<Workout>
)
