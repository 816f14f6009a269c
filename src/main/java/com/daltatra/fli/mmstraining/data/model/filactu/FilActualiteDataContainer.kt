/*
 * Wraps the list of FilActualite items that Gson reads from the JSON key "publication".
 */
package com.daltatra.fli.mmstraining.data.model.filactu

import com.google.gson.annotations.SerializedName

data class FilActualiteDataContainer (
        @SerializedName("publication")
        var publication: List<FilActualite>
) : java.io.Serializable
