/*
 * Drives the workout list screen through the real app under Robolectric, against the local backend
 * from AppHarness. Each test logs in, reaches the list by the training menu or by navigating with
 * a sport argument, then reads the rows and taps filters or rows. The static helpers rows, tapRow
 * and openFromTrainingMenu are also imported by WorkoutSessionTest. Request paths recorded in
 * backend.server.calls show which query each screen sent, and backend.server.state is changed
 * before launch to place the ad row.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseWorkoutFragmentTest {
    /**
     * A fresh backend for each test; its server records every request path in calls, which the
     * tests read to check the query sent.
     */
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /** The rows of the screen's workout list as the user reads them: a title, or "PUB <banner>" for the ad row. */
    static List<String> rows(MainActivity main) {
        // The lookup is repeated on each call, so it finds whichever screen currently shows a view
        // with this id, including the summary screen's exercise list.
        ListView list = main.findViewById(R.id.workout_listview);
        List<String> rows = new ArrayList<>();
        // A missing list yields an empty result rather than an exception, so waitFor can keep
        // polling until the screen appears.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row, which reflects its
            // current data.
            View row = list.getAdapter().getView(i, null, list);
            View pub = row.findViewById(R.id.imagePub);
            // The ad row is told apart only by a visible imagePub view, so a workout row may
            // contain that view as long as it is not visible.
            rows.add(pub != null && pub.getVisibility() == View.VISIBLE
                    ? "PUB " + ((TextView) row.findViewById(R.id.titlePub)).getText()
                    : ((TextView) row.findViewById(R.id.item_view_workout_title)).getText().toString());
        }
        return rows;
    }

    static void tapRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.workout_listview);
        // The position doubles as the row id because the screen's click handling is only reached
        // through this call.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void filter(MainActivity main, int button, List<String> expected) {
        // The call count before the tap makes the wait need a new request; without it, a tap that
        // returns to a list equal to the current one would pass at once.
        int before = backend.server.calls.size();
        click(main, button);
        // Both conditions are needed: a new server call and the expected rows.
        waitFor(() -> backend.server.calls.size() > before && rows(main).equals(expected));
    }

    /** Opens the list from the home menu's training tile, then its Workout tile. */
    static MainActivity openFromTrainingMenu(String email, String password) throws Exception {
        MainActivity main = launchLoggedIn(email, password);
        click(main, R.id.layout_menu1);
        click(main, R.id.layout_menu2);
        return main;
    }

    @Test
    public void byTrainingMenuFiltersAndPaywallForAnUnpaidUser() throws Exception {
        MainActivity main = openFromTrainingMenu(EMAIL, PASSWORD);
        waitFor(() -> rows(main).size() == 3);
        assertEquals(List.of("Cardio express", "PUB CROSS TRAINNING", "HIIT avancé"), rows(main));
        // The first load sends every filter parameter empty.
        assertTrue(backend.server.calls.get(backend.server.calls.size() - 1).startsWith("MMSTRAINING_WorkoutProgrammeCardioTraining2.aspx?temps=&niveau=&id_type=&token="));

        // Tapping the same filter a second time (as on the next line) clears it and brings back
        // the unfiltered list. With a single workout, the ad row comes after it.
        filter(main, R.id.filtre_confirme, List.of("HIIT avancé", "PUB CROSS TRAINNING"));
        assertTrue(backend.server.calls.get(backend.server.calls.size() - 1).contains("niveau=3"));
        filter(main, R.id.filtre_confirme, List.of("Cardio express", "PUB CROSS TRAINNING", "HIIT avancé"));
        filter(main, R.id.filtre_20, List.of("Cardio express", "PUB CROSS TRAINNING"));
        filter(main, R.id.filtre_plus20, List.of("HIIT avancé", "PUB CROSS TRAINNING"));
        filter(main, R.id.filtre_plus20, List.of("Cardio express", "PUB CROSS TRAINNING", "HIIT avancé"));
        filter(main, R.id.filtre_sans_materiel, List.of("Cardio express", "PUB CROSS TRAINNING"));
        filter(main, R.id.filtre_materiel, List.of("HIIT avancé", "PUB CROSS TRAINNING"));
        // The equipment filter is sent as id_type=2.
        assertTrue(backend.server.calls.get(backend.server.calls.size() - 1).contains("id_type=2"));
        filter(main, R.id.filtre_materiel, List.of("Cardio express", "PUB CROSS TRAINNING", "HIIT avancé"));

        // the paid-only workout shown after the ad row sends the unpaid user to the paywall
        tapRow(main, 2);
        assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
        navController(main).popBackStack();
        idle();
        waitFor(() -> rows(main).size() == 3);

        // so does the ad row itself
        ListView list = main.findViewById(R.id.workout_listview);
        // The click goes to the ad's image, not to the row, so this checks the image's own
        // listener.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imagePub).performClick();
        idle();
        assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
        navController(main).popBackStack();
        idle();
        waitFor(() -> rows(main).size() == 3);

        // a free workout opens its summary
        tapRow(main, 0);
        assertEquals(R.id.resumeWorkoutFragment, navController(main).getCurrentDestination().getId());
        // The summary screen's list uses the same view id, so rows() reads its exercises.
        waitFor(() -> rows(main).equals(List.of("Jumping jacks 00:30", "Récupération 00:15", "Burpees X10")));
        // Workout 11 is Cardio express, the row tapped at index 0.
        assertTrue(backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_WorkoutStartProgrammeCardioTraining.aspx?id_cardiotraining=11&")));
    }

    @Test
    public void bySportAsAHomeCardOpensItForAPaidUserWithoutAdRow() throws Exception {
        MainActivity main = launchLoggedIn(PAID_EMAIL, PAID_PASSWORD);
        // The sport number is passed the way a home card does it, skipping the training menu.
        Bundle sport = new Bundle();
        sport.putInt("sport", 3);
        navController(main).navigate(R.id.chooseWorkoutFragment, sport);
        // The paid account gets two rows and no ad row.
        waitFor(() -> rows(main).size() == 2);
        assertEquals(List.of("Haut du corps", "Full body"), rows(main));
        assertTrue(backend.server.calls.get(backend.server.calls.size() - 1).startsWith("MMSTRAINING_WorkoutProgrammeMusculation2.aspx"));

        tapRow(main, 1);
        assertEquals(R.id.resumeWorkoutFragment, navController(main).getCurrentDestination().getId());
        waitFor(() -> rows(main).equals(List.of("Soulevé de terre X8")));

        // Back to the home menu, keeping it on the stack, so the same bundle can be reused with
        // sport 2.
        navController(main).popBackStack(R.id.menuHomeFragment, false);
        sport.putInt("sport", 2);
        navController(main).navigate(R.id.chooseWorkoutFragment, sport);
        waitFor(() -> rows(main).equals(List.of("Fitness débutant", "Fitness tonique")));
    }

    @Test
    public void anAdPositionPastTheListPutsTheAdLastAndAFailedSummaryCannotStart() throws Exception {
        // Set before launch so the first load already uses it; position 5 with only two workouts
        // puts the ad row last.
        backend.server.state.addProperty("workouts_pub_position", 5);
        MainActivity main = openFromTrainingMenu(EMAIL, PASSWORD);
        waitFor(() -> rows(main).size() == 3);
        assertEquals(List.of("Cardio express", "HIIT avancé", "PUB CROSS TRAINNING"), rows(main));

        // the summary's answer never comes: its start button leaves the user on the summary
        backend.server.stop();
        tapRow(main, 0);
        // The wait is for the loading dialog to be dismissed, which shows the failure has been
        // handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.button_start);
        assertEquals(R.id.resumeWorkoutFragment, navController(main).getCurrentDestination().getId());
    }
}
