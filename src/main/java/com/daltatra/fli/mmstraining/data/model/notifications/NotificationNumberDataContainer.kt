/*
 * wraps the NotificationNumber mapped from the "notifs" key, which has no default value
 */
package com.daltatra.fli.mmstraining.data.model.notifications

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NotificationNumberDataContainer (
    @SerializedName("notifs")
    val notifs: NotificationNumber,

): Serializable
