/*
 * Holds one outcome of a MonTrainerViewModel call; the defaults describe a logged-in success
 * without data or error.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel

import com.daltatra.fli.mmstraining.data.model.cours.MonTrainer

data class MonTrainerViewModelResult(val success: MonTrainer? = null,
                             val hasPayed: String? = null,
                             val error: Int? = null,
                             val isLogged: Boolean = true)
