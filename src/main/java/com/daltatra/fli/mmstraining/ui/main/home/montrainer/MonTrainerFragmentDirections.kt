/*
 * Builds the navigation actions that lead from the trainer screen to a video detail screen or a
 * cardio workout screen. Each companion function wraps its arguments in a private data class that
 * implements NavDirections. That class reports its action id through getActionId and packs its
 * arguments into a Bundle through getArguments.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.cours.Seance
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; callers use only the companion
 * functions.
 */
class MonTrainerFragmentDirections private constructor() {
  /**
   * Being a data class, two actions with equal title, video and videoType compare equal.
   */
  private data class ActionMonTrainerFragmentToVideoDetailFragment(
    val title: String,
    val video: VideoElement,
    val videoType: VideoElementType = VideoElementType.CLASSIC
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_monTrainerFragment_to_videoDetailFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // The check runs on the declared class at runtime and tries Parcelable first, so a type
        // implementing both interfaces is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(VideoElement::class.java)) {
          result.putParcelable("video", this.video as Parcelable)
        } else if(Serializable::class.java.isAssignableFrom(VideoElement::class.java)) {
          result.putSerializable("video", this.video as Serializable)
        } else {
          throw UnsupportedOperationException(VideoElement::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Unlike the video branch, there is no else here: if the type is neither Parcelable nor
        // Serializable, "videoType" is left out of the bundle instead of throwing.
        if (Parcelable::class.java.isAssignableFrom(VideoElementType::class.java)) {
          result.putParcelable("videoType", this.videoType as Parcelable)
        } else if(Serializable::class.java.isAssignableFrom(VideoElementType::class.java)) {
          result.putSerializable("videoType", this.videoType as Serializable)
        }
        return result
      }
  }

  private data class ActionMonTrainerFragmentToCardioWorkoutFragment(
    val seance: Seance
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_monTrainerFragment_to_cardioWorkoutFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Seance::class.java)) {
          result.putParcelable("seance", this.seance as Parcelable)
        } else if(Serializable::class.java.isAssignableFrom(Seance::class.java)) {
          result.putSerializable("seance", this.seance as Serializable)
        } else {
          throw UnsupportedOperationException(Seance::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * The default CLASSIC matches the data class default, so omitting videoType gives the same
     * bundle either way.
     */
    fun actionMonTrainerFragmentToVideoDetailFragment(
      title: String,
      video: VideoElement,
      videoType: VideoElementType = VideoElementType.CLASSIC
    ): NavDirections = ActionMonTrainerFragmentToVideoDetailFragment(title, video, videoType)

    fun actionMonTrainerFragmentToCardioWorkoutFragment(seance: Seance): NavDirections =
        ActionMonTrainerFragmentToCardioWorkoutFragment(seance)
  }
}
