package com.daltatra.fli.mmstraining.ui.onboarding.inscription;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.backend.BackendServer;
import com.daltatra.fli.mmstraining.data.model.User;
import com.daltatra.fli.mmstraining.ui.common.PDFViewerFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.CadenceSportiveFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.NiveauSportifFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.ObjectifSportifFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.PratiqueSportiveFragment;
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform.InscriptionSecondFormFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InscriptionFragmentTest {
    private BackendServer backend;
    private OnBoardingActivity onBoarding;

    @Before
    public void openSignUpScreen() throws Exception {
        backend = BackendServer.start();
        deliverDeviceToken("device-3");
        onBoarding = launch(OnBoardingActivity.class, new Intent());
        click(onBoarding, R.id.button_inscription);
        waitFor(() -> ((InscriptionFragment) current()).getProfileOptions() != null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Fragment navHost() {
        return onBoarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_nav_host_fragment);
    }

    private Fragment current() {
        return navHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void fillFirstForm(String email, String nom, String prenom, String password, String confirm) {
        type(onBoarding, R.id.email_address_edit, email);
        type(onBoarding, R.id.family_name_edit, nom);
        type(onBoarding, R.id.first_name_edit, prenom);
        type(onBoarding, R.id.password_edit, password);
        type(onBoarding, R.id.confirm_password_edit, confirm);
        click(onBoarding, R.id.inscription_first_form_button);
    }

    private void pick(int field, int value) {
        click(onBoarding, field);
        FragmentManager manager = navHost().getChildFragmentManager();
        Fragment sheet = manager.findFragmentByTag(field == R.id.height_edit ? "height_edit" : "weight_edit");
        ((NumberPicker) sheet.requireView().findViewById(R.id.number_picker)).setValue(value);
        sheet.requireView().findViewById(R.id.validate_number_picker).performClick();
        idle();
    }

    /** Second form, level, sports, goal, frequency: as the user fills them. */
    private void fillProfileSteps() {
        assertTrue(current() instanceof InscriptionSecondFormFragment);
        click(onBoarding, R.id.date_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(onBoarding, R.id.woman_gender_radio);
        pick(R.id.height_edit, 172);
        pick(R.id.weight_edit, 65);
        click(onBoarding, R.id.inscription_second_form_button);

        assertTrue(current() instanceof NiveauSportifFragment);
        assertTrue(screenTexts(onBoarding).containsAll(java.util.List.of("Débutant", "Intermédiaire", "Avancé")));
        click(onBoarding, R.id.inter_radio);
        click(onBoarding, R.id.profil_niveau_form_button);

        assertTrue(current() instanceof PratiqueSportiveFragment);
        GridView grid = onBoarding.findViewById(R.id.pratique_grid);
        grid.getChildAt(0).findViewById(R.id.pratique_sport_radio).performClick();
        idle();
        grid.getChildAt(2).findViewById(R.id.pratique_sport_radio).performClick();
        idle();
        click(onBoarding, R.id.profil_pratiques_form_button);

        assertTrue(current() instanceof ObjectifSportifFragment);
        click(onBoarding, R.id.body_building_radio);
        click(onBoarding, R.id.profil_objectif_form_button);

        assertTrue(current() instanceof CadenceSportiveFragment);
        click(onBoarding, R.id.twice_week);
        click(onBoarding, R.id.profil_cadence_form_button);
    }

    private User startedMainActivityUser(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (User) next.getSerializableExtra("USER_EXTRA");
    }

    @Test
    public void emailSignUpGoesThroughEveryStepThenTheNewAccountLogsIn() {
        click(onBoarding, R.id.inscription_email);
        waitFor(() -> !backend.calls.isEmpty() && backend.calls.size() >= 2);
        fillFirstForm("lea.durand@mmstraining.test", "Durand", "Léa", "Lea2025!", "Lea2025!");
        waitFor(() -> current() instanceof InscriptionSecondFormFragment);
        fillProfileSteps();

        User user = startedMainActivityUser(onBoarding);
        assertEquals("lea.durand@mmstraining.test", user.getEmail());
        assertEquals("0", user.getPayer());
        JsonObject account = backend.findAccount("email", "lea.durand@mmstraining.test");
        assertEquals("Léa", account.get("prenom").getAsString());
        assertEquals("12-05-1990", account.get("date_naiss").getAsString());
        assertEquals("F", account.get("sexe").getAsString());
        assertEquals("172", account.get("taille").getAsString());
        assertEquals("65", account.get("poids").getAsString());
        assertEquals("2", account.get("niveau").getAsString());
        assertEquals("1,3", account.get("liste_sport").getAsString());
        assertEquals("2", account.get("liste_objectif").getAsString());
        assertEquals("2", account.get("cadence").getAsString());

        OnBoardingActivity again = launch(OnBoardingActivity.class, new Intent());
        click(again, R.id.button_connexion);
        type(again, R.id.username, "lea.durand@mmstraining.test");
        type(again, R.id.password, "Lea2025!");
        click(again, R.id.login);
        assertEquals(user.getUserId(), startedMainActivityUser(again).getUserId());
    }
}
