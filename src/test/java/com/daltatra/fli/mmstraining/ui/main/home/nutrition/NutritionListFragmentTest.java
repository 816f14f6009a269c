/*
 * Tests the nutrition screens reached from the home menu's second tile. Each test starts on that
 * menu: it opens the recipe, article or video list, or navigates with a string kind as a home card
 * does. It then checks the request sent (read from the last recorded server call), the rows shown,
 * meal filters, favourite stars on rows and on the recipe page, the intents that open articles and
 * videos, and the error paths. RecyclerView rows are read after a forced measure and layout.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.VideoActivity;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.adapter.NutritionAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NutritionListFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /**
     * Every test starts on the nutrition menu.
     */
    @Before
    public void openNutritionMenu() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
        click(main, R.id.layout_menu2);
    }

    /** Opens a tile of the nutrition menu and waits for its list. */
    private void openList(int tile, String firstTitle) {
        click(main, tile);
        waitFor(() -> screenTexts(main).contains(firstTitle));
    }

    /** The row at a position of the shown nutrition list, laid out. */
    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.list_nutrition_recycleview);
        // Measuring and laying out at 1080x4000 makes the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition returns null and itemView throws. The layout is redone
        // on each call so it follows the latest adapter data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void back() {
        navController(main).popBackStack();
        idle();
    }

    private String lastCall() {
        // With no calls yet, an empty string is answered so the endsWith and matches checks just
        // fail instead of throwing.
        return backend.server.calls.isEmpty() ? "" : backend.server.calls.get(backend.server.calls.size() - 1);
    }

    /** Taps a meal filter and waits for the list the server gives for it. */
    private void clickFilter(int radio, String... titles) {
        click(main, radio);
        RecyclerView list = main.findViewById(R.id.list_nutrition_recycleview);
        // Each radio's tag holds the repas value it sends. The wait needs that request and the
        // adapter's titles in order; with no titles given, the expected list is empty.
        waitFor(() -> lastCall().endsWith("repas=" + main.findViewById(radio).getTag())
                && ((NutritionAdapter) list.getAdapter()).getNutritions().stream().map(n -> n.getTitre())
                .collect(Collectors.toList()).equals(List.of(titles)));
    }

    private int favoriIcon(View row, int id) {
        // Resource id the row's star drawable was created from, telling ic_favoris from
        // ic_favoris_selected.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMenuAndTheHomeCardsOpenRecipesArticlesAndVideos() {
        openList(R.id.layout_menu1, "Bowl de quinoa");
        assertEquals(View.VISIBLE, main.findViewById(R.id.nutrition_recette_group).getVisibility());
        assertTrue(screenTexts(main).containsAll(List.of("Poulet au curry", "Découvrir la recette", "450 kcal")));
        // The recipe list loads the plat meal at first.
        assertTrue(lastCall().matches("MMSTRAINING_NUTRITION.aspx\\?token=.+&categorie=recette&repas=plat"));

        back();
        openList(R.id.layout_menu2, "Bien s'hydrater à l'effort");
        // The meal filter group is only shown for recipes.
        assertEquals(View.GONE, main.findViewById(R.id.nutrition_recette_group).getVisibility());
        assertTrue(screenTexts(main).containsAll(List.of("Les protéines végétales", "Lire l'article")));
        assertFalse(screenTexts(main).contains("Bowl de quinoa"));

        back();
        openList(R.id.layout_menu3, "Préparer ses repas de la semaine");
        assertTrue(screenTexts(main).containsAll(List.of("Collations avant l'entraînement", "Lire la vidéo")));

        // a home card (Home2MenuAdapter) names the kind as a string
        Bundle card = new Bundle();
        // The title is left empty. The kind is given as the string article, which sends
        // categorie=article with an empty repas.
        card.putString("title", "");
        card.putString("nutritionType", "article");
        navController(main).navigate(R.id.nutritionListFragment, card);
        waitFor(() -> screenTexts(main).contains("Les protéines végétales"));
        assertTrue(lastCall().matches("MMSTRAINING_NUTRITION.aspx\\?token=.+&categorie=article&repas="));
    }

    @Test
    public void mealFiltersAndFavouritesChangeTheRecipeList() {
        openList(R.id.layout_menu1, "Bowl de quinoa");
        clickFilter(R.id.petit_radio, "Pancakes à la banane");
        assertTrue(screenTexts(main).contains("Pancakes à la banane"));
        assertFalse(screenTexts(main).contains("Bowl de quinoa"));
        clickFilter(R.id.favoris_radio);
        // With no favourites yet, the list shows its empty message.
        assertTrue(screenTexts(main).contains("Aucun élément pour le moment"));

        clickFilter(R.id.plat_radio, "Bowl de quinoa", "Poulet au curry");
        // Row 1 is Poulet au curry, reference 2; starring it sends favo=1.
        row(1).findViewById(R.id.nutrition_favoris).performClick();
        waitFor(() -> lastCall().matches("MMSTRAINING_NUTRITION_FAVORIS.aspx\\?token=.+&ref_nutrition=2&favo=1"));
        assertEquals(R.drawable.ic_favoris_selected, favoriIcon(row(1), R.id.nutrition_favoris));
        assertEquals(R.drawable.ic_favoris, favoriIcon(row(0), R.id.nutrition_favoris));

        // The favourites filter now returns only the starred recipe.
        clickFilter(R.id.favoris_radio, "Poulet au curry");
        assertTrue(screenTexts(main).contains("Poulet au curry"));

        // un-starring in the favourites filter takes the recipe off the list and off the server's favourites
        row(0).findViewById(R.id.nutrition_favoris).performClick();
        waitFor(() -> lastCall().endsWith("ref_nutrition=2&favo=0"));
        assertTrue(screenTexts(main).contains("Aucun élément pour le moment"));
        // Back through the plat list, the favourites filter ends empty again, showing the server's
        // favourites changed too.
        clickFilter(R.id.plat_radio, "Bowl de quinoa", "Poulet au curry");
        clickFilter(R.id.favoris_radio);
    }

    @Test
    public void aRecipePageShowsTheRecipeAndStarsIt() {
        openList(R.id.layout_menu1, "Bowl de quinoa");
        // Row 0 is Bowl de quinoa, reference 1.
        row(0).performClick();
        idle();
        assertEquals(R.id.recetteFragment, navController(main).getCurrentDestination().getId());
        assertTrue(screenTexts(main).containsAll(List.of("Bowl de quinoa", "450 kcal/pers",
                "150 g de quinoa, 1 avocat, 100 g de pois chiches",
                "Cuire le quinoa 12 minutes puis ajouter l'avocat et les pois chiches.")));
        ImageView star = main.findViewById(R.id.nutrition_favoris_image);
        assertEquals(R.drawable.ic_favoris, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Each tap on the page's star flips it and sends the matching favo value, 1 and then 0.
        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favoris_selected);
        assertTrue(lastCall().matches("MMSTRAINING_NUTRITION_FAVORIS.aspx\\?token=.+&ref_nutrition=1&favo=1"));
        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favoris);
        assertTrue(lastCall().matches("MMSTRAINING_NUTRITION_FAVORIS.aspx\\?token=.+&ref_nutrition=1&favo=0"));
    }

    @Test
    public void anArticleOpensInACustomTabAndAVideoInThePlayer() {
        openList(R.id.layout_menu2, "Bien s'hydrater à l'effort");
        row(0).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://mmstraining.test/articles/hydratation", tab.getDataString());
        // The custom tabs session extra shows the article opened as a Custom Tab, not a plain
        // browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        back();
        openList(R.id.layout_menu3, "Préparer ses repas de la semaine");
        // Row 1 of the video list is the snack video.
        row(1).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/videos/collations.mp4", video.getStringExtra("video"));
    }

    @Test
    public void anInvalidSessionAsksToLogInAgainAndAFailedCallShowsTheError() throws Exception {
        // Logging in again behind the app makes the list request fail its session check.
        MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute();
        click(main, R.id.layout_menu1);
        AlertDialog dialog = waitForMessageDialog();
        assertEquals(main.getString(R.string.user_logged_elsewhere), shadowOf(dialog).getMessage().toString());

        back();
        // With the server stopped, the article list fails with a toast.
        backend.server.stop();
        click(main, R.id.layout_menu2);
        waitFor(() -> "Impossible de charger les contenus de nutrition".equals(ShadowToast.getTextOfLatestToast()));
    }
}
