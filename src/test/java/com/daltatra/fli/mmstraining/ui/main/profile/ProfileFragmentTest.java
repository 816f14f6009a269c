/*
 * Checks the profile tab of a logged-in MainActivity: the values it shows, editing and saving
 * them, empty-field validation, photo upload from camera or gallery, the four sport-profile
 * editors, and a save refused after another login. The @Before method logs in, opens the tab and
 * waits for the family-name field to hold the stored value, so every test starts with the profile
 * loaded. Results are read back from the fake backend's stored account through account(), from the
 * fields' error texts, and from toasts. pick and changePhoto reproduce the number-picker sheet and
 * the photo popup step by step, as a user would.
 */
package com.daltatra.fli.mmstraining.ui.main.profile;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    @Before
    public void openProfileTab() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
        click(main, R.id.profilFragment);
        // Waiting on a loaded value makes sure the profile request has answered before any test
        // reads or types into the fields.
        waitFor(() -> text(R.id.family_name_edit).equals("Martin"));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        // getError is null when the field shows no error; error() keeps that null so assertNull
        // and list comparisons work directly.
        CharSequence error = ((EditText) main.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private JsonObject account() {
        // Reads what the backend actually stored, not what the screen shows, so assertions check
        // what the app sent.
        return backend.server.findAccount("email", EMAIL);
    }

    private void pick(int field, String tag, int value) {
        click(main, field);
        // Tapping the field opens a sheet fragment, found by tag in the parent manager of the
        // current fragment; requireView throws if that sheet has no view yet.
        View sheet = currentFragment(main).getParentFragmentManager().findFragmentByTag(tag).requireView();
        ((NumberPicker) sheet.findViewById(R.id.number_picker)).setValue(value);
        // Validating writes the picker value back into the field; idle() lets that update settle
        // before the next step.
        sheet.findViewById(R.id.validate_number_picker).performClick();
        idle();
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset after a match, so a later wait for the same text cannot be satisfied by this older
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void theTabShowsTheProfileAndSavesTheEditedInformation() {
        // These come from the stored profile loaded in @Before.
        assertEquals(List.of("Julie", "14/03/1992", "165", "58"),
                List.of(text(R.id.first_name_edit), text(R.id.date_edit), text(R.id.height_edit), text(R.id.weight_edit)));
        assertTrue(((RadioButton) main.findViewById(R.id.woman_gender_radio)).isChecked());
        assertEquals(List.of("Débutant", "Course à pied, Natation", "Forme physique", "2 fois par semaine"),
                List.of(text(R.id.profile_niveau), text(R.id.profile_pratique), text(R.id.profile_objectif), text(R.id.profile_cadence)));

        type(main, R.id.family_name_edit, "Martin-Leroy");
        type(main, R.id.first_name_edit, "Julia");
        click(main, R.id.man_gender_radio);
        click(main, R.id.date_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker opens on the stored birth year.
        assertEquals(1992, picker.getDatePicker().getYear());
        // DatePicker months start at zero, so month index 4 is stored with 05 in its month
        // position.
        picker.updateDate(1993, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pick(R.id.height_edit, "height_edit", 170);
        pick(R.id.weight_edit, "weight_edit", 61);
        click(main, R.id.profile_save_button);
        waitForToast("Profil mis à jour");

        JsonObject account = account();
        // Choosing the man radio stores "H" in sexe, and the date is stored day/month/year with
        // slashes.
        assertEquals(List.of("Martin-Leroy", "Julia", "H", "20/05/1993", "170", "61"),
                List.of(account.get("nom").getAsString(), account.get("prenom").getAsString(), account.get("sexe").getAsString(),
                        account.get("date_naiss").getAsString(), account.get("taille").getAsString(), account.get("poids").getAsString()));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndNothingIsSent() {
        for (int field : new int[]{R.id.family_name_edit, R.id.first_name_edit, R.id.height_edit, R.id.weight_edit}) {
            // Clears all four required fields before a single save tap.
            type(main, field, "");
        }
        click(main, R.id.profile_save_button);
        // One tap reports all four missing fields at once, each on its own field.
        assertEquals(List.of("Nom obligatoire", "Prénom obligatoire", "Taille obligatoire", "Poids obligatoire"),
                List.of(error(R.id.family_name_edit), error(R.id.first_name_edit), error(R.id.height_edit), error(R.id.weight_edit)));
        // idle() runs any queued work first, so the absence of an update call below is meaningful.
        idle();
        assertTrue(backend.server.calls.stream().noneMatch(c -> c.startsWith("MMSTraining_Update_Info")));
        assertEquals("Martin", account().get("nom").getAsString());
    }

    /** Taps the photo, then the popup menu's item, and hands back the picture the system would return. */
    private void changePhoto(int item, Intent picture) {
        click(main, R.id.profile_photo);
        // The latest popup window's content is cast to ListView and clicked at the item's
        // position, as a tap on that entry.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, item, 0);
        idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        // Feeds the given Intent back as the result of the activity started for result, as the
        // system would.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, picture);
        waitForToast("Profil mis à jour");
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryIsSent() {
        // The camera result carries a 4x4 bitmap under the "data" extra.
        changePhoto(0, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        String fromCamera = account().get("photo").getAsString();
        // The stored photo is a JPEG data URI; its prefix alone is 23 characters, so a length
        // above 30 proves base64 content follows.
        assertTrue(fromCamera.startsWith("data:image/jpeg;base64,") && fromCamera.length() > 30);

        // The gallery result carries only a URI, so a blue 8x6 PNG is registered at that URI for
        // the content resolver to return.
        Bitmap chosen = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        chosen.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chosen.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        changePhoto(1, new Intent().setData(uri));
        String fromGallery = account().get("photo").getAsString();
        assertTrue(fromGallery.startsWith("data:image/jpeg;base64,"));
        // The PNG is re-encoded as JPEG, and a different picture gives a different stored value.
        assertNotEquals(fromCamera, fromGallery);
    }

    /** Taps a sport-profile row until the options have arrived and its editor opens. */
    private Fragment openEditor(int row) {
        // The click is repeated inside the condition until the editor replaces the tab, because
        // the row only opens once its options have arrived.
        waitFor(() -> {
            click(main, row);
            return !(currentFragment(main) instanceof ProfileFragment);
        });
        return currentFragment(main);
    }

    /** Saves an editor: the replacement answers, the editor says so and goes back to the tab. */
    private void saveAndComeBack(int button) {
        click(main, button);
        waitForToast("Profil mis à jour");
        assertTrue(currentFragment(main) instanceof ProfileFragment);
    }

    @Test
    public void eachSportProfileEditorSavesAndReturns() {
        assertTrue(openEditor(R.id.profile_niveau) instanceof NiveauSportifFragment);
        // The editor preselects the stored level.
        assertTrue(((RadioButton) main.findViewById(R.id.beginner_radio)).isChecked());
        click(main, R.id.advanced_radio);
        saveAndComeBack(R.id.profil_niveau_form_button);

        assertTrue(openEditor(R.id.profile_pratique) instanceof PratiqueSportiveFragment);
        GridView grid = main.findViewById(R.id.pratique_grid);
        // Toggles grid child 1: the stored "1,3" becomes "1,3,2", with the new sport appended.
        grid.getChildAt(1).findViewById(R.id.pratique_sport_radio).performClick();
        saveAndComeBack(R.id.profil_pratiques_form_button);

        assertTrue(openEditor(R.id.profile_objectif) instanceof ObjectifSportifFragment);
        click(main, R.id.high_intensity_radio);
        saveAndComeBack(R.id.profil_objectif_form_button);

        assertTrue(openEditor(R.id.profile_cadence) instanceof CadenceSportiveFragment);
        click(main, R.id.once_week);
        saveAndComeBack(R.id.profil_cadence_form_button);

        JsonObject account = account();
        // Advanced level is 3, the high-intensity goal 4 and once a week 1, as stored by the four
        // editors above.
        assertEquals(List.of("3", "1,3,2", "4", "1"), List.of(account.get("niveau").getAsString(),
                account.get("liste_sport").getAsString(), account.get("liste_objectif").getAsString(), account.get("cadence").getAsString()));
        // Waits on the cadence text because the tab refreshes after the last editor returns; the
        // other three texts are read afterwards.
        waitFor(() -> text(R.id.profile_cadence).equals("1 fois par semaine"));
        assertEquals(List.of("Avancé", "Course à pied, Musculation, Natation", "Haute intensité"),
                List.of(text(R.id.profile_niveau), text(R.id.profile_pratique), text(R.id.profile_objectif)));
    }

    @Test
    public void anEditorWithNothingChosenSaysSoAndStays() {
        openEditor(R.id.profile_pratique);
        GridView grid = main.findViewById(R.id.pratique_grid);
        // Positions 0 and 2 hold the two stored sports (1 and 3); toggling both leaves none
        // chosen.
        for (int position : new int[]{0, 2}) {
            grid.getChildAt(position).findViewById(R.id.pratique_sport_radio).performClick();
        }
        click(main, R.id.profil_pratiques_form_button);
        // Read without waiting, since this check needs no request; the editor stays open and the
        // stored list is untouched.
        assertEquals("Veuillez choisir au moins un sport", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof PratiqueSportiveFragment);
        assertEquals("1,3", account().get("liste_sport").getAsString());
    }

    @Test
    public void aSaveAfterALoginElsewhereAsksToLogInAgain() throws Exception {
        // Logs in again through the API service, outside the app, so the app's next save is
        // answered as if the account were in use on another device.
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        type(main, R.id.first_name_edit, "Julia");
        click(main, R.id.profile_save_button);
        AlertDialog dialog = waitForMessageDialog();
        assertEquals("Vous êtes connecté sur un autre appareil. Veuillez vous reconnecter.", shadowOf(dialog).getMessage().toString());
        // The refused save leaves the stored first name unchanged.
        assertEquals("Julie", account().get("prenom").getAsString());
    }
}
