package com.daltatra.fli.mmstraining;

import static com.daltatra.fli.mmstraining.AppHarness.*;

import android.content.Intent;

import com.daltatra.fli.mmstraining.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend replacement, points the app at it, delivers the device token as
 * the push service would, launches MainActivity as the launcher does and prints the texts of the screen shown.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started outside the Backend rule, so it is stopped in finally even when the launch
        // throws.
        BackendServer backend = BackendServer.start();
        try {
            deliverDeviceToken("start-device-token");
            MainActivity main = launch(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            // No next activity means MainActivity stayed; otherwise onboarding is started so that
            // its texts can be printed.
            android.app.Activity shown = next == null ? main : launch(OnBoardingActivity.class, next);
            System.out.println("Backend replacement: " + backend.url());
            System.out.println("Screen shown: " + shown.getClass().getSimpleName() + " " + screenTexts(shown));
        } finally {
            backend.stop();
        }
    }
}
