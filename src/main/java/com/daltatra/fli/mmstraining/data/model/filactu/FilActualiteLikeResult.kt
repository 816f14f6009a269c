/*
 * Holds the reply to a like: a success flag, a counter and the like state, each nullable.
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.google.gson.annotations.SerializedName

data class FilActualiteLikeResult (
        val success: String? = null,
        val compteur: Int? = null,
        @SerializedName("etat_like")
        val etatLike: Int? = null
) : java.io.Serializable {
        /**
         * True only when success is exactly the string "1"; null or any other value gives false.
         */
        val isLogged: Boolean
                get() = success == "1"
}
