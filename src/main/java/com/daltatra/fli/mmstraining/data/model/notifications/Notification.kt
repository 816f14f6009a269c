/*
 * Holds one notification as read from JSON by Gson, where each SerializedName maps a server key
 * onto a field; other fields match keys by name.
 */
package com.daltatra.fli.mmstraining.data.model.notifications

import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Every field has a default, so a day header is built from date, categorie "HEADER_NOTIFICATION"
 * and the formatted day in message alone.
 */
data class Notification(
    @SerializedName("id_notif")
    var id:Int = 0,
    @SerializedName("id_adherent")
    var idAdherent:Int = 0,
    @SerializedName("id_programme")
    var id_programme: String? = null,
    @SerializedName("message_notification")
    var message:String? = null,
    @SerializedName("date_notification")
    var date:Date = Date(),
    var domaine:String? = null,
    @SerializedName("id_domaine")
    var idDomaine:String? = null,
    var chemin:String? = null,
    var titre:String = "",
    var ingredient:String? = null,
    var contenu:String? = null,
    var categorie:String? = null,
    var image:String? = null,
    var nbpersonne:String? = null,
    val gratuit:Int = 0,

    var video:List<VideoElement> = ArrayList()
): Serializable {
}
