package com.daltatra.fli.mmstraining.data.model.notifications

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

data class NotificationDataContainer(
    @SerializedName("notifs")
    var notifications: List<Notification> = ArrayList()
): Serializable {
    //groups the notifications by day, each group preceded by a header entry
    fun manageNotifications() {
        val simpleDateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE)

        val orderedNotifications: LinkedHashMap<String, ArrayList<Notification>> = linkedMapOf()
        val resultNotifications = mutableListOf<ArrayList<Notification>>()

        this.notifications.forEach { notification ->
            val date = simpleDateFormat.format(notification.date)
            //if the key is not set then initialize one with an empty list
            orderedNotifications.getOrPut(date) { arrayListOf() }.add(notification)
        }

        orderedNotifications.keys.forEach() { date ->
            val result = arrayListOf<Notification>()
            val values = orderedNotifications[date]

            values?.let {
                result.add(
                    Notification(
                        date = Date(),
                        categorie = "HEADER_NOTIFICATION",
                        message = date //store the formatted date in the message field
                    )
                )

                result.addAll(it)
            }

            resultNotifications.add(result)
        }

        this.notifications = if(resultNotifications.isEmpty()) ArrayList() else resultNotifications.reduce { acc, next ->
                acc.addAll(next)
                acc
            }
    }
}
