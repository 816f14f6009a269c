/*
 * Shows a welcome screen that loops a bundled raw video behind two buttons, one leading to login
 * and one to sign-up. initPlayer builds one player, opens the raw resource to get its URI and
 * binds the player to the PlayerView. releasePlayer frees the player and clears the field so a
 * later initPlayer can rebuild it. Above API 23 the player is created in onStart and freed in
 * onStop; at 23 or below that happens in onResume and onPause. The player field is the only shared
 * state, and its null check keeps a second player from being built.
 */
package com.daltatra.fli.mmstraining.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daltatra.fli.mmstraining.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

class WelcomeFragment : Fragment() {
    /**
     * Null whenever no player is bound; initPlayer only builds a player while this is null, and
     * releasePlayer resets it.
     */
    private var player: SimpleExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the player as soon as the view exists, so the later onStart or onResume call
        // finds player set and only resumes the view.
        initPlayer()

        val connexionButton = requireView().findViewById<Button>(R.id.button_connexion)
        connexionButton.setOnClickListener { view ->
            findNavController().navigate(WelcomeFragmentDirections.actionWelcomeFragmentToLoginFragment())
        }
        val inscriptionButton = requireView().findViewById<Button>(R.id.button_inscription)
        inscriptionButton.setOnClickListener { view ->
            findNavController().navigate(WelcomeFragmentDirections.actionWelcomeFragmentToInscriptionFragment())
        }

    }

    private fun initPlayer() {
        if (player == null && activity != null) {
            val context: Context = requireActivity()
            val userAgent = Util.getUserAgent(context, requireActivity().applicationInfo.name)
            val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
            val dataSource = RawResourceDataSource(context)
            try {
                // Opening the resource first sets dataSource.uri, which the media source below
                // reads; a failure to open throws and is handled in the catch.
                dataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.replay)))
                player = SimpleExoPlayer.Builder(context).build()
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(dataSource.uri)

                // Passing true lets the player handle audio focus itself.
                player?.setAudioAttributes(AudioAttributes.DEFAULT, true)
                requireView().findViewById<PlayerView>(R.id.welcome_video).player = player
                requireView().findViewById<PlayerView>(R.id.welcome_video).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                player?.setRepeatMode(Player.REPEAT_MODE_ALL)
                player?.playWhenReady = true
                // Playback starts once preparation finishes, because playWhenReady is already
                // true.
                player?.prepare(mediaSource)
            } catch(e: RawResourceDataSource.RawResourceDataSourceException) {
                e.printStackTrace()
                // If the video cannot be opened, the screen is left by navigating up rather than
                // staying with an empty player.
                findNavController().navigateUp()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Above API 23 the player lives from onStart to onStop, so it keeps running while the
        // screen is visible but paused.
        if (Util.SDK_INT > 23) {
            initPlayer()
            requireView().findViewById<PlayerView>(R.id.welcome_video).onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // The null check also rebuilds the player on newer API levels when onStart left none
        // bound.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer()
            requireView().findViewById<PlayerView>(R.id.welcome_video).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: at API 23 or below the player is freed on every pause.
        if (Util.SDK_INT <= 23) {
            requireView().findViewById<PlayerView>(R.id.welcome_video).onPause()
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            requireView().findViewById<PlayerView>(R.id.welcome_video).onPause()
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
        }
        // Clearing the field lets initPlayer build a fresh player on the next start or resume.
        player = null
    }
}
