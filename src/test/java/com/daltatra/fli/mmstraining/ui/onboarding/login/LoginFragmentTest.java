package com.daltatra.fli.mmstraining.ui.onboarding.login;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.BaseMMStrainingActivityKt;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.model.User;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private OnBoardingActivity onBoarding;

    @Before
    public void openLoginScreen() throws Exception {
        deliverDeviceToken("device-7");
        onBoarding = launch(OnBoardingActivity.class, new Intent());
        click(onBoarding, R.id.button_connexion);
    }

    private void logIn(String email, String password) {
        type(onBoarding, R.id.username, email);
        type(onBoarding, R.id.password, password);
        click(onBoarding, R.id.login);
    }

    @Test
    public void emailLoginOpensTheHomeMenuWithTheUnreadBadge() {
        // EMAIL and PASSWORD belong to an account that already exists on the test backend.
        logIn(EMAIL, PASSWORD);
        waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null);

        Intent next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = (User) next.getSerializableExtra("USER_EXTRA");
        assertEquals(EMAIL, user.getEmail());
        String stored = onBoarding.getSharedPreferences(BaseMMStrainingActivityKt.PREF_NAME, Context.MODE_PRIVATE)
                .getString(BaseMMStrainingActivityKt.USER_EXTRA, null);
        // The login must persist the user, token included, in the app's private preferences.
        assertTrue(stored.contains(user.getToken()));

        // MainActivity is launched with the same intent the login produced.
        MainActivity main = launch(MainActivity.class, next);
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        assertEquals(View.VISIBLE, navView.getVisibility());
        assertTrue(screenTexts(main).containsAll(java.util.List.of("Entraînement", "Nutrition", "Mon trainer")));

        click(main, R.id.layout_menu2);
        // The badge can be null until the unread count arrives, so the wait checks for null before
        // reading the expected count of 2.
        waitFor(() -> navView.getBadge(R.id.notificationsFragment) != null && navView.getBadge(R.id.notificationsFragment).getNumber() == 2);
        BadgeDrawable badge = navView.getBadge(R.id.notificationsFragment);
        assertTrue(badge.isVisible());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessage() {
        logIn(EMAIL, "mauvais");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Identifiant ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        // A rejected login must start no activity.
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
    }

    @Test
    public void anInvalidFormShowsItsErrorAndMakesNoCall() {
        logIn("julie.martin", PASSWORD);
        assertEquals("E-mail invalide", ((EditText) onBoarding.findViewById(R.id.username)).getError().toString());

        logIn(EMAIL, "");
        assertEquals("Mot de passe obligatoire", ((EditText) onBoarding.findViewById(R.id.password)).getError().toString());
        // Neither invalid form may make any server call.
        assertTrue(backend.server.calls.isEmpty());
    }

    private void askForPassword(String email) {
        click(onBoarding, R.id.login_forgot_password_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_info_forgot_password_edittext)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aForgottenPasswordIsSentOnlyForAKnownEmail() {
        askForPassword(EMAIL);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Votre mot de passe vous a été envoyé par e-mail", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        askForPassword("personne@mmstraining.test");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Impossible de récupérer votre mot de passe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFacebookProfileAnsweredAfterTheScreenRotatedStillGetsTheServerAnswer() throws Exception {
        // A controller is needed so that the screen can be recreated between the sign-in result
        // and the profile answer.
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class, new Intent()).setup();
        click(controller.get(), R.id.button_connexion);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-77", new JSONObject()
                .put("id", "fb-77").put("email", "inconnu@mmstraining.test")));
        click(controller.get(), R.id.fb_button_login);
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // the screen rotates before Facebook's profile answer comes
        controller.recreate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Aucun compte n'est associé à ce compte Facebook.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSocialLoginWithoutAccountShowsTheServerMessage() {
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-9", "g-id-token", "inconnu@mmstraining.test", "Paul", "Inconnu"));
        click(onBoarding, R.id.google_button_login);
        shadowOf(onBoarding).receiveResult(shadowOf(onBoarding).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Aucun compte n'est associé à ce compte Google.", ShadowToast.getTextOfLatestToast());
        // receiveResult consumed only the for-result entry, so the sign-in intent is still first
        // in the started list, and the null that follows shows MainActivity was never started.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(onBoarding).getNextStartedActivity().getAction());
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
    }
}
