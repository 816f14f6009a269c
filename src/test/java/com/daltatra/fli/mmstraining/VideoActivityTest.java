/*
 * Tests of the two ways VideoActivity ends. When the media ends, it finishes with result code
 * 1452. On back, it finishes at once, unless the launch intent has askBeforeLeaving set to true;
 * then it first shows a confirmation dialog and finishes only after that dialog's positive button.
 */
package com.daltatra.fli.mmstraining;

import static com.daltatra.fli.mmstraining.AppHarness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The media is never played: the playback state and the back key are driven directly.
     */
    private static Intent video(boolean askBeforeLeaving) {
        return new Intent().putExtra("video", "http://127.0.0.1:9/video.mp4").putExtra("askBeforeLeaving", askBeforeLeaving);
    }

    @Test
    public void aVideoPlayedToItsEndReturns1452() {
        VideoActivity activity = launch(VideoActivity.class, video(false));
        // the player reports the end of the media
        activity.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(1452, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstWhenAskedTo() {
        VideoActivity activity = launch(VideoActivity.class, video(true));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's effect run before the check that the activity finishes.
        AppHarness.idle();
        assertTrue(activity.isFinishing());

        // Without askBeforeLeaving, back finishes immediately and shows no dialog.
        VideoActivity direct = launch(VideoActivity.class, video(false));
        direct.onBackPressed();
        assertTrue(direct.isFinishing());
    }
}
