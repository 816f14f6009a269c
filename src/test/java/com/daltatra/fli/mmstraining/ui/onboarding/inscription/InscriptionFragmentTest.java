/*
 * Walks the onboarding sign-up flow: a first form with an email check, a second form for birth
 * date, sex, height and weight, then the level, sports, goal and frequency steps, ending when
 * MainActivity is started for the new account. It covers email, Facebook and Google sign-up, each
 * followed by a login of the same kind that must reach the same user id, along with step
 * validation, missing profile options, a picker that survives recreation, cancelled sign-ins and
 * the terms documents. The @Before method stores a device token, opens the sign-up screen and
 * waits for the profile options. current() returns the primary navigation fragment of the
 * onboarding nav host, and every step assertion relies on it.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.model.User;
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile;
import com.daltatra.fli.mmstraining.ui.common.PDFViewerFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.CadenceSportiveFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.NiveauSportifFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.ObjectifSportifFragment;
import com.daltatra.fli.mmstraining.ui.main.profile.PratiqueSportiveFragment;
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform.InscriptionFirstFormFragment;
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform.InscriptionSecondFormFragment;
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform.InscriptionSecondFormFragmentArgs;
import com.facebook.AccessToken;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InscriptionFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private OnBoardingActivity onBoarding;

    @Before
    public void openSignUpScreen() throws Exception {
        // Delivered before launch; the Google test later finds this token stored as deviceToken on
        // the new account.
        deliverDeviceToken("device-3");
        onBoarding = launch(OnBoardingActivity.class, new Intent());
        click(onBoarding, R.id.button_inscription);
        // Waiting for non-null options means the options request has answered before any test
        // starts the forms.
        waitFor(() -> ((InscriptionFragment) current(onBoarding)).getProfileOptions() != null);
    }

    private static Fragment navHost(Activity activity) {
        // Host of the onboarding navigation; its child manager holds both the step screens and the
        // picker sheets.
        return ((OnBoardingActivity) activity).getSupportFragmentManager().findFragmentById(R.id.onboarding_nav_host_fragment);
    }

    private static Fragment current(Activity activity) {
        // The primary navigation fragment of the host is the destination currently shown.
        return navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String error(int id) {
        CharSequence error = ((EditText) onBoarding.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void openFirstForm() {
        click(onBoarding, R.id.inscription_email);
        // Tapping the email option shows the loading view; once it is GONE the first form is ready
        // for typing.
        waitFor(() -> onBoarding.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private void fillFirstForm(String email, String nom, String prenom, String password, String confirm) {
        type(onBoarding, R.id.email_address_edit, email);
        type(onBoarding, R.id.family_name_edit, nom);
        type(onBoarding, R.id.first_name_edit, prenom);
        type(onBoarding, R.id.password_edit, password);
        type(onBoarding, R.id.confirm_password_edit, confirm);
        click(onBoarding, R.id.inscription_first_form_button);
    }

    private void pick(int field, String tag, int value) {
        click(onBoarding, field);
        // The sheet is looked up in the nav host's child manager, unlike the profile tab, which
        // uses the current fragment's parent manager.
        View sheet = navHost(onBoarding).getChildFragmentManager().findFragmentByTag(tag).requireView();
        ((NumberPicker) sheet.findViewById(R.id.number_picker)).setValue(value);
        sheet.findViewById(R.id.validate_number_picker).performClick();
        idle();
    }

    private void fillSecondForm() {
        click(onBoarding, R.id.date_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month index 4 is sent as 05.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(onBoarding, R.id.woman_gender_radio);
        pick(R.id.height_edit, "height_edit", 172);
        pick(R.id.weight_edit, "weight_edit", 65);
        click(onBoarding, R.id.inscription_second_form_button);
    }

    /**
     * Toggles each given position and then submits; with no positions it submits an empty choice,
     * which the validation test uses.
     */
    private void chooseSports(int... positions) {
        GridView grid = onBoarding.findViewById(R.id.pratique_grid);
        for (int position : positions) {
            grid.getChildAt(position).findViewById(R.id.pratique_sport_radio).performClick();
            // Settles after each toggle so the grid's state is current before the next click.
            idle();
        }
        click(onBoarding, R.id.profil_pratiques_form_button);
    }

    /** Second form, level, sports, goal, frequency: as the user fills them. */
    private void fillProfileSteps() {
        // Each assertion checks that the previous button advanced exactly one step.
        assertTrue(current(onBoarding) instanceof InscriptionSecondFormFragment);
        fillSecondForm();
        assertTrue(current(onBoarding) instanceof NiveauSportifFragment);
        assertTrue(screenTexts(onBoarding).containsAll(List.of("Débutant", "Intermédiaire", "Avancé")));
        // The intermediate level is stored as niveau "2".
        click(onBoarding, R.id.inter_radio);
        click(onBoarding, R.id.profil_niveau_form_button);
        assertTrue(current(onBoarding) instanceof PratiqueSportiveFragment);
        // Positions 0 and 2 are stored as liste_sport "1,3".
        chooseSports(0, 2);
        assertTrue(current(onBoarding) instanceof ObjectifSportifFragment);
        click(onBoarding, R.id.body_building_radio);
        click(onBoarding, R.id.profil_objectif_form_button);
        assertTrue(current(onBoarding) instanceof CadenceSportiveFragment);
        click(onBoarding, R.id.twice_week);
        click(onBoarding, R.id.profil_cadence_form_button);
    }

    /**
     * The account is created in the background, so peekNextStartedActivity is polled without
     * consuming the intent; getNextStartedActivity then takes it.
     */
    private static User startedMainActivityUser(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The logged-in user reaches MainActivity serialized under "USER_EXTRA".
        return (User) next.getSerializableExtra("USER_EXTRA");
    }

    /** Taps a sign-in button and brings back the sign-in screen's answer. */
    private static void signIn(Activity activity, int button, int resultCode) {
        click(activity, button);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The intent started for result also appears among started activities; consuming it here
        // means startedMainActivityUser later sees MainActivity next.
        assertEquals(started, shadowOf(activity).getNextStartedActivity());
        // The result Intent is empty; the sign-in outcome comes from the SDK state each test sets
        // beforehand.
        shadowOf(activity).receiveResult(started, resultCode, new Intent());
        idle();
    }

    private static OnBoardingActivity openLoginScreen() {
        OnBoardingActivity login = launch(OnBoardingActivity.class, new Intent());
        click(login, R.id.button_connexion);
        return login;
    }

    @Test
    public void emailSignUpGoesThroughEveryStepThenTheNewAccountLogsIn() {
        openFirstForm();
        fillFirstForm("lea.durand@mmstraining.test", "Durand", "Léa", "Lea2025!", "Lea2025!");
        waitFor(() -> current(onBoarding) instanceof InscriptionSecondFormFragment);
        fillProfileSteps();

        User user = startedMainActivityUser(onBoarding);
        assertEquals("lea.durand@mmstraining.test", user.getEmail());
        // A newly created account is unpaid, so payer is "0".
        assertEquals("0", user.getPayer());
        JsonObject account = backend.server.findAccount("email", "lea.durand@mmstraining.test");
        assertEquals("Léa", account.get("prenom").getAsString());
        // Sign-up stores the birth date day-month-year with dashes, unlike the profile screen's
        // slashes.
        assertEquals("12-05-1990", account.get("date_naiss").getAsString());
        assertEquals("F", account.get("sexe").getAsString());
        assertEquals("172", account.get("taille").getAsString());
        assertEquals("65", account.get("poids").getAsString());
        assertEquals("2", account.get("niveau").getAsString());
        assertEquals("1,3", account.get("liste_sport").getAsString());
        assertEquals("2", account.get("liste_objectif").getAsString());
        assertEquals("2", account.get("cadence").getAsString());

        OnBoardingActivity login = openLoginScreen();
        type(login, R.id.username, "lea.durand@mmstraining.test");
        type(login, R.id.password, "Lea2025!");
        click(login, R.id.login);
        // Logging in with the new credentials must reach the same user id.
        assertEquals(user.getUserId(), startedMainActivityUser(login).getUserId());
        // the password, at sign-up and at login, is never written in a request's URL
        assertTrue(backend.server.calls.stream().noneMatch(c -> c.contains("Lea2025")));
    }

    @Test
    public void eachStepShowsItsCheckAndDoesNotGoOn() {
        openFirstForm();
        // An address without a domain, empty required fields and a confirmation that differs each
        // produce their own error, and no verification request is sent.
        fillFirstForm("lea.durand", "", "", "", "Lea2025!");
        assertEquals("E-mail invalide", error(R.id.email_address_edit));
        assertEquals("Nom obligatoire", error(R.id.family_name_edit));
        assertEquals("Prénom obligatoire", error(R.id.first_name_edit));
        assertEquals("Mot de passe obligatoire", error(R.id.password_edit));
        assertEquals("Les mots de passe ne correspondent pas", error(R.id.confirm_password_edit));
        assertTrue(backend.server.calls.stream().noneMatch(c -> c.startsWith("MMSTRAINING_VerificationEmail")));

        fillFirstForm(EMAIL, "Martin", "Julie", "Julie2025!", "Julie2025!");
        // An address already taken is refused by the server, and the first form stays.
        waitFor(() -> "Cette adresse e-mail est déjà utilisée".equals(error(R.id.email_address_edit)));
        assertTrue(current(onBoarding) instanceof InscriptionFirstFormFragment);

        fillFirstForm("lea.durand@mmstraining.test", "Durand", "Léa", "Lea2025!", "Lea2025!");
        waitFor(() -> current(onBoarding) instanceof InscriptionSecondFormFragment);
        // Submitting the empty second form gives both a toast and per-field errors, and the flow
        // does not move on.
        click(onBoarding, R.id.inscription_second_form_button);
        assertEquals("Veuillez remplir les champs obligatoires", ShadowToast.getTextOfLatestToast());
        assertEquals("Date de naissance obligatoire", error(R.id.date_edit));
        assertEquals("Taille obligatoire", error(R.id.height_edit));
        assertEquals("Poids obligatoire", error(R.id.weight_edit));
        assertTrue(current(onBoarding) instanceof InscriptionSecondFormFragment);

        // filling the fields in answers only the button, not each change
        ShadowToast.reset();
        fillSecondForm();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The level step refuses to go on with nothing chosen.
        click(onBoarding, R.id.profil_niveau_form_button);
        assertEquals("Veuillez faire un choix", ShadowToast.getTextOfLatestToast());
        assertTrue(current(onBoarding) instanceof NiveauSportifFragment);

        click(onBoarding, R.id.beginner_radio);
        click(onBoarding, R.id.profil_niveau_form_button);
        // Called with no positions, so the sports step is submitted with no sport chosen.
        chooseSports();
        assertEquals("Veuillez choisir au moins un sport", ShadowToast.getTextOfLatestToast());
        assertTrue(current(onBoarding) instanceof PratiqueSportiveFragment);
    }

    @Test
    public void withoutProfileOptionsTheFirstFormSaysSoAndStays() {
        // The route is replaced after @Before has loaded the options, so only requests made from
        // the first form on get the empty object.
        backend.server.route("MMSTraining_Profil.aspx", params -> new JsonObject());
        openFirstForm();
        fillFirstForm("lea.durand@mmstraining.test", "Durand", "Léa", "Lea2025!", "Lea2025!");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Impossible de charger les options du profil", ShadowToast.getTextOfLatestToast());
        assertTrue(current(onBoarding) instanceof InscriptionFirstFormFragment);
    }

    @Test
    public void aPickerShownWhenTheScreenRotatesStillFillsItsField() {
        // Builds its own controller so the activity can be recreated; this replaces the activity
        // opened in @Before.
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class, new Intent()).setup();
        onBoarding = controller.get();
        click(onBoarding, R.id.button_inscription);
        openFirstForm();
        fillFirstForm("lea.durand@mmstraining.test", "Durand", "Léa", "Lea2025!", "Lea2025!");
        waitFor(() -> current(onBoarding) instanceof InscriptionSecondFormFragment);
        click(onBoarding, R.id.height_edit);
        // The height sheet is open when the activity is recreated; the restored sheet, found by
        // the same tag in the new host, must still write into the new form's field.
        controller.recreate();
        onBoarding = controller.get();
        idle();
        View sheet = navHost(onBoarding).getChildFragmentManager().findFragmentByTag("height_edit").requireView();
        ((NumberPicker) sheet.findViewById(R.id.number_picker)).setValue(172);
        sheet.findViewById(R.id.validate_number_picker).performClick();
        idle();
        assertEquals("172", ((EditText) onBoarding.findViewById(R.id.height_edit)).getText().toString());
    }

    @Test
    public void facebookSignUpPrefillsTheFormsThenFacebookLoginOpensTheAccount() throws Exception {
        // The token's JSON supplies the email, names and id that prefill the forms; "fb-42"
        // becomes idGAF and "fb-token" becomes tokenGAF.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-42", new JSONObject()
                .put("id", "fb-42").put("email", "hugo.petit@mmstraining.test")
                .put("first_name", "Hugo").put("last_name", "Petit")));
        signIn(onBoarding, R.id.fb_button, Activity.RESULT_OK);
        waitFor(() -> current(onBoarding) instanceof InscriptionSecondFormFragment);
        UserProfile prefilled = InscriptionSecondFormFragmentArgs.fromBundle(current(onBoarding).requireArguments())
                .getUserProfile().getUser();
        assertEquals(List.of("hugo.petit@mmstraining.test", "Petit", "Hugo", "Facebook", "fb-42", "fb-token"),
                List.of(prefilled.getEmail(), prefilled.getNom(), prefilled.getPrenom(), prefilled.getType(),
                        prefilled.getIdGAF(), prefilled.getTokenGAF()));
        fillProfileSteps();
        User user = startedMainActivityUser(onBoarding);
        assertEquals("Facebook", user.getConnexionType());
        // The Facebook id is stored as id_gaf on the new account.
        assertEquals("fb-42", backend.server.findAccount("email", "hugo.petit@mmstraining.test").get("id_gaf").getAsString());

        OnBoardingActivity login = openLoginScreen();
        signIn(login, R.id.fb_button_login, Activity.RESULT_OK);
        assertEquals(user.getUserId(), startedMainActivityUser(login).getUserId());
    }

    @Test
    public void googleSignUpPrefillsTheFormsThenGoogleLoginOpensTheAccount() {
        // The signed-in account supplies the id, token, email and names used to prefill the forms.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-7", "g-id-token", "emma.roux@mmstraining.test", "Emma", "Roux"));
        signIn(onBoarding, R.id.google_button, Activity.RESULT_OK);
        // Checked right after signIn's idle(), with no wait as the Facebook case has.
        assertTrue(current(onBoarding) instanceof InscriptionSecondFormFragment);
        UserProfile prefilled = InscriptionSecondFormFragmentArgs.fromBundle(current(onBoarding).requireArguments())
                .getUserProfile().getUser();
        assertEquals(List.of("emma.roux@mmstraining.test", "Roux", "Emma", "Google", "g-7", "g-id-token"),
                List.of(prefilled.getEmail(), prefilled.getNom(), prefilled.getPrenom(), prefilled.getType(),
                        prefilled.getIdGAF(), prefilled.getTokenGAF()));
        fillProfileSteps();
        User user = startedMainActivityUser(onBoarding);
        assertEquals("Google", user.getConnexionType());
        // The account is found by its Google id, and it carries the device token delivered in
        // @Before.
        assertEquals("device-3", backend.server.findAccount("id_gaf", "g-7").get("deviceToken").getAsString());

        OnBoardingActivity login = openLoginScreen();
        signIn(login, R.id.google_button_login, Activity.RESULT_OK);
        assertEquals(user.getUserId(), startedMainActivityUser(login).getUserId());
    }

    @Test
    public void aCancelledSignInStaysOnTheSignUpScreen() {
        // A cancelled Facebook sign-in shows a toast and stays on the sign-up screen.
        signIn(onBoarding, R.id.fb_button, Activity.RESULT_CANCELED);
        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(current(onBoarding) instanceof InscriptionFragment);

        signIn(onBoarding, R.id.google_button, Activity.RESULT_CANCELED);
        assertTrue(current(onBoarding) instanceof InscriptionFragment);
        // Neither cancelled sign-in may start MainActivity.
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
    }

    @Test
    public void theTermsLinksOpenTheirDocuments() {
        // The action bar shows the sign-up title before a document opens and the document's name
        // while it is shown.
        assertEquals(onBoarding.getString(R.string.inscription), onBoarding.getSupportActionBar().getTitle().toString());
        click(onBoarding, R.id.inscription_valid_cgu);
        assertEquals("Conditions générales d'utilisation", viewedDocumentTitle());
        assertEquals(onBoarding.getString(R.string.cgu), onBoarding.getSupportActionBar().getTitle().toString());
        // Up goes back to the sign-up screen
        shadowOf(onBoarding).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(current(onBoarding) instanceof InscriptionFragment);
        click(onBoarding, R.id.inscription_valid_cgu_pc);
        assertEquals("Politique de confidentialité", viewedDocumentTitle());
        assertEquals(onBoarding.getString(R.string.politique_de_confidentialit), onBoarding.getSupportActionBar().getTitle().toString());
    }

    private String viewedDocumentTitle() {
        assertTrue(current(onBoarding) instanceof PDFViewerFragment);
        PDFView pdfView = onBoarding.findViewById(R.id.pdfView);
        // Waits until the one-page document has loaded; the returned title is read from the PDF's
        // own metadata.
        waitFor(() -> pdfView.getPageCount() == 1);
        return pdfView.getDocumentMeta().getTitle();
    }
}
