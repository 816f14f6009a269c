/*
 * Wraps the single FilActualiteComment that Gson reads from the JSON key "publication".
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.google.gson.annotations.SerializedName

data class FilActualiteCommentDataContainer (
        @SerializedName("publication")
        var publication: FilActualiteComment
) : java.io.Serializable
