/*
 * Tests of the paywall reached through MainActivity.needToGoToPaiement. For the unpaid account,
 * each PaiementType opens paiementFragment with the bottom navigation hidden and that type's image
 * and description. A purchase with no prepared answer ends cancelled: it shows a toast, sends
 * MMSTRAINING_EchecPaiement and leaves payer at "0". A purchase answered OK sends
 * MMSTRAINING_Paiement and sets payer to "1", both locally and on the server.
 */
package com.daltatra.fli.mmstraining.ui.main;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.daltatra.fli.mmstraining.AppHarness;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaiementFragmentTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private MainActivity main;

    /**
     * Each test starts with the unpaid account, so needToGoToPaiement returns true until a
     * purchase succeeds.
     */
    @Before
    public void startUnpaid() throws Exception {
        main = launchLoggedIn(EMAIL, PASSWORD);
    }

    /** Paid-only content of the given kind: the app sends an unpaid user to the paywall. */
    private boolean openPaidContent(PaiementType type) {
        // True means the app navigated to the paywall; idle lets that navigation settle before the
        // caller checks the screen.
        boolean paywall = main.needToGoToPaiement(type);
        idle();
        return paywall;
    }

    private void buy(int buttonId) {
        // The purchase buttons exist only once the paywall is laid out, hence the wait before
        // clicking.
        waitFor(() -> main.findViewById(buttonId) != null);
        idle();
        click(main, buttonId);
    }

    @Test
    public void thePaywallShowsTheImageAndTextOfEachKind() {
        for (PaiementType type : PaiementType.values()) {
            assertTrue(openPaidContent(type));
            assertEquals(R.id.paiementFragment, navController(main).getCurrentDestination().getId());
            assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
            ImageView image = main.findViewById(R.id.paiement_image);
            // The drawable must come from the type's image resource, compared through the resource
            // id Robolectric recorded for it.
            assertEquals(type.getImageSource(), shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(main.getString(type.getDescriptionSource()),
                    ((TextView) main.findViewById(R.id.paiement_description)).getText().toString());
            // Going back up lets the next type open a fresh paywall.
            navController(main).navigateUp();
            idle();
        }
    }

    @Test
    public void aCancelledPurchaseIsDeclaredAndTheUserStaysUnpaid() {
        openPaidContent(PaiementType.COURS);
        // No purchase answer is prepared here, and the test expects the purchase to end cancelled.
        buy(R.id.abo_mensuel);
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_EchecPaiement.aspx")));

        assertEquals("Achat annulé", ShadowToast.getTextOfLatestToast());
        // Payer stays "0", so the same kind of content still leads to the paywall.
        assertEquals("0", main.getUserLogged().getPayer());
        navController(main).navigateUp();
        idle();
        assertTrue(openPaidContent(PaiementType.COURS));
    }

    @Test
    public void aPurchaseIsRecordedAndOpensPaidContent() throws Exception {
        openPaidContent(PaiementType.WORKOUT);
        // The billing answer is prepared before the click, so the purchase below succeeds.
        BillingClient.answerNextPurchase(BillingClient.BillingResponseCode.OK);
        buy(R.id.abo_annuel);
        // Leaving the paywall marks the end of the purchase flow.
        waitFor(() -> navController(main).getCurrentDestination().getId() != R.id.paiementFragment);

        assertTrue(backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_Paiement.aspx") && c.contains("duree=12&abonne=1")));
        assertEquals("1", main.getUserLogged().getPayer());
        assertFalse(openPaidContent(PaiementType.WORKOUT));
        // A fresh login reads payer from the server, showing the purchase was stored there and not
        // only in the local user.
        assertEquals("1", MMStrainingApiService.Companion.invoke().login(EMAIL, PASSWORD, "").execute().body().getData().getUser().getPayer());
    }
}
