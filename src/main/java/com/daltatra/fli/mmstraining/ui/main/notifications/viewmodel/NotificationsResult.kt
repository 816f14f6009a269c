/*
 * Holds one result: nullable success, hasPayed and error, an isFromRefresh flag defaulting to
 * false and isLogged defaulting to true.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel

import com.daltatra.fli.mmstraining.data.model.notifications.NotificationDataContainer

data class NotificationsResult(
    val success: NotificationDataContainer? = null,
    val hasPayed : String? = null,
    val isFromRefresh: Boolean = false,
    val error: Int? = null,
    val isLogged: Boolean = true
)
