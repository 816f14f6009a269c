/*
 * Robolectric tests of how MainActivity starts. With no stored user it starts OnBoardingActivity
 * and finishes. With a stored user and device token it shows the home menu and asks the backend to
 * check the subscription. Each test runs against the AppHarness.Backend rule, whose server keeps
 * the request strings it receives in calls, and the assertions search that list by prefix. The
 * last test checks that repeated returns from the background do not multiply the badge-counter
 * request sent when a screen opens.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    @Test
    public void startWithoutStoredUserShowsTheWelcomeScreen() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // With no stored user, MainActivity hands over to onboarding, so the test reads the next
        // intent it started rather than its own views.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Robolectric only records a started intent, so the onboarding screen is launched here by
        // hand.
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, next);
        assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.welcome_video).getVisibility());
        assertTrue(screenTexts(onBoarding).containsAll(java.util.List.of("Connexion", "Inscription")));
    }

    @Test
    public void startWithStoredUserAndDeviceTokenShowsTheHomeMenuAndChecksTheSubscription() throws Exception {
        // The device token and logged user are stored before the launch, so they are in place when
        // MainActivity starts.
        deliverDeviceToken("device-42");
        String token = storeLoggedUser(EMAIL, PASSWORD).getToken();

        MainActivity main = launch(MainActivity.class, new Intent());
        // The subscription check arrives asynchronously, so the test waits until the server has
        // received it before asserting.
        waitFor(() -> backend.server.calls.stream().anyMatch(c -> c.startsWith("MMSTRAINING_VerifAbonnement.aspx")));

        // Null means MainActivity stayed on its own screen instead of sending the user to
        // onboarding.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(screenTexts(main).containsAll(java.util.List.of("Entraînement", "Nutrition", "Mon trainer")));
        // The exact query ties the check to both the stored device token and the session token
        // returned by storeLoggedUser.
        assertTrue(backend.server.calls.contains("MMSTRAINING_VerifAbonnement.aspx?deviceToken=device-42&token=" + token));
    }

    @Test
    public void aScreenOpenedAfterComingBackFromTheBackgroundAsksForTheBadgeOnce() throws Exception {
        deliverDeviceToken("device-42");
        storeLoggedUser(EMAIL, PASSWORD);
        // A controller is used instead of launch so the lifecycle can be driven step by step.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Three full background and foreground cycles; if each return armed its own badge request,
        // opening the next screen would send three.
        for (int i = 0; i < 3; i++) {
            controller.pause().stop().restart().resume();
        }
        // the requests of the starts themselves are answered first
        Thread.sleep(500);
        idle();
        // Clearing here leaves only the requests caused by the click below.
        backend.server.calls.clear();
        click(controller.get(), R.id.layout_menu2);
        waitFor(() -> badgeCalls() > 0);
        // The second pause after the first badge call lets any duplicate reach the server before
        // counting.
        Thread.sleep(500);
        idle();
        assertEquals(1, badgeCalls());
    }

    private long badgeCalls() {
        return backend.server.calls.stream().filter(c -> c.startsWith("MMSTRAINING_NOTIFICATION_COMPTEUR")).count();
    }
}
