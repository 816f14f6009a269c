/*
 * Carries one outcome: a payload, an error string resource id, or isLogged false.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel

import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionDataContainer

data class NutritionViewModelResult (
    val success: NutritionDataContainer? = null,
    val error: Int? = null,
    val isLogged: Boolean = true
)
