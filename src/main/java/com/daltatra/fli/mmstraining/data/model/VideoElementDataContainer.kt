/*
 * Wraps the VideoElement list read from the JSON key "video".
 */
package com.daltatra.fli.mmstraining.data.model

import com.google.gson.annotations.SerializedName

open class VideoElementDataContainer(

    @SerializedName("video")
    var video: List< VideoElement> = ArrayList()

) {

}
