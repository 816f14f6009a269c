/*
 * Wraps a list of Nutrition records in one Serializable object.
 */
package com.daltatra.fli.mmstraining.data.model.nutrition

import java.io.Serializable

data class NutritionDataContainer(var nutrition: List<Nutrition>): Serializable
