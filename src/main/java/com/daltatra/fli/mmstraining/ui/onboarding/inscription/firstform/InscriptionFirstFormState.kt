package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

/**
 * Etat de la validation des données du premier formulaire d'inscription.
 */
data class InscriptionFirstFormState(
    val usernameError: Int? = null, // Message d'erreur en cas d'e-mail invalide ou déjà utilisé
    val nameError: Int? = null, // Message d'erreur en cas de nom vide
    val firstnameError: Int? = null, // Message d'erreur en cas de prénom vide
    val passwordError: Int? = null, // Message d'erreur en cas de mot de passe vide
    val confirmPasswordError: Int? = null, // Message d'erreur si la confirmation diffère
    val fromButton: Boolean = false // Validité déclenchée par le bouton
) {
    fun isDataValid(): Boolean = usernameError == null && nameError == null && firstnameError == null
            && passwordError == null && confirmPasswordError == null
}
