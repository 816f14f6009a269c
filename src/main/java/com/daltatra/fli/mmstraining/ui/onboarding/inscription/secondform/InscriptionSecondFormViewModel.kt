/*
 * Checks the second inscription form. Each call to formDataChanged tests sex, birthdate, height
 * and weight for non-empty text, turns each empty field into its required-field string resource,
 * and publishes a new InscriptionSecondFormState through formState for observers.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltatra.fli.mmstraining.R

class InscriptionSecondFormViewModel : ViewModel() {

    private val _formState = MutableLiveData<InscriptionSecondFormState>()
    val formState: LiveData<InscriptionSecondFormState> = _formState

    /**
     * isDataValid is true only when all four errors are null, so an empty weight alone sets
     * weightError and makes the form invalid; fromButton is passed through unchanged.
     */
    fun formDataChanged(
        sex: String,
        birthdate: String,
        height: String,
        weight: String,
        fromButton: Boolean
    ) {
        // Pour tous les champs, si la String n'a pas de contenu, retourne une erreur
        val sexError = if (!isNotEmptyString(sex)) R.string.sexe_obligatoire else null
        val birthDateError =
            if (!isNotEmptyString(birthdate)) R.string.naiss_obligatoire else null
        val heightError = if (!isNotEmptyString(height)) R.string.taille_obligatoire else null
        val weightError = if(!isNotEmptyString(weight)) R.string.poids_obligatoire else null

        // Update formState
        _formState.value = InscriptionSecondFormState(
            sexError = sexError,
            birthDateError = birthDateError,
            heightError = heightError,
            weightError = weightError,
            fromButton = fromButton,
            isDataValid = (sexError == null) && (birthDateError == null)
                    && (heightError == null) && (weightError == null)
        )
    }

    // Validité des données
    private fun isNotEmptyString(name: String): Boolean {
        // Whitespace-only input such as " " counts as non-empty, so it passes validation.
        return name.isNotEmpty()
    }
}
