package com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform

/**
 * Classe data qui contient l'état de la validation des données de second formulaire.
 * Leur validité est propagée à l'interface utilisateur grâce à l'observation des
 * valeurs de _formState dans le Fragment.
 */
data class InscriptionSecondFormState(
    val sexError: Int? = null, // Message d'erreur en cas de sexe invalide
    val birthDateError: Int? = null, // Message d'erreur en cas de date de naissance invalide
    val heightError: Int? = null, // Message d'erreur en cas de taille invalide
    val weightError: Int? = null, // Message d'erreur en cas de poids invalide
    val fromButton: Boolean = false, // Validité déclenchée par l'utilisateur checking Bouton
    val isDataValid: Boolean = false // Etat de la validité du formaulaire dans sa globalité
)
