/*
 * holds the notification count mapped from "nb_notif", zero by default
 */
package com.daltatra.fli.mmstraining.data.model.notifications

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NotificationNumber (
    @SerializedName("nb_notif")
    var nbNotif:Int = 0,
): Serializable
