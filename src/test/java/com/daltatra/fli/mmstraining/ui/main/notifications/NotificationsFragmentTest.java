/*
 * Drives the notifications tab of a logged-in MainActivity under Robolectric against the fake
 * backend held by the AppHarness.Backend rule, and checks the list, the delete menu and where each
 * row leads. Rows are found by the text of their notification_message view. The current navigation
 * destination and its arguments are read from the activity's NavController, and backend traffic is
 * counted by URL prefix. Each test calls openTab first, because it sets the shared main field that
 * every other helper reads. The h1600dp qualifier gives a tall screen, which rows() depends on
 * because it reads a view holder for every adapter position.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.VideoActivity;
import com.daltatra.fli.mmstraining.data.model.VideoElement;
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition;
import com.daltatra.fli.mmstraining.ui.main.PaiementType;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NotificationsFragmentTest {
    /**
     * Message of the one row that serves as the row openTab waits for, the row deleted, and a
     * course-video target.
     */
    private static final String YOGA = "Un nouveau cours de yoga est disponible";
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /**
     * Returns only once row() finds a bound row whose text is firstRow, so the tab's list has
     * loaded before any test reads it.
     */
    private void openTab(String email, String password, String firstRow) throws Exception {
        main = launchLoggedIn(email, password);
        click(main, R.id.notificationsFragment);
        waitFor(() -> row(firstRow) != null);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.mmstraining_list);
    }

    /** The texts of the rows, headers included, in order. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        // Assumes every position is laid out: findViewHolderForAdapterPosition is dereferenced
        // with no null check, which holds here because of the tall-screen qualifier.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.notification_message)).getText().toString());
        }
        return texts;
    }

    private View row(String message) {
        // These null checks let waitFor poll row() before the fragment's list or its adapter
        // exists.
        if (list() == null || list().getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i);
            // A holder is null for a position that is not laid out; such positions are skipped
            // rather than failing the lookup.
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.notification_message);
            if (text != null && text.getText().toString().equals(message)) {
                return holder.itemView;
            }
        }
        // Null when no bound row has exactly this text, which waitFor callers read as "not yet".
        return null;
    }

    private void open(String message) {
        // Throws NullPointerException when no bound row has this text, so callers must be on the
        // tab with the row visible.
        row(message).performClick();
        idle();
    }

    private void backTo(String message) {
        // Pops one back-stack entry and then waits until the row is found again, so the next
        // open() has a bound row to click.
        navController(main).popBackStack();
        idle();
        waitFor(() -> row(message) != null);
    }

    private int destination() {
        return navController(main).getCurrentDestination().getId();
    }

    private Bundle arguments() {
        return navController(main).getCurrentBackStackEntry().getArguments();
    }

    private long calls(String prefix) {
        // Counts recorded backend calls whose string starts with prefix, so the query string after
        // an endpoint name does not affect the match.
        return backend.server.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void theTabGroupsByDayAndMarksAllReadSoTheBadgeGoesToZero() throws Exception {
        openTab(EMAIL, PASSWORD, YOGA);
        // Each day header is followed by that day's messages, newest day first: two headers and
        // three messages make five rows.
        assertEquals(List.of("jeudi 3 décembre 2026", "Votre séance de cardio vous attend", "Découvrez notre recette de la semaine",
                "mercredi 2 décembre 2026", YOGA), rows());
        // Opening the tab causes exactly one save (mark-read) call and one counter call.
        waitFor(() -> calls("MMSTRAINING_NOTIFICATION_SAVE.aspx") == 1 && calls("MMSTRAINING_NOTIFICATION_COMPTEUR.aspx") == 1);

        click(main, R.id.filActualiteFragment);
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        // Switching tabs fetches the counter a second time, and the badge then exists but is
        // hidden.
        waitFor(() -> calls("MMSTRAINING_NOTIFICATION_COMPTEUR.aspx") == 2);
        waitFor(() -> navView.getBadge(R.id.notificationsFragment) != null && !navView.getBadge(R.id.notificationsFragment).isVisible());
        BadgeDrawable badge = navView.getBadge(R.id.notificationsFragment);
        assertEquals(0, badge.getNumber());
    }

    @Test
    public void deletingANotificationRemovesItsRow() throws Exception {
        openTab(EMAIL, PASSWORD, YOGA);
        row(YOGA).findViewById(R.id.notification_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Supprimer", menu.getMenu().getItem(0).getTitle().toString());
        // The shadow's listener is invoked directly with item 0, because the popup is not tapped
        // on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        // One row fewer than the five shown before the delete.
        waitFor(() -> list().getAdapter().getItemCount() == 4);
        assertFalse(rows().contains(YOGA));
        // The delete request carries the session token and id_notif=1 as query parameters.
        assertTrue(backend.server.calls.contains("MMSTRAINING_NOTIFICATION_DELETE.aspx?token=" + main.getUserLogged().getToken() + "&id_notif=1"));
    }

    @Test
    public void anUnpaidUserOpensCourseVideosAndFreeWorkoutsButPaidRecipesGoThroughThePaywall() throws Exception {
        openTab(EMAIL, PASSWORD, YOGA);
        open("Découvrez notre recette de la semaine");
        assertEquals(R.id.paiementFragment, destination());
        // The payment screen learns which kind of purchase it handles from the paiementType
        // argument.
        assertEquals(PaiementType.NUTRITION, arguments().getSerializable("paiementType"));
        backTo(YOGA);

        open(YOGA);
        assertEquals(R.id.videoDetailFragment, destination());
        assertEquals("Yoga du matin", arguments().getString("title"));
        // The course's video address travels inside the serialized VideoElement argument.
        assertEquals("http://127.0.0.1:9/yoga.mp4", ((VideoElement) arguments().getSerializable("video")).getVideo());
        backTo(YOGA);

        open("Votre séance de cardio vous attend");
        assertEquals(R.id.resumeWorkoutFragment, destination());
        // The workout destination receives the sport number, the workout id as a string, and its
        // title.
        assertEquals(2, arguments().getInt("sport"));
        assertEquals("21", arguments().getString("id"));
        assertEquals("Cardio express", arguments().getString("title"));
        // the summary of that workout
        waitFor(() -> "Muscles ciblés : Fessiers".contentEquals(((TextView) main.findViewById(R.id.item_view_workout_muscles)).getText()));
    }

    @Test
    public void aPaidUserOpensArticlesNutritionVideosAndRecipes() throws Exception {
        openTab(PAID_EMAIL, PAID_PASSWORD, "Bienvenue chez MMS Training");
        open("Bienvenue chez MMS Training");
        // The welcome row leads nowhere, so the destination is still the tab.
        assertEquals(R.id.notificationsFragment, destination());

        open("Nouvel article : bien s'hydrater");
        // An article row starts an ACTION_VIEW intent on the article's address instead of
        // navigating.
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("http://127.0.0.1:9/articles/hydratation.html", article.getDataString());

        open("Nouvelle vidéo nutrition");
        // A nutrition video starts VideoActivity with its address in the "video" extra.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/videos/petit-dejeuner.mp4", video.getStringExtra("video"));

        open("Recette : salade de lentilles");
        assertEquals(R.id.recetteFragment, destination());
        // A recipe row navigates with the whole Nutrition object serialized under "recette".
        Nutrition recette = (Nutrition) arguments().getSerializable("recette");
        assertEquals("Salade de lentilles", recette.getTitre());
        assertEquals("Lentilles, carottes, persil", recette.getIngredient());
    }
}
