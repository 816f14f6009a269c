package com.daltatra.fli.mmstraining.data.model.nutrition

/**
 * Kinds of nutrition content; title is the "categorie" sent to the API.
 */
enum class NutritionType(val title: String) {
    RECETTE("recette"),
    ARTICLES("article"),
    VIDEOS("video")
}
