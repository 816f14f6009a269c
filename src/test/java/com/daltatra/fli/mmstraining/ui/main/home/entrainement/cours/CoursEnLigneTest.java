/*
 * Robolectric tests that follow a logged-in user from the home menu to the training menu and into
 * the online-course screens: the categories, the videos of a category, a video's detail, video
 * playback and starring. openCategories and openVideos drive this path with clicks and return the
 * activity, and they wait each time until the texts the next step needs are on screen. tap,
 * launchText and both text overloads click or read rows that the harness's row helper finds by
 * their shown text. A paid and an unpaid account are compared on a paid video. The starring test
 * checks both the requests recorded by the server and the star drawable shown.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The tall h1200dp screen lets more list rows lay out at once for the row lookups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CoursEnLigneTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void trainingMenuOpensTheCourseCategoriesAndKeepsThePlanForLater() throws Exception {
        // Passing true also runs the check, inside openCategories, that the plan tile only shows a
        // toast.
        MainActivity main = openCategories(EMAIL, PASSWORD, true);
        assertEquals(R.id.coursEnLigneCategoriesFragment, navController(main).getCurrentDestination().getId());
        assertTrue(screenTexts(main).containsAll(List.of("Renforcement", "Abdos-fessiers", "Pilates", "Bien-être", "Yoga")));
    }

    @Test
    public void categoriesLeadToTheVideosOfAMenuAndToAVideoDetail() throws Exception {
        // For EMAIL the free "Abdos express" shows the play label, while the paid "Fessiers
        // intensifs" shows the subscribers-only label.
        MainActivity main = openVideos(EMAIL, PASSWORD, "Abdos-fessiers", "Abdos express");
        assertEquals("Abdos-fessiers", main.getSupportActionBar().getTitle().toString());
        assertEquals(main.getString(R.string.liste_cours_description), text(main, R.id.list_description));
        assertEquals("Lire la vidéo", launchText(main, "Abdos express"));
        assertEquals("Réservé aux abonnés", launchText(main, "Fessiers intensifs"));
        assertEquals("120 vues", text(row(main, "Abdos express"), R.id.cours_video_vues));

        tap(main, "Abdos express");
        assertEquals(R.id.videoDetailFragment, navController(main).getCurrentDestination().getId());
        assertEquals("Un circuit court pour gainer la sangle abdominale.", text(main, R.id.cours_detail_video_description));
        assertEquals("Débutant", text(main, R.id.cours_detail_video_difficulty_text));
        assertEquals("15 min", text(main, R.id.cours_detail_video_time_text));
        assertEquals("120 vues", text(main, R.id.cours_detail_video_vues));
        assertEquals("Tapis de sol", text(main, R.id.cours_detail_video_list_materiel));
    }

    @Test
    public void aFreeVideoOrAPaidUserPlaysTheVideoAndAnUnpaidUserOnAPaidVideoMeetsThePaywall() throws Exception {
        // For the paid account the paid video shows the play label, and its play button starts an
        // activity with that video's URL.
        MainActivity paid = openVideos(PAID_EMAIL, PAID_PASSWORD, "Abdos-fessiers", "Fessiers intensifs");
        assertEquals("Lire la vidéo", launchText(paid, "Fessiers intensifs"));
        tap(paid, "Fessiers intensifs");
        click(paid, R.id.cours_detail_video_play_button);
        assertEquals("http://127.0.0.1:9/fessiers-intensifs.mp4", shadowOf(paid).getNextStartedActivity().getStringExtra("video"));

        MainActivity main = openVideos(EMAIL, PASSWORD, "Abdos-fessiers", "Abdos express");
        tap(main, "Abdos express");
        click(main, R.id.cours_detail_video_play_button);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/abdos-express.mp4", play.getStringExtra("video"));
        assertTrue(play.getBooleanExtra("askBeforeLeaving", false));

        // Back on the list, the unpaid account tapping the paid video reaches the payment screen
        // instead of the detail.
        navController(main).popBackStack();
        idle();
        tap(main, "Fessiers intensifs");
        assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
    }

    @Test
    public void starredVideosAreListedByCategoryUntilUnstarredAndAFailedCallSaysSo() throws Exception {
        MainActivity main = openVideos(EMAIL, PASSWORD, "Abdos-fessiers", "Abdos express");
        // Tapping a row's star sends favoris=1 for id V1. The row is then looked up again, because
        // the list is redrawn with the selected drawable.
        row(main, "Abdos express").findViewById(R.id.cours_video_favoris_image).performClick();
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.endsWith("id_programme=V1&favoris=1")));
        idle();
        ImageView star = row(main, "Abdos express").findViewById(R.id.cours_video_favoris_image);
        assertEquals(R.drawable.ic_favoris_selected, shadowOf(star.getDrawable()).getCreatedFromResId());

        navController(main).popBackStack();
        idle();
        waitFor(() -> screenTexts(main).contains("Yoga"));
        tap(main, "Yoga");
        waitFor(() -> screenTexts(main).contains("Yoga du matin"));
        tap(main, "Yoga du matin");
        // "Yoga du matin" starts without a star. The star on the detail screen sends favoris=1 for
        // V3, and the screen then shows the selected drawable.
        ImageView detailStar = main.findViewById(R.id.cours_detail_video_favoris_image);
        assertEquals(R.drawable.ic_favoris, shadowOf(detailStar.getDrawable()).getCreatedFromResId());
        detailStar.performClick();
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.endsWith("id_programme=V3&favoris=1")));
        waitFor(() -> shadowOf(detailStar.getDrawable()).getCreatedFromResId() == R.drawable.ic_favoris_selected);
        // another screen and back: the star stays as the server has it
        navController(main).navigate(R.id.paiementFragment);
        idle();
        navController(main).popBackStack();
        idle();
        ImageView shownStar = main.findViewById(R.id.cours_detail_video_favoris_image);
        assertEquals(R.drawable.ic_favoris_selected, shadowOf(shownStar.getDrawable()).getCreatedFromResId());

        // Popping back with inclusive false stops on the categories screen, whose app bar holds
        // the favourites item.
        navController(main).popBackStack(R.id.coursEnLigneCategoriesFragment, false);
        idle();
        shadowOf(main).clickMenuItem(R.id.app_bar_favoris);
        idle();
        assertEquals(R.id.coursEnLigneCategoriesFavorisFragment, navController(main).getCurrentDestination().getId());
        // The favourites screen lists the starred videos with their category names: Renforcement
        // with "Abdos express", and Bien-être with "Yoga du matin".
        waitFor(() -> screenTexts(main).containsAll(List.of("Renforcement", "Abdos express", "Bien-être", "Yoga du matin")));

        // Unstarring removes the row at once, before the favoris=0 request is seen. Once the list
        // is reopened, Renforcement is gone because no starred video is left under it.
        row(main, "Abdos express").findViewById(R.id.cours_video_favoris_image).performClick();
        idle();
        assertFalse(screenTexts(main).contains("Abdos express"));
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.endsWith("id_programme=V1&favoris=0")));
        navController(main).popBackStack();
        idle();
        shadowOf(main).clickMenuItem(R.id.app_bar_favoris);
        waitFor(() -> screenTexts(main).contains("Yoga du matin"));
        assertFalse(screenTexts(main).contains("Renforcement"));

        // With the server stopped, the star request fails and the app shows the error_set_favoris
        // toast.
        backend.server.stop();
        row(main, "Yoga du matin").findViewById(R.id.cours_video_favoris_image).performClick();
        waitFor(() -> main.getString(R.string.error_set_favoris).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ----- the user's path and what the screen shows -----

    /** Home menu → training menu (its plan tile is not open yet) → online-course categories. */
    private static MainActivity openCategories(String email, String password, boolean tryThePlan) throws Exception {
        MainActivity main = launchLoggedIn(email, password);
        // layout_menu1 is clicked twice: first on the home menu to reach the training menu, then
        // on the training menu's first tile to open the course categories.
        click(main, R.id.layout_menu1);
        assertEquals(R.id.menuEntrainementFragment, navController(main).getCurrentDestination().getId());
        if (tryThePlan) {
            // The plan tile only shows a toast and leaves the destination unchanged.
            click(main, R.id.layout_menu3);
            assertEquals("Bientôt disponible", ShadowToast.getTextOfLatestToast());
            assertEquals(R.id.menuEntrainementFragment, navController(main).getCurrentDestination().getId());
        }
        click(main, R.id.layout_menu1);
        waitFor(() -> screenTexts(main).contains("Abdos-fessiers"));
        return main;
    }

    private static MainActivity openVideos(String email, String password, String menu, String video) throws Exception {
        // Skips the plan-tile check, taps the category by its text and waits for the named video's
        // row, so tap and launchText can use that row next.
        MainActivity main = openCategories(email, password, false);
        tap(main, menu);
        assertEquals(R.id.coursEnLigneVideosFragment, navController(main).getCurrentDestination().getId());
        waitFor(() -> screenTexts(main).contains(video));
        return main;
    }

    /** Taps the list row (or card) that shows the text. */
    private static void tap(Activity activity, String text) {
        row(activity, text).performClick();
        // Idling after the click lets the navigation or state change finish before the caller
        // asserts.
        idle();
    }
    private static String launchText(Activity activity, String video) {
        return text(row(activity, video), R.id.cours_video_launch);
    }

    /**
     * One overload searches the whole activity and the other searches one row view, because ids
     * such as cours_video_vues repeat across the rows of a list.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
