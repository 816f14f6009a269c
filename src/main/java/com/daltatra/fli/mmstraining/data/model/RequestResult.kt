/*
 * Wraps a reply with status strings and typed data; isLogged holds only when success is exactly
 * "1".
 */
package com.daltatra.fli.mmstraining.data.model

import java.io.Serializable

data class RequestResult<T>(
        val success: String?,
        val message: String?,
        val payer: String?,
        val data: T?
): Serializable {

    val isLogged get() = success == "1"

}
