/*
 * Holds one result: a nullable success container or Int error, and isLogged, which defaults to
 * true.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel

import com.daltatra.fli.mmstraining.data.model.notifications.NotificationNumberDataContainer

data class NotificationNumberResult(
        val success: NotificationNumberDataContainer? = null,
        val error: Int? = null,
        val isLogged: Boolean = true
)
