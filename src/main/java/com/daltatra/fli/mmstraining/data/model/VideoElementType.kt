/*
 * Names three kinds of video element: FAVORIS, MON_TRAINER, CLASSIC.
 */
package com.daltatra.fli.mmstraining.data.model

enum class VideoElementType {

    FAVORIS, MON_TRAINER, CLASSIC

}
