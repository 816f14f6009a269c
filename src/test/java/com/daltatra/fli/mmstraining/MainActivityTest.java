package com.daltatra.fli.mmstraining;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void startWithoutStoredUserShowsTheWelcomeScreen() {
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, next);
        assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.welcome_video).getVisibility());
        assertTrue(screenTexts(onBoarding).containsAll(java.util.List.of("Connexion", "Inscription")));
    }

    @Test
    public void startWithStoredUserAndDeviceTokenShowsTheHomeMenuAndChecksTheSubscription() throws Exception {
        deliverDeviceToken("device-42");
        String token = storeLoggedUser(EMAIL, PASSWORD).getToken();

        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_VerifAbonnement.aspx")));

        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(screenTexts(main).containsAll(java.util.List.of("Entraînement", "Nutrition", "Mon trainer")));
        assertTrue(backend.server.calls.contains("MMSTRAINING_VerifAbonnement.aspx?deviceToken=device-42&token=" + token));
    }
}
