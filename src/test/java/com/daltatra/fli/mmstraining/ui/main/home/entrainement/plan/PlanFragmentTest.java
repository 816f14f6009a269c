/*
 * Robolectric tests of the training-plan screens, opened by navigating straight to planFragment
 * after logIn has logged in before each test. The screen shows nouveauPlan when there is no plan
 * and dejaPlan once a plan exists, and openPlan and shows wait for whichever one the answer makes
 * visible. createPlan goes through the objective screen's picker and date dialog, and then checks
 * the creation request and the confirmation dialog. The tests then check the summary counts, a
 * session's detail, the calendar list and endPlan's return to the home menu. called() checks the
 * server's recorded request paths, and the app's messages are read through lastDialog and the
 * latest AlertDialog.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.plan;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.WorkoutSessionTest.lastDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Matching by prefix lets a test check a request's path and the start of its query without its
     * later parameters.
     */
    private boolean called(String prefix) {
        return backend.server.calls.stream().anyMatch(c -> c.startsWith(prefix));
    }

    /** Opens the plan screen (no user path reaches it yet: the training menu's plan tile is disabled). */
    private void openPlan(int shown) {
        navController(main).navigate(R.id.planFragment);
        idle();
        shows(shown);
    }

    /** Waits until the plan screen shows the part its answer makes visible. */
    private void shows(int id) {
        // The view must both exist and be VISIBLE, so a view that is present but hidden keeps the
        // wait going.
        waitFor(() -> main.findViewById(id) != null && main.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private void okOnLastDialog() {
        // Clicks the positive button of the most recent AlertDialog, then idles so that its
        // handler's navigation or request runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses the objective at index pick (checking the picker's choices) and a date, then creates the plan. */
    private void createPlan(int button, String title, String[] choices, int pick, String creation) {
        click(main, button);
        NumberPicker picker = main.findViewById(R.id.cardio_chrono_picker);
        // The picker's displayed values stay null until the objective's choices are loaded, so
        // this wait comes before the title and choice checks.
        waitFor(() -> picker.getDisplayedValues() != null);
        assertEquals(title, text(R.id.cardioTitle));
        assertArrayEquals(choices, picker.getDisplayedValues());
        // pick is a picker index. For the marathon, 1 picks the second choice, "Moins de 3h30",
        // which the creation call sends as cap-42-3h30.
        picker.setValue(pick);
        click(main, R.id.cardio_date_textview);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 appears as 03 in the field's dd/MM/yyyy
        // text and in the date_entrainement parameter.
        date.updateDate(2027, 2, 14);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14/03/2027", text(R.id.cardio_date_textview));
        click(main, R.id.cardio_charge_button);
        // creation is the expected request prefix, including the program id and the date, so this
        // wait also checks what was sent.
        waitFor(() -> called(creation));
        waitFor(() -> "Félicitations votre plan a bien été créé".equals(lastDialog().getMessage()));
        okOnLastDialog();
        shows(R.id.dejaPlan);
    }

    private void endPlan() {
        // Confirms the close dialog, then expects the home menu and a Delete_Plan request.
        click(main, R.id.close_general_btn);
        okOnLastDialog();
        waitFor(() -> navController(main).getCurrentDestination().getId() == R.id.menuHomeFragment);
        assertTrue(called("MMSTRAINING_Delete_Plan.aspx"));
    }

    private List<String> counts() {
        // In order: the plan's sessions, the sessions done, the sessions cancelled, and the
        // progress label.
        return List.of(text(R.id.entrainement_nb), text(R.id.seances_effectuees_nb), text(R.id.seances_annulees_nb),
                text(R.id.cardio_plan_progressbar_text));
    }

    @Test
    public void withoutPlanCreatesARunningPlanForEachDistanceAndEndsIt() {
        openPlan(R.id.nouveauPlan);
        click(main, R.id.create_marathon);
        waitFor(() -> ((NumberPicker) main.findViewById(R.id.cardio_chrono_picker)).getDisplayedValues() != null);
        // Charging without a date shows this message and sends no creation request. Popping back
        // then shows the no-plan layout again.
        click(main, R.id.cardio_charge_button);
        assertEquals("Merci de sélectionner une date", lastDialog().getMessage());
        assertTrue(!called("MMSTRAINING_Creation_Plan"));
        navController(main).popBackStack();
        idle();
        shows(R.id.nouveauPlan);

        createPlan(R.id.create_marathon, "Marathon (42,195)", new String[]{"Moins de 4h", "Moins de 3h30"}, 1,
                "MMSTRAINING_Creation_Plan_Entrainement_CAP.aspx?id_programme=cap-42-3h30&date_entrainement=14/03/2027");
        assertEquals("Marathon (42,195km) - Moins de 3h30", text(R.id.cardio_plan_level_textview));
        assertEquals("14/03/2027", text(R.id.cardio_plan_date_textview));
        // A new marathon plan holds 3 sessions, with none done or cancelled, so progress reads 0%.
        assertEquals(List.of("3", "0", "0", "Entrainement 0%"), counts());
        endPlan();

        openPlan(R.id.nouveauPlan);
        createPlan(R.id.create_seminmarathon, "Semi-marathon", new String[]{"Moins de 2h", "Moins de 1h45"}, 0,
                "MMSTRAINING_Creation_Plan_Entrainement_CAP.aspx?id_programme=cap-21-2h");
        assertEquals("Semi-marathon (21km) - Moins de 2h", text(R.id.cardio_plan_level_textview));
        endPlan();

        openPlan(R.id.nouveauPlan);
        createPlan(R.id.create_10km, "10km", new String[]{"Moins de 50 min", "Moins de 45 min"}, 1,
                "MMSTRAINING_Creation_Plan_Entrainement_CAP.aspx?id_programme=cap-10-45");
        assertEquals("10km - Moins de 45 min", text(R.id.cardio_plan_level_textview));
    }

    @Test
    public void rowingPlanAsksTheReferenceTimeAndValidatesASession() {
        openPlan(R.id.nouveauPlan);
        createPlan(R.id.create_rameur, "Je me prépare pour du rameur indoor", new String[]{"Débutant", "Confirmé"}, 1,
                "MMSTRAINING_Creation_Plan_Entrainement_Rameur.aspx?id_programme=ram-conf");
        assertEquals("Rameur - Confirmé", text(R.id.cardio_plan_level_textview));

        // The next-session button opens the first session's detail: a Test in week 1, session 1,
        // lasting 10 min, with 150.
        click(main, R.id.prochaine_seance_btn);
        waitFor(() -> text(R.id.icon_detail_1).equals("Test"));
        assertEquals(List.of("SEMAINE 1", "SEANCE 1", "10 min", "150"),
                List.of(text(R.id.icon_detail_2), text(R.id.icon_detail_3), text(R.id.icon_detail_4), text(R.id.icon_detail_5)));
        // Rowing sessions label this field with the pace per 500 m, while the triathlon session
        // later shows "Type :".
        assertEquals("Allure au 500m :", text(R.id.detail_plan_allure_min));

        // the first rowing session asks the reference time at once
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) time.findViewById(R.id.minuteNumberPicker)).setValue(8);
        ((NumberPicker) time.findViewById(R.id.secondNumberPicker)).setValue(30);
        okOnLastDialog();
        // Minutes 8 and seconds 30 are sent zero-padded as tempsrameur=08:30.
        waitFor(() -> called("MMS_TEST_RAMEUR.aspx?tempsrameur=08:30&id_plan="));

        click(main, R.id.detail_cardio_session_valid_button);
        waitFor(() -> navController(main).getCurrentDestination().getId() == R.id.planFragment
                && text(R.id.seances_effectuees_nb).equals("1"));
        // One done out of 2 sessions gives 1/2 = 50%, shown in both the label and the bar.
        assertEquals(List.of("2", "1", "0", "Entrainement 50%"), counts());
        assertEquals(50, ((ProgressBar) main.findViewById(R.id.cardio_plan_progressbar)).getProgress());
    }

    private List<String> calendar() {
        // Builds each group header and each child's name plus time straight from the adapter, so
        // the result does not depend on which groups are expanded. A child with no time text ends
        // with a trailing space.
        ExpandableListView list = main.findViewById(R.id.cardio_plan_listview);
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            rows.add(((TextView) list.getExpandableListAdapter().getGroupView(g, true, null, list)
                    .findViewById(R.id.header_cardio_title_textview)).getText().toString());
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                View child = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
                rows.add(((TextView) child.findViewById(R.id.child_cardio_name_textview)).getText() + " "
                        + ((TextView) child.findViewById(R.id.child_cardio_time_textview)).getText());
            }
        }
        return rows;
    }

    @Test
    public void triathlonPlanCalendarSessionCancelledAndPlanEnded() {
        openPlan(R.id.nouveauPlan);
        createPlan(R.id.create_triathlon, "Je me prépare pour un triathlon", new String[]{"Distance S", "Distance M"}, 0,
                "MMSTRAINING_Creation_Plan_Entrainement_Triathlon.aspx?id_programme=tri-s");

        click(main, R.id.plan_general_btn);
        // Four entries: two week headers, each with one session.
        waitFor(() -> calendar().size() == 4);
        assertEquals(List.of("Semaine 1", "Natation 30 min", "Semaine 2", "Enchaînement vélo-course 1h"), calendar());

        ExpandableListView list = main.findViewById(R.id.cardio_plan_listview);
        // Clicks the second week's only session, which opens its detail.
        list.getExpandableListAdapter().getChildView(1, 0, true, null, list).findViewById(R.id.child_cardio_layout).performClick();
        idle();
        waitFor(() -> text(R.id.icon_detail_1).equals("Enchaînement"));
        assertEquals("Type :", text(R.id.detail_plan_allure_min));

        // Cancelling sends valide=2 with session 102, plan 1, the category and the calorie count,
        // then returns to the calendar.
        click(main, R.id.detail_cardio_session_cancel_button);
        waitFor(() -> navController(main).getCurrentDestination().getId() == R.id.planGeneralFragment3 && calendar().size() == 4);
        assertTrue(called("MMSTRAINING_SEANCE_EFFECTUEE.aspx?id_programme=102&id_plan=1&categorie=TRIATHLON&calorie=650&valide=2"));

        navController(main).popBackStack();
        idle();
        waitFor(() -> text(R.id.seances_annulees_nb).equals("1"));
        // Back on the plan, 1 cancelled out of 2 sessions also counts as 50%.
        assertEquals(List.of("2", "0", "1", "Entrainement 50%"), counts());

        endPlan();
        openPlan(R.id.nouveauPlan);
        // After the plan ends, the no-plan layout shows again with dejaPlan kept INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.dejaPlan).getVisibility());
    }

    @Test
    public void calendarRowReusedForASessionWithoutTimeAndScreensMadeByTheirFactories() {
        openPlan(R.id.nouveauPlan);
        createPlan(R.id.create_triathlon, "Je me prépare pour un triathlon", new String[]{"Distance S", "Distance M"}, 0,
                "MMSTRAINING_Creation_Plan_Entrainement_Triathlon.aspx?id_programme=tri-s");
        // the swimming session comes without a time
        backend.server.findAccount("email", EMAIL).getAsJsonObject("plan").getAsJsonArray("seances").get(0)
                .getAsJsonObject().remove("temps");
        click(main, R.id.plan_general_btn);
        waitFor(() -> calendar().size() == 4);
        // With temps removed, the swimming row shows only its name followed by a space.
        assertEquals(List.of("Semaine 1", "Natation ", "Semaine 2", "Enchaînement vélo-course 1h"), calendar());

        // a row scrolled out of sight is reused for the other session, then back
        ExpandableListView list = main.findViewById(R.id.cardio_plan_listview);
        // Passing the previous view back in as convertView reuses one row for both sessions, as a
        // scrolling list would. The triathlon session must show its state image, and the time text
        // must be cleared when the row goes back to the session without a time.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row = list.getExpandableListAdapter().getChildView(1, 0, false, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.stateImage).getVisibility());
        row = list.getExpandableListAdapter().getChildView(0, 0, false, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.child_cardio_time_textview)).getText().toString());

        // the screens made by their factories show what they were given
        DefinirObjectifFragment objectif = DefinirObjectifFragment.newInstance("rowing", "1");
        DetailPlanFragment detail = DetailPlanFragment.newInstance("1", "102", "triathlon");
        // Both fragments are added straight to the content view and committed at once. The wait
        // covers each fragment's own server answer.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, objectif)
                .add(android.R.id.content, detail).commitNow();
        waitFor(() -> "Enchaînement".contentEquals(((TextView) detail.requireView().findViewById(R.id.icon_detail_1)).getText())
                && ((NumberPicker) objectif.requireView().findViewById(R.id.cardio_chrono_picker)).getDisplayedValues() != null);
        // The "rowing" objective gives the indoor-rowing title, the same one the rowing plan's
        // creation shows.
        assertEquals("Je me prépare pour du rameur indoor",
                ((TextView) objectif.requireView().findViewById(R.id.cardioTitle)).getText().toString());
    }
}
