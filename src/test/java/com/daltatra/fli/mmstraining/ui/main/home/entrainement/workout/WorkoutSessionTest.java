/*
 * Follows a free workout from its summary through the countdown, the guided session and the
 * finished screen, and covers leaving a session through its confirm dialog. Each test starts on
 * the summary of Cardio express, reached through ChooseWorkoutFragmentTest's helpers. Timed steps
 * are measured by moving the main looper's clock in 100 ms steps with within(). lastDialog skips
 * progress dialogs, so messages are read from the latest alert.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.ChooseWorkoutFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkoutSessionTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /**
     * The first wait is for the workout list; the second is for the summary's three exercise rows,
     * shown in the same list view.
     */
    @Before
    public void openFreeWorkoutSummary() throws Exception {
        main = openFromTrainingMenu(EMAIL, PASSWORD);
        waitFor(() -> rows(main).size() == 3);
        tapRow(main, 0);
        waitFor(() -> rows(main).size() == 3);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Lets the phone's clock run (by tenths of a second) until the condition holds; answers the seconds it took. */
    private double within(int maxSeconds, BooleanSupplier condition) {
        // The condition is checked maxSeconds*10+1 times. For example, within(6, ...) runs up to 6
        // s of clock and answers 5.3 if it first holds after 53 steps.
        for (int tenths = 0; tenths <= maxSeconds * 10; tenths++) {
            if (condition.getAsBoolean()) {
                return tenths / 10.0;
            }
            // Advances the main looper's clock by 100 ms and runs every task that falls due, which
            // drives the app's timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("not within " + maxSeconds + " s");
    }

    /** The last message dialog shown (the "Chargement" progress dialogs left aside). */
    public static ShadowAlertDialog lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop has no lower bound, so at least one non-progress dialog must have been shown;
        // otherwise get(-1) throws IndexOutOfBoundsException.
        for (int i = shown.size() - 1; ; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i));
            }
        }
    }

    private int destination() {
        return navController(main).getCurrentDestination().getId();
    }

    @Test
    public void summaryCountdownGuidedSessionAndFinishedScreen() {
        assertEquals(List.of("Jumping jacks 00:30", "Récupération 00:15", "Burpees X10"), rows(main));
        assertEquals("Matériel : Aucun", text(R.id.item_view_workout_equipment));
        assertEquals("Muscles ciblés : Jambes, abdos", text(R.id.item_view_workout_muscles));
        assertEquals("15 min", text(R.id.item_view_workout_time));
        assertEquals("Cardio express", main.getSupportActionBar().getTitle().toString());

        click(main, R.id.button_start);
        assertEquals(R.id.workoutDecompteFragment, destination());
        // The bottom navigation is hidden while the countdown runs.
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
        List<String> shown = new ArrayList<>();
        // Each distinct countdown text is recorded until the destination changes, giving the
        // digits in order and the time they took.
        double took = within(6, () -> {
            if (destination() != R.id.workoutDecompteFragment) {
                return true;
            }
            if (!shown.contains(text(R.id.countdown))) {
                shown.add(text(R.id.countdown));
            }
            return false;
        });
        assertEquals(List.of("5", "4", "3", "2", "1"), shown);
        // Five digits at one per second need at least 5 s before the session screen opens.
        assertTrue(took >= 5);
        assertEquals(R.id.startSeanceFragment, destination());

        // first exercise: a 30 s timer, its video looping in ExoPlayer, the next one announced
        assertEquals("Jumping jacks", text(R.id.titre1Label));
        assertEquals("00:30", text(R.id.exoTime1Label));
        assertEquals("Récupération", text(R.id.titre2Label));
        PlayerView video = main.findViewById(R.id.VideoView);
        waitFor(() -> video.getPlayer().getCurrentMediaItem() != null);
        assertEquals("http://127.0.0.1:9/videos/jumping%20jacks.mp4",
                video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // Both labels are checked together, after about 3 s of the 30 s exercise.
        within(4, () -> text(R.id.exerciceLabel).equals("00 : 27") && text(R.id.countdown).equals("00:03"));

        // pause stops both timers, a second tap resumes them
        click(main, R.id.playBtn);
        // Five paused seconds must leave the exercise timer unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00 : 27", text(R.id.exerciceLabel));
        click(main, R.id.playBtn);
        // After resuming, two more seconds bring 27 down to 25.
        within(3, () -> text(R.id.exerciceLabel).equals("00 : 25"));

        // next: the rest period hides the video, then moves on by itself when its 15 s are over
        click(main, R.id.button2Frame);
        assertEquals("Récupération", text(R.id.titre1Label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.recupLabel).getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        // At least 14 s must pass before Burpees appears, since the rest lasts 15 s; the 17 s
        // limit leaves margin.
        assertTrue(within(17, () -> text(R.id.titre1Label).equals("Burpees")) >= 14);
        within(2, () -> text(R.id.exerciceLabel).equals("X10"));
        // Progress 2 means two steps are done before the last one.
        assertEquals(2, ((ProgressBar) main.findViewById(R.id.simpleProgressBar)).getProgress());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_start).getVisibility());

        waitFor(() -> video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("burpees.mp4"));
        // The view and the player's looper are kept before leaving, so the old session can still
        // be checked after navigation.
        TextView clock = main.findViewById(R.id.countdown);
        Looper playback = ((ExoPlayer) video.getPlayer()).getPlaybackLooper();
        click(main, R.id.button_start);
        assertEquals(R.id.endWorkoutFragment, destination());
        assertEquals("Félicitations pour votre entraînement", lastDialog().getMessage());
        // the finished session's timers stop and its player is released
        String stopped = clock.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds leave the old clock text unchanged, showing its timer has stopped.
        assertEquals(stopped, clock.getText().toString());
        // A released player ends its playback thread, so the wait is for that thread to die.
        waitFor(() -> !playback.getThread().isAlive());
        // the finished screen shows the workout's image once the server has recorded the workout
        waitFor(() -> ((ImageView) main.findViewById(R.id.topImage)).getDrawable() != null);
        assertTrue(backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_WorkoutDetailTermineCardioTraining.aspx?id_cardiotraining=11&")));
        // The finished workout is stored on the account as 1:11, with 11 being the workout id.
        assertTrue(backend.server.accounts().get(0).getAsJsonObject().get("workouts_termines").toString().contains("1:11"));

        // the finished screen leaves the workout flow, back to the list
        click(main, R.id.endButton);
        // The end button goes back to the workout list.
        assertEquals(R.id.chooseWorkoutFragment, destination());
        waitFor(() -> rows(main).size() == 3);
    }

    @Test
    public void leavingTheSessionAsksFirstThenReturnsToTheSummary() {
        click(main, R.id.button_start);
        within(6, () -> destination() == R.id.startSeanceFragment);
        assertEquals(R.id.startSeanceFragment, destination());

        // A back press during the session asks for confirmation first.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("Êtes-vous sûr(e) de vouloir quitter cette séance ?", lastDialog().getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button keeps the user in the session.
        assertEquals(R.id.startSeanceFragment, destination());

        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button leaves the session for the summary.
        assertEquals(R.id.resumeWorkoutFragment, destination());
    }
}
