/*
 * Holds one user's profile as mutable string and int fields that Gson fills from JSON. Fields with
 * @SerializedName read the snake_case key given there, and all others match by property name.
 * Serializable lets a whole profile be written as one object.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and any JSON key
 * that is absent keeps its default, for example id -1 and isIOS "0".
 */
data class UserProfile(
    @SerializedName("id_utilisateur")
    var id: Int = -1,
    var photo: String = "",
    @SerializedName("date_naiss")
    var naiss: String = "",
    var devicetoken: String = "",
    var email: String = "",
    var password: String = "",
    var prenom: String = "",
    var nom: String = "",
    var sexe: String = "",
    var taille: String = "",
    var poids: String = "",
    var type: String = "",
    var idGAF: String = "",
    var tokenGAF: String = "",
    var isIOS: String = "0",
    @SerializedName("notif_email")
    var notifEmail: String = "",
    @SerializedName("date_fin_abonnement")
    var dateFinAbonnement: String = "",
    @SerializedName("type_abonnement")
    var typeAbonnement: String = "",
    @SerializedName("type_connexion")
    var type_connexion: String = ""

) : Serializable
