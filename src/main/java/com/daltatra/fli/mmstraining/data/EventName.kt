/*
 * Enumerates named events, each paired with a fixed lowercase string tag.
 */
package com.daltatra.fli.mmstraining.data

/**
 * Tag is the snake_case text for each constant; DONNEE_PAIEMENT's tag adds "de" and so differs
 * from its name.
 */
enum class EventName(val tag : String) {
    APP_OPEN("app_open"),
    LOGIN("login"),
    SIGN_UP("sign_up"),
    REGISTRATION("registration"),
    OBJECTIFS("objectifs"),
    NIVEAU("niveau"),
    PRATIQUE("pratique"),
    FREQUENCE("frequence"),
    NAVIGATION("navigation"),
    NAVIGATION_COURS("navigation_cours"),
    NAVIGATION_WORKOUT("navigation_workout"),
    PAIEMENT_CATEGORIE("paiement_categorie"),
    DONNEE_PAIEMENT("donnee_de_paiement"),
    SHARE("share"),
    PROFIL_SPORTIF("profil_sportif"),
    DECONNEXION("deconnexion"),
    FINISH_WORKOUT("finish_workout")
}
