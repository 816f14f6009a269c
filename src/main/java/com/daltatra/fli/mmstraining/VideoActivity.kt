/*
 * Plays, with ExoPlayer, the video whose URI string comes in the "video" extra, starting as soon
 * as it is prepared. When playback ends, the activity finishes with VIDEO_FINISHED as its result.
 * The "askBeforeLeaving" extra makes Back ask for confirmation first. The player lives from
 * onCreate until onDestroy releases it.
 */
package com.daltatra.fli.mmstraining

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a video watched to
 * the end from one left early.
 */
const val VIDEO_FINISHED = 1452

class VideoActivity : AppCompatActivity(), Player.Listener {

    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        player = SimpleExoPlayer.Builder(this).build().also {
            findViewById<PlayerView>(R.id.video_player).player = it
            it.addListener(this)
            it.setMediaItem(MediaItem.fromUri(Uri.parse(intent.getStringExtra("video") ?: "")))
            it.playWhenReady = true
            it.prepare()
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            setResult(VIDEO_FINISHED)
            finish()
        }
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra("askBeforeLeaving", false)) {
            AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(R.string.quit_video_question)
                .setPositiveButton(R.string.yes) { _, _ -> finish() }
                .setNegativeButton(R.string.no, null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}
