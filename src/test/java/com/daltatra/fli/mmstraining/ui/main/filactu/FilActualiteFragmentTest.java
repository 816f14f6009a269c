/*
 * Tests of the news feed tab and its comment screen against the backend replacement, whose state
 * JSON holds the publications the app loads. Each test opens the feed as the EMAIL account and
 * waits until its list shows two rows. The tests then check how rows render (dates, titles,
 * counters, photo pages) and that pull-to-refresh reloads after the server state changes. They
 * also check likes and unlikes against the server's counter, recovery after a failed like, logout
 * when a session is opened elsewhere, and posting and deleting comments. Rows are read through
 * their view holders, so only rows that are laid out can be checked.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.Function;

/**
 * The tall screen qualifier lets every row of these short lists be laid out, so
 * findViewHolderForAdapterPosition finds a holder for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FilActualiteFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    @Before
    public void openFeedTab() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
        click(main, R.id.filActualiteFragment);
        // Both the adapter and the two laid-out rows are awaited, because the feed arrives after
        // the tab opens.
        waitFor(() -> list(R.id.mmstraining_list).getAdapter() != null && list(R.id.mmstraining_list).getChildCount() == 2);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private View row(int listId, int position) {
        // A row that is not laid out has no holder, and this call would throw.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int heart(View row) {
        // Tells the heart state by the resource the drawable was created from: ic_coeur when not
        // liked, ic_coeurrempli when liked.
        return shadowOf(((ImageView) row.findViewById(R.id.fil_actu_like_image)).getDrawable()).getCreatedFromResId();
    }

    /** The user pulls the list down. */
    private void pullToRefresh() {
        // Calls SwipeRefreshLayout's private mListener directly, as a pull gesture would; this
        // depends on that field name.
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(main.findViewById(R.id.pull_to_refresh_container), "mListener");
        listener.onRefresh();
    }

    private long calls(String prefix) {
        return backend.server.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void theFeedShowsPublicationsWithPhotosAndCountsAndPullToRefreshReloadsIt() {
        View first = row(R.id.mmstraining_list, 0);
        assertEquals("04/12/2026", text(first, R.id.fil_actu_date));
        assertEquals("Défi de décembre", text(first, R.id.fil_actu_title));
        assertEquals("Qui relève le défi des 100 squats ?", text(first, R.id.fil_actu_message));
        assertEquals("1", text(first, R.id.fil_actu_like_text));
        assertEquals("2", text(first, R.id.fil_actu_comment_text));
        assertEquals(R.drawable.ic_coeur, heart(first));
        ViewPager2 photos = first.findViewById(R.id.fil_actu_image_list);
        assertEquals(2, photos.getAdapter().getItemCount());

        View second = row(R.id.mmstraining_list, 1);
        assertEquals("Nouvelle salle", text(second, R.id.fil_actu_title));
        // A publication with no likes or comments shows an empty counter text, not 0.
        assertEquals("", text(second, R.id.fil_actu_like_text));
        assertEquals("", text(second, R.id.fil_actu_comment_text));

        // Added after the first load, so only a reload can make a third row appear.
        backend.server.state.getAsJsonArray("publications").add(new JsonParser().parse("{\"id_publication\": 3, \"Ref_adherent\": \"2\","
                + " \"Pseudo\": \"Thomas\", \"Photo_adherent\": \"\", \"Date\": \"05/12/2026\", \"Titre\": \"Course du dimanche\","
                + " \"Message\": \"Rendez-vous à 9 h.\", \"photos\": [], \"likes\": [], \"reponses\": []}"));
        pullToRefresh();
        waitFor(() -> list(R.id.mmstraining_list).getAdapter().getItemCount() == 3);
        idle();
        assertEquals("Course du dimanche", text(row(R.id.mmstraining_list, 2), R.id.fil_actu_title));
        // The refresh indicator must stop once the reload ends.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.pull_to_refresh_container)).isRefreshing());
    }

    @Test
    public void likeThenUnlikeFollowTheServersCounter() {
        row(R.id.mmstraining_list, 0).findViewById(R.id.fil_actu_like_image).performClick();
        // The count shown follows the server's answer, so the test waits for it instead of
        // asserting right after the click.
        waitFor(() -> text(row(R.id.mmstraining_list, 0), R.id.fil_actu_like_text).equals("2"));
        assertEquals(R.drawable.ic_coeurrempli, heart(row(R.id.mmstraining_list, 0)));
        // A like sends id_actu with like=1; the unlike below sends like=0.
        assertTrue(backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_FilActualiteLike.aspx") && c.contains("id_actu=1&like=1")));

        row(R.id.mmstraining_list, 0).findViewById(R.id.fil_actu_like_image).performClick();
        waitFor(() -> text(row(R.id.mmstraining_list, 0), R.id.fil_actu_like_text).equals("1"));
        assertEquals(R.drawable.ic_coeur, heart(row(R.id.mmstraining_list, 0)));
        assertTrue(backend.server.calls.stream().anyMatch(c -> c.contains("id_actu=1&like=0")));
    }

    @Test
    public void aLikeThatFailsLeavesTheNextOneFollowingTheServer() {
        // Keeps the registered like handler so the replacement can delegate to it.
        Map<String, Function<Map<String, String>, JsonObject>> routes = ReflectionHelpers.getField(backend.server, "routes");
        Function<Map<String, String>, JsonObject> like = routes.get("MMSTRAINING_FilActualiteLike.aspx");
        // Fails only likes of publication 1; likes of the others go to the original handler.
        backend.server.route("MMSTRAINING_FilActualiteLike.aspx", params -> {
            if ("1".equals(params.get("id_actu"))) {
                throw new IllegalStateException("réseau coupé");
            }
            return like.apply(params);
        });
        row(R.id.mmstraining_list, 0).findViewById(R.id.fil_actu_like_image).performClick();
        waitFor(() -> "La mise à jour a échoué".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast record, so the count below reflects only the second like.
        ShadowToast.reset();

        row(R.id.mmstraining_list, 1).findViewById(R.id.fil_actu_like_image).performClick();
        waitFor(() -> text(row(R.id.mmstraining_list, 1), R.id.fil_actu_like_text).equals("1"));
        assertEquals(R.drawable.ic_coeurrempli, heart(row(R.id.mmstraining_list, 1)));
        // The second like must update with no error toast, showing the earlier failure left
        // nothing behind that breaks the next one.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aSessionOpenedElsewhereLogsTheUserOut() throws Exception {
        // A second login with the same account from the API client, after which the reload must
        // show user_logged_elsewhere.
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        pullToRefresh();
        String expected = main.getString(R.string.user_logged_elsewhere);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void commentsOpenThenOneIsPostedAndTheOwnOneDeleted() {
        // Gives the second reply a photo from a local resource, so its avatar loads without the
        // network.
        backend.server.state.getAsJsonArray("publications").get(0).getAsJsonObject().getAsJsonArray("reponses").get(1).getAsJsonObject()
                .addProperty("Photo_adherent_reponse", "android.resource://" + main.getPackageName() + "/" + R.drawable.no_image);
        row(R.id.mmstraining_list, 0).findViewById(R.id.fil_actu_comment_image).performClick();
        idle();
        assertEquals(R.id.filActualiteCommentFragment, navController(main).getCurrentDestination().getId());
        waitFor(() -> list(R.id.comment_list).getChildCount() == 2);
        assertEquals("Qui relève le défi des 100 squats ?", ((TextView) main.findViewById(R.id.publication_text)).getText().toString());
        View others = row(R.id.comment_list, 0);
        assertEquals("Thomas", text(others, R.id.comment_reponse_author));
        assertEquals("Je commence demain !", text(others, R.id.comment_reponse_text));
        // The menu appears only on the logged user's own comment: hidden on the first reply,
        // visible on the second.
        assertEquals(View.GONE, others.findViewById(R.id.comment_menu).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.comment_list, 1).findViewById(R.id.comment_menu).getVisibility());
        // Waiting for the avatar here means the null check after deletion shows the reused row was
        // reset.
        waitFor(() -> avatar(row(R.id.comment_list, 1)) != null);

        click(main, R.id.new_comment_publish_button);
        // An empty comment must send no save request.
        assertEquals(0, calls("MMSTRAINING_Publications_ReponsesSave.aspx"));

        type(main, R.id.new_comment_text, "Bravo à tous");
        click(main, R.id.new_comment_publish_button);
        waitFor(() -> list(R.id.comment_list).getChildCount() == 3);
        assertEquals("Bravo à tous", text(row(R.id.comment_list, 2), R.id.comment_reponse_text));
        assertEquals("Julie", text(row(R.id.comment_list, 2), R.id.comment_reponse_author));
        // The input field is emptied after posting.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.new_comment_text));

        row(R.id.comment_list, 1).findViewById(R.id.comment_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Supprimer", menu.getMenu().getItem(0).getTitle().toString());
        // Calls the popup's listener with its first item, as a tap on Supprimer would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor(() -> list(R.id.comment_list).getChildCount() == 2);
        // The delete request carries the session token and id_reponse=2 of the deleted reply.
        assertTrue(backend.server.calls.contains("MMSTRAINING_Mes_PublicationsDelete.aspx?token=" + main.getUserLogged().getToken() + "&id_reponse=2"));
        assertEquals("Bravo à tous", text(row(R.id.comment_list, 1), R.id.comment_reponse_text));
        // the row that showed the deleted comment's photo now shows a comment without one
        assertNull(avatar(row(R.id.comment_list, 1)));
    }

    /**
     * The drawable of a comment row's author photo; null when no photo is shown.
     */
    private static Object avatar(View row) {
        return ((ImageView) row.findViewById(R.id.comment_adherent_reponse_image)).getDrawable();
    }
}
