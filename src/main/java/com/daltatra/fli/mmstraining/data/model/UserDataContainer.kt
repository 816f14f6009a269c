/*
 * Wraps a single User in one Serializable data class.
 */
package com.daltatra.fli.mmstraining.data.model

import java.io.Serializable

data class UserDataContainer(val user: User): Serializable
