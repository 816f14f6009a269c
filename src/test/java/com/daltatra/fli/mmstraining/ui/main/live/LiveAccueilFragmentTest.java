/*
 * Checks the live tab of the bottom navigation against the local backend. openLiveTab logs in,
 * taps the tab and waits for the first session. row() forces a layout before reading a row's
 * fields. A paid user sees every field of both sessions and joins one through an ACTION_VIEW
 * intent on its link. An unpaid user can join only the free session; the other row leads to the
 * paywall. The last test covers an invalid session and a stopped server.
 */
package com.daltatra.fli.mmstraining.ui.main.live;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveAccueilFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /** Starts the app for the account and taps the bottom navigation's live tab. */
    private void openLiveTab(String email, String password) throws Exception {
        main = launchLoggedIn(email, password);
        // The bottom navigation item shares its id with the live destination.
        click(main, R.id.liveAccueilFragment);
        waitFor(() -> screenTexts(main).contains("HIIT en direct"));
    }

    /** The row at a position of the live list, laid out. */
    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.mmstraining_list);
        // Forcing measure and layout binds the rows, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidUserSeesTheSessionsAndJoinsOne() throws Exception {
        openLiveTab(PAID_EMAIL, PAID_PASSWORD);
        assertEquals(R.id.liveAccueilFragment, navController(main).getCurrentDestination().getId());
        View hiit = row(0);
        // The date and time are shown in the cours_video_titre and cours_video_coach views, the
        // title and coach in the live_ ones.
        assertEquals(List.of("15/12/2026", "18:30", "HIIT en direct", "Sarah", "Intermédiaire", "45 min", "Tapis", "Rejoindre le live"),
                List.of(text(hiit, R.id.cours_video_titre), text(hiit, R.id.cours_video_coach), text(hiit, R.id.live_video_titre),
                        text(hiit, R.id.live_video_coach), text(hiit, R.id.live_difficulty), text(hiit, R.id.live_duree),
                        text(hiit, R.id.live_material), text(hiit, R.id.cours_video_launch)));
        assertEquals(List.of("16/12/2026", "07:00", "Marc"),
                List.of(text(row(1), R.id.cours_video_titre), text(row(1), R.id.cours_video_coach), text(row(1), R.id.live_video_coach)));

        hiit.performClick();
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://live.mmstraining.test/hiit", join.getDataString());
    }

    @Test
    public void anUnpaidUserJoinsTheFreeSessionAndMeetsThePaywallOnTheOther() throws Exception {
        openLiveTab(EMAIL, PASSWORD);
        // For an unpaid user, row 0 is reserved for subscribers while row 1, the yoga session, is
        // open.
        assertEquals("Réservé aux abonnés", text(row(0), R.id.cours_video_launch));
        assertEquals("Rejoindre le live", text(row(1), R.id.cours_video_launch));

        row(1).performClick();
        assertEquals("https://live.mmstraining.test/yoga", shadowOf(main).getNextStartedActivity().getDataString());

        row(0).performClick();
        idle();
        // The reserved row starts no activity and goes to the paywall instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
    }

    @Test
    public void anInvalidSessionAsksToLogInAgainAndAFailedCallShowsTheError() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
        // The second login makes the stored token out of date, so opening the tab shows the
        // logged-elsewhere dialog.
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        click(main, R.id.liveAccueilFragment);
        assertEquals(main.getString(R.string.user_logged_elsewhere), shadowOf(waitForMessageDialog()).getMessage().toString());

        // A new launch logs in again before the server is stopped, so this load fails with the
        // error toast.
        main = launchLoggedIn(EMAIL, PASSWORD);
        backend.server.stop();
        click(main, R.id.liveAccueilFragment);
        waitFor(() -> "Impossible de charger les vidéos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
