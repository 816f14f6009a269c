/*
 * Exercises the Mon trainer screen reached from the home menu's third tile. One test goes through
 * a paid user's plan of four sessions: it finishes a video by returning a result from
 * VideoActivity, finishes a cardio session by its button, and checks that both rows then read as
 * done, before opening a fitness workout's summary. The other test replaces the stored session by
 * logging in again behind the app, and follows the resulting dialog back to onboarding with the
 * stored user removed.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;


import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.BaseMMStrainingActivityKt;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.VideoActivity;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MonTrainerFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void theUsersPlanIsListedAndAVideoWatchedToItsEndAndACardioSessionAreMarkedDone() throws Exception {
        MainActivity main = openTrainer(PAID_EMAIL, PAID_PASSWORD);
        // The wait is on the last session's title, so the whole list has loaded.
        waitFor(() -> screenTexts(main).contains("Full body"));
        assertTrue(screenTexts(main).containsAll(List.of("Séance 1", "Fessiers intensifs", "Séance 2", "Yoga du matin",
                "Séance 3", "CARDIO", "Fractionné 30/30", "Séance 4", "FITNESS", "Full body")));
        // Every session starts out not done.
        for (String item : List.of("Fessiers intensifs", "Yoga du matin", "Fractionné 30/30", "Full body")) {
            assertEquals("Faire la séance", launchText(main, item));
        }

        tap(main, "Yoga du matin");
        assertEquals(R.id.videoDetailFragment, navController(main).getCurrentDestination().getId());
        click(main, R.id.cours_detail_video_play_button);
        // Starting the video does not mark it done; only the activity result below does.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/yoga-du-matin.mp4", play.getStringExtra("video"));
        // Returning a result with code 1452 and no data stands in for the video being watched to
        // its end, which triggers the done toast and the server call.
        shadowOf(main).receiveResult(play, 1452, null);
        waitFor(() -> "Séance effectuée".equals(ShadowToast.getTextOfLatestToast()));
        // The completion call names the video's type, category and programme id.
        assertTrue(backend.server.calls.stream().anyMatch(c -> c.endsWith("type=video&categorie=Bien-être&id_programme=V3")));

        navController(main).popBackStack();
        // Back on the list, the reload shows the video as done.
        waitFor(() -> screenTexts(main).contains("Séance effectuée"));
        assertEquals("Séance effectuée", launchText(main, "Yoga du matin"));
        assertEquals("Faire la séance", launchText(main, "Fractionné 30/30"));

        // The earlier toast text is cleared so the next wait needs a new toast.
        ShadowToast.reset();
        tap(main, "Fractionné 30/30");
        assertEquals(R.id.cardioWorkoutFragment, navController(main).getCurrentDestination().getId());
        assertTrue(screenTexts(main).containsAll(List.of("10 min de footing lent", "30 s rapide, 30 s lent",
                "2 min de marche", "3 séries de 8", "Pensez à bien vous hydrater.")));
        click(main, R.id.cardio_button);
        waitFor(() -> "Séance effectuée".equals(ShadowToast.getTextOfLatestToast()));

        navController(main).popBackStack();
        // The wait is for the list reload to show the cardio session as done.
        waitFor(() -> "Séance effectuée".equals(launchText(main, "Fractionné 30/30")));
        assertEquals("Séance effectuée", launchText(main, "Yoga du matin"));
        assertEquals("Faire la séance", launchText(main, "Fessiers intensifs"));
        assertEquals("Faire la séance", launchText(main, "Full body"));

        // the fitness session opens its workout's summary, and the session starts
        tap(main, "Full body");
        assertEquals(R.id.resumeWorkoutFragment, navController(main).getCurrentDestination().getId());
        // The summary is ready once its muscle text has loaded.
        waitFor(() -> "Muscles ciblés : Bras".contentEquals(((TextView) main.findViewById(R.id.item_view_workout_muscles)).getText()));
        click(main, R.id.button_start);
        assertEquals(R.id.workoutDecompteFragment, navController(main).getCurrentDestination().getId());
    }

    @Test
    public void aSessionOpenedElsewhereShowsTheDialogThatLeadsBackToOnboarding() throws Exception {
        MainActivity main = launchLoggedIn(EMAIL, PASSWORD);
        // the same account logs in again on another phone: the stored session is replaced
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        click(main, R.id.layout_menu3);
        AlertDialog dialog = waitForMessageDialog();
        assertEquals(main.getString(R.string.user_logged_elsewhere), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog starts onboarding, finishes the main activity and removes the
        // stored user from shared preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(BaseMMStrainingActivityKt.PREF_NAME, Context.MODE_PRIVATE)
                .contains(BaseMMStrainingActivityKt.USER_EXTRA));
    }

    /** Home menu → its third tile, Mon trainer. */
    private static MainActivity openTrainer(String email, String password) throws Exception {
        MainActivity main = launchLoggedIn(email, password);
        click(main, R.id.layout_menu3);
        // Also checks that the tile reaches the trainer screen and that its description is shown.
        assertEquals(R.id.monTrainerFragment, navController(main).getCurrentDestination().getId());
        assertEquals(main.getString(R.string.liste_mon_trainer_description),
                ((TextView) main.findViewById(R.id.list_description)).getText().toString());
        return main;
    }

    private static void tap(Activity activity, String text) {
        row(activity, text).performClick();
        idle();
    }

    private static String launchText(Activity activity, String item) {
        // Reads the launch label of the row that holds the item's title: Faire la séance, or
        // Séance effectuée once done.
        return ((TextView) row(activity, item).findViewById(R.id.cours_video_launch)).getText().toString();
    }
}
