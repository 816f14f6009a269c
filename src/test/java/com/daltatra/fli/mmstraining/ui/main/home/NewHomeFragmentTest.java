/*
 * Robolectric tests that drive the home tab of the main activity through its real views, against
 * the backend that the AppHarness.Backend rule runs. Each test logs in with launchLoggedIn,
 * selects the home item in the bottom navigation and waits for the workout list to draw. The
 * helpers then find a row by its category title, scroll that row's RecyclerView to a card, tap the
 * card's image and read the NavController's destination. The field main holds the activity that
 * the current test launched, so row, tapCard, shows and back only work after openHomeTab or
 * another assignment to main.
 */
package com.daltatra.fli.mmstraining.ui.main.home;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * row() searches only the ListView's laid-out children, so which rows it can find depends on this
 * tall screen size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h2400dp")
public class NewHomeFragmentTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Backend.
     * The calls list of its server records the request paths that the app sends, and several tests
     * poll that list.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /**
     * The wait ends once the workout list is attached and has drawn at least one child, so later
     * row() lookups do not run before the first layout.
     */
    private void openHomeTab(String email, String password) throws Exception {
        main = launchLoggedIn(email, password);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.newHomeFragment);
        waitFor(() -> main.findViewById(R.id.workout_listview) != null
                && ((ListView) main.findViewById(R.id.workout_listview)).getChildCount() > 0);
    }

    /**
     * Compares the exact category_title text of each attached child. A row that is absent or not
     * laid out fails with an AssertionError that names the title, so a row is never returned as
     * null.
     */
    private View row(String title) {
        ListView rows = main.findViewById(R.id.workout_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.category_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the card of a home row, as a user scrolling the row would, and returns where the app went. */
    private int tapCard(String rowTitle, String cardTitle) {
        RecyclerView cards = row(rowTitle).findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling lays out position i. Without this,
            // findViewHolderForAdapterPosition returns null for any card not yet drawn, and
            // reading .itemView would throw.
            cards.scrollToPosition(i);
            idle();
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            if (cardTitle.equals(((TextView) card.findViewById(R.id.menu_category_title)).getText().toString())) {
                card.findViewById(R.id.menu_category_image).performClick();
                idle();
                // The id is the destination right after the tap, before that screen's server
                // answer arrives, so callers that need the loaded content follow up with shows().
                return navController(main).getCurrentDestination().getId();
            }
        }
        throw new AssertionError("no card " + cardTitle);
    }

    /** Waits until the screen a card opened shows the text: the answer of its server call has arrived. */
    private void shows(String text) {
        // screenTexts is a collection, so contains needs a whole matching text; a text that only
        // contains the string does not end the wait.
        waitFor(() -> screenTexts(main).contains(text));
    }

    private void back() {
        // After going up, the wait needs the home destination and a refilled list, because the
        // next tapCard looks the rows up again in the current view.
        navController(main).navigateUp();
        waitFor(() -> navController(main).getCurrentDestination().getId() == R.id.newHomeFragment
                && ((ListView) main.findViewById(R.id.workout_listview)).getChildCount() > 0);
    }

    @Test
    public void theHomeTabShowsItsRowsFromTheServer() throws Exception {
        // The paid account's "Mes séances" row must show the subtitle and exactly 2 cards; each of
        // the other six rows only needs at least one card.
        openHomeTab(PAID_EMAIL, PAID_PASSWORD);
        View seances = row("Mes séances");
        assertEquals("Votre programme du moment", ((TextView) seances.findViewById(R.id.sub_category_title)).getText().toString());
        assertEquals(2, ((RecyclerView) seances.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        for (String title : new String[]{"Nouveautés", "Podcasts", "Mon coach", "Cours en ligne", "Workouts", "Nutrition"}) {
            assertTrue(((RecyclerView) row(title).findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void eachKindOfCardGoesWhereItsDomaineSays() throws Exception {
        openHomeTab(EMAIL, PASSWORD);
        // The fitness card passes the int argument sport = 2 to the workout chooser, and shows()
        // then waits until that screen's list has loaded.
        assertEquals(R.id.chooseWorkoutFragment, tapCard("Workouts", "Workouts fitness"));
        assertEquals(2, navController(main).getBackStackEntry(R.id.chooseWorkoutFragment).getArguments().getInt("sport"));
        shows("Fitness débutant");
        back();
        // A card in the same row leads to the payment screen instead, because EMAIL is the account
        // without a subscription.
        assertEquals(R.id.paiementFragment, tapCard("Workouts", "Fitness tonique"));
        back();
        assertEquals(R.id.resumeWorkoutFragment, tapCard("Workouts", "Cardio express"));
        shows("Muscles ciblés : Jambes, abdos");
        back();
        assertEquals(R.id.videoDetailFragment, tapCard("Nouveautés", "Yoga du matin"));
        back();
        assertEquals(R.id.coursEnLigneVideosFragment, tapCard("Cours en ligne", "Abdos-fessiers"));
        shows("Abdos express");
        back();
        assertEquals(R.id.monTrainerFragment, tapCard("Mon coach", "Mon trainer"));
        // this user has no plan: the list stays empty once its answer has stopped the spinner
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.pull_to_refresh_container)).isRefreshing());
        back();
        // The articles card opens the nutrition list with the string argument nutritionType set to
        // "article", and the list's first title must then arrive.
        assertEquals(R.id.nutritionListFragment, tapCard("Nutrition", "Articles"));
        assertEquals("article", navController(main).getCurrentBackStackEntry().getArguments().getString("nutritionType"));
        shows("Bien s'hydrater à l'effort");
        back();
        // In the same Podcasts row, one card stops at the payment screen and another opens the
        // podcast player.
        assertEquals(R.id.paiementFragment, tapCard("Podcasts", "Courir son premier semi"));
        back();
        assertEquals(R.id.podcastFragment, tapCard("Podcasts", "Bien dormir pour mieux récupérer"));
        // every fifth tap asks Play for a review, then the count starts again
        assertEquals("4", PreferenceUtils.getPref(main, "countRateShow"));
    }

    @Test
    public void openingTheHomeTabTellsTheServerWhatPlayBillingSays() throws Exception {
        // giveSubscription makes the billing client report this subscription at the first login.
        // The app then sends abonne=1 to the payment endpoint, and the logged user's payer flag
        // becomes "1".
        BillingClient.giveSubscription("com.daltatra.fli.mmstraining.abo_mensuel");
        openHomeTab(EMAIL, PASSWORD);
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_Paiement.aspx") && c.endsWith("abonne=1")));
        assertEquals("1", main.getUserLogged().getPayer());

        // After reset no subscription is reported, so even the paid account is sent abonne=0. The
        // last assertion logs in again through the API to show that the server stored payer "0",
        // and not only the app.
        BillingClient.reset();
        openHomeTab(PAID_EMAIL, PAID_PASSWORD);
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_Paiement.aspx") && c.endsWith("abonne=0")));
        assertEquals("0", main.getUserLogged().getPayer());
        assertEquals("0", MMStrainingApiService.Companion.invoke().login(PAID_EMAIL, PAID_PASSWORD, "").execute().body().getData().getUser().getPayer());
    }

    @Test
    public void thePodcastPlayerPlaysTheCardsAudio() throws Exception {
        // MediaInfo(300_000, 0) describes a 300 000 ms track with no prepare delay, so the total
        // time reads 05:00 as soon as play is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9/podcasts/sommeil.mp3"),
                new ShadowMediaPlayer.MediaInfo(300_000, 0));
        openHomeTab(EMAIL, PASSWORD);
        tapCard("Podcasts", "Bien dormir pour mieux récupérer");
        assertEquals("Le sommeil, premier allié de la récupération.",
                ((TextView) main.findViewById(R.id.podcast_description)).getText().toString());

        click(main, R.id.btnPlay);
        assertEquals("05:00", ((TextView) main.findViewById(R.id.txtSongTime)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPause).getVisibility());
        // Ten seconds of main-looper time advance playback, and the elapsed label reads 00:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:10", ((TextView) main.findViewById(R.id.txtStartTime)).getText().toString());

        // Forward moves the position from 00:10 to 00:25, a 15 s jump, and backward brings it
        // back. Each 200 ms idle lets the label update run.
        click(main, R.id.btnForward);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:25", ((TextView) main.findViewById(R.id.txtStartTime)).getText().toString());
        click(main, R.id.btnBackward);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:10", ((TextView) main.findViewById(R.id.txtStartTime)).getText().toString());

        SeekBar bar = main.findViewById(R.id.sBar);
        // Calling the listener directly with fromUser true seeks to 120 000 ms, which the label
        // shows as 02:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120_000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("02:00", ((TextView) main.findViewById(R.id.txtStartTime)).getText().toString());

        click(main, R.id.btnPause);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPlay).getVisibility());
        assertFalse(main.findViewById(R.id.btnPause).isEnabled());
    }

    @Test
    public void thePodcastPlayerPreparesWithoutHoldingTheScreenAndIsReleasedWhenLeft() throws Exception {
        DataSource sommeil = DataSource.toDataSource("http://127.0.0.1:9/podcasts/sommeil.mp3");
        // The 3 000 ms prepare delay means the tap must return in under 3 s of uptime, so
        // preparing cannot block the main thread. Play stays disabled until the looper has idled
        // for those 3 s.
        ShadowMediaPlayer.addMediaInfo(sommeil, new ShadowMediaPlayer.MediaInfo(300_000, 3_000));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of each MediaPlayer the app makes, so each round
        // checks the last player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openHomeTab(EMAIL, PASSWORD);
        // Two rounds check that a second visit to the same card again prepares its player and
        // releases it on leaving.
        for (int i = 0; i < 2; i++) {
            long before = SystemClock.uptimeMillis();
            tapCard("Podcasts", "Bien dormir pour mieux récupérer");
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertTrue(SystemClock.uptimeMillis() - before < 3_000);
            assertFalse(main.findViewById(R.id.btnPlay).isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            click(main, R.id.btnPlay);
            assertEquals(300_000, ((SeekBar) main.findViewById(R.id.sBar)).getMax());
            TextView elapsed = main.findViewById(R.id.txtStartTime);
            back();
            // Clearing the label after leaving and then idling 1 s shows that no progress update
            // writes to it any more. END is the state a MediaPlayer reaches once it is released.
            elapsed.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("", elapsed.getText().toString());
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        // addException makes preparing this source throw an IOException. The player must then show
        // the dialog message and keep play disabled.
        ShadowMediaPlayer.addException(sommeil, new IOException("injoignable"));
        tapCard("Podcasts", "Bien dormir pour mieux récupérer");
        assertEquals("Impossible de lire le podcast", shadowOf(waitForMessageDialog()).getMessage().toString());
        assertFalse(main.findViewById(R.id.btnPlay).isEnabled());
    }

    @Test
    public void anInvalidSessionOnTheHomeCallLeadsBackToOnboarding() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
        // A second login made straight through the API, before the home tab is opened, is what
        // leaves the activity's session invalid for the home call that follows.
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.newHomeFragment);
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it for the assertion.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
    }
}
