/*
 * Declares Retrofit calls for notifications: the unread count, the list, marking them read and
 * deleting one. Here the token is a non-null String, so Kotlin callers cannot pass null.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.notifications.NotificationDataContainer
import com.daltatra.fli.mmstraining.data.model.notifications.NotificationNumberDataContainer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationsMMStrainingApiService{
    @GET("MMSTRAINING_NOTIFICATION_COMPTEUR.aspx")
    fun getNbNotifications(
        @Query("token") token: String
    ): Call<RequestResult<NotificationNumberDataContainer>>

    @GET("MMSTRAINING_NOTIFICATION.aspx")
    fun getNotifications(
        @Query("token") token: String
    ): Call<RequestResult<NotificationDataContainer>>

    /**
     * Only the token is sent, with no notification id, and the body is parsed as
     * RequestResult<Any>.
     */
    @GET("MMSTRAINING_NOTIFICATION_SAVE.aspx")
    fun markNotificationsAsRead(
        @Query("token") token: String
    ):Call<RequestResult<Any>>

    @GET("MMSTRAINING_NOTIFICATION_DELETE.aspx")
    fun deleteNotification(
        @Query("token") token: String,
        @Query("id_notif") idNotification: Int
    ): Call<RequestResult<Any>>
}
