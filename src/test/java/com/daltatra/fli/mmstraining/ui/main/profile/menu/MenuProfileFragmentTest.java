/*
 * Exercises the settings menu reached from the profile tab: logout, password change, problem
 * reports, the notification switch, the subscription screen, and the two legal PDF documents.
 * openMenu logs in and sets the shared main field, so it runs first in each test; calling it again
 * replaces main with a fresh activity, as the subscription test does to switch users. Outcomes are
 * checked against the fake backend's stored account and reports, started intents, dialogs, toasts
 * and error texts.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.BaseMMStrainingActivityKt;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.ui.common.PDFViewerFragment;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuProfileFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /** Logs in, opens the profile tab, then its settings menu. */
    private void openMenu(String email, String password) throws Exception {
        main = launchLoggedIn(email, password);
        click(main, R.id.profilFragment);
        waitFor(() -> {
            // The menu button is clicked inside the condition, so the click is retried until the
            // menu fragment is current.
            click(main, R.id.profile_menu_button);
            return currentFragment(main) instanceof MenuProfileFragment;
        });
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((EditText) main.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void logoutAsksFirstThenOpensTheWelcomeScreen() throws Exception {
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.logout_view);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative answer must start nothing; only the positive answer below logs out.
        assertEquals("Voulez-vous vous déconnecter ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.logout_view);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getString returns its null default once the key is gone, so this shows the saved user
        // was removed from preferences.
        assertNull(main.getSharedPreferences(BaseMMStrainingActivityKt.PREF_NAME, Context.MODE_PRIVATE)
                .getString(BaseMMStrainingActivityKt.USER_EXTRA, null));
    }

    /**
     * Fills the three fields and submits; callers read the resulting errors or toasts afterwards.
     */
    private void changePassword(String old, String password, String confirm) {
        type(main, R.id.actual_password_edit, old);
        type(main, R.id.password_edit, password);
        type(main, R.id.confirm_password_edit, confirm);
        click(main, R.id.change_password_form_button);
    }

    @Test
    public void changingThePasswordFollowsItsRulesAndNeedsTheOldOne() throws Exception {
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.change_password_view);
        // "abcdefgh" has no digit, so it breaks the rule, and an empty confirmation gets the
        // required-field error rather than the mismatch error.
        changePassword(PASSWORD, "abcdefgh", "");
        assertEquals("Au moins 8 caractères, dont un chiffre et une lettre ou un symbole", error(R.id.password_edit));
        assertEquals("Veuillez remplir les champs obligatoires", error(R.id.confirm_password_edit));
        changePassword(PASSWORD, "Julie2025!", "Julie2026!");
        // A valid new password clears that field's error, and the mismatch is reported on the
        // confirmation field.
        assertNull(error(R.id.password_edit));
        assertEquals("Les mots de passe ne correspondent pas", error(R.id.confirm_password_edit));
        // idle() runs queued work first, so no MDP request from these invalid attempts can still
        // be pending.
        idle();
        assertTrue(backend.server.calls.stream().noneMatch(c -> c.startsWith("MMSTraining_Modifier_MDP")));

        // This attempt passes the local checks and reaches the server; the wrong old password is
        // reported on the actual-password field and the stored password stays the same.
        changePassword("mauvais", "Julie2025!", "Julie2025!");
        waitFor(() -> "Le mot de passe actuel est incorrect.".equals(error(R.id.actual_password_edit)));
        assertEquals(PASSWORD, backend.server.findAccount("email", EMAIL).get("mdp").getAsString());

        changePassword(PASSWORD, "Julie2025!", "Julie2025!");
        waitForToast("Mot de passe modifié");
        // After a successful change the screen stays on the menu fragment.
        assertTrue(currentFragment(main) instanceof MenuProfileFragment);
        assertEquals("Julie2025!", backend.server.findAccount("email", EMAIL).get("mdp").getAsString());
        // no password, old or new, is written in a request's URL
        assertTrue(backend.server.calls.stream().noneMatch(c -> c.contains("Julie202") || c.contains("mauvais")));
    }

    @Test
    public void aProblemIsReportedInEachOfItsThreeKinds() throws Exception {
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.problem_occured_view);
        // The three rows and the titles they must set, aligned by index.
        int[] kinds = {R.id.layout_menu1, R.id.layout_menu2, R.id.layout_menu3};
        String[] titles = {"Cours en ligne", "Problème dans l'application", "Divers"};
        for (int i = 0; i < kinds.length; i++) {
            click(main, kinds[i]);
            assertEquals(titles[i], text(R.id.title_signaler));
            // An empty submit first shows the field error without sending a report.
            click(main, R.id.signaler_form_button);
            assertEquals("Champ obligatoire", error(R.id.signaler_editText));
            type(main, R.id.signaler_editText, "Souci numéro " + i);
            click(main, R.id.signaler_form_button);
            waitForToast("Votre signalement a bien été envoyé");
            assertTrue(currentFragment(main) instanceof MenuSignalerFragment);
            // The loading view is hidden again after each report, so the next iteration starts
            // from a usable screen.
            assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        }
        List<String> reports = new ArrayList<>();
        // Reports are stored in order; the three rows map to the categories CEL, Application and
        // Divers.
        for (JsonElement e : backend.server.state.getAsJsonArray("signalements")) {
            reports.add(e.getAsJsonObject().get("categorie").getAsString() + ":" + e.getAsJsonObject().get("contenu").getAsString());
        }
        assertEquals(List.of("CEL:Souci numéro 0", "Application:Souci numéro 1", "Divers:Souci numéro 2"), reports);
    }

    @Test
    public void theNotificationSwitchIsSaved() throws Exception {
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.manage_notification_view);
        Switch notifications = main.findViewById(R.id.notification_switch);
        // The switch starts checked from the stored value; one tap saves "0" in notif_email.
        assertTrue(notifications.isChecked());
        click(main, R.id.notification_switch);
        waitForToast("Profil mis à jour");
        assertEquals("0", backend.server.findAccount("email", EMAIL).get("notif_email").getAsString());

        // the screen paused and resumed, then left and opened again, shows what was saved
        Fragment screen = currentFragment(main);
        // Capping the lifecycle at STARTED and then RESUMED pauses and resumes the same fragment
        // without recreating its views, so the same switch object is checked again.
        screen.getParentFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.STARTED).commitNow();
        screen.getParentFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.RESUMED).commitNow();
        assertFalse(notifications.isChecked());
        // Leaving and reopening the screen builds a new view, so the switch is looked up again.
        navController(main).navigateUp();
        idle();
        click(main, R.id.manage_notification_view);
        assertFalse(((Switch) main.findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void mySubscriptionShowsThePaidPlanOrLeadsToThePaywall() throws Exception {
        openMenu(PAID_EMAIL, PAID_PASSWORD);
        click(main, R.id.manage_abonnement_view);
        assertEquals("Type d'abonnement : Annuel", text(R.id.manage_abonnement_type));
        assertEquals("Fin de l'abonnement : 31/12/2026", text(R.id.manage_abonnement_date));
        // A paid plan shows its type and end date and hides the purchase button.
        assertEquals(View.GONE, main.findViewById(R.id.manage_abonnement_button).getVisibility());

        // A second openMenu launches a new activity for the unpaid user, whose screen hides the
        // date and offers the button to the payment destination.
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.manage_abonnement_view);
        assertEquals(View.GONE, main.findViewById(R.id.manage_abonnement_date_container).getVisibility());
        click(main, R.id.manage_abonnement_button);
        assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
    }

    private String viewedDocumentTitle() {
        assertTrue(currentFragment(main) instanceof PDFViewerFragment);
        PDFView pdfView = main.findViewById(R.id.pdfView);
        // Waits until the one-page document has loaded; the returned title comes from the PDF's
        // own metadata.
        waitFor(() -> pdfView.getPageCount() == 1);
        return pdfView.getDocumentMeta().getTitle();
    }

    @Test
    public void theTermsAndPrivacyDocumentsOpen() throws Exception {
        openMenu(EMAIL, PASSWORD);
        click(main, R.id.cgu_view);
        assertEquals("Conditions générales d'utilisation", viewedDocumentTitle());
        // The action bar takes the document's name as its title.
        assertEquals("Conditions générales d'utilisation", main.getSupportActionBar().getTitle().toString());
        // Back returns to the menu before the second document row is tapped.
        main.onBackPressed();
        idle();
        click(main, R.id.confidentiality_view);
        assertEquals("Politique de confidentialité", viewedDocumentTitle());
    }
}
