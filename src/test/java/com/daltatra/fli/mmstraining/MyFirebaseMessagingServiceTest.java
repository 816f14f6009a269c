/*
 * Robolectric tests of push handling. MyFirebaseMessagingService stores a new token and turns a
 * data message into a notification whose tap intent targets MainActivity. MainActivity then routes
 * the push extras to a navigation destination, with arguments built from them. A push is simulated
 * as a MainActivity intent whose extras are the message's data pairs: either the launch intent, or
 * a new intent delivered between pause and resume for an app that is already open. The destination
 * and its arguments are read from the activity's NavController, and two cases also check that a
 * push is not handled again after the activity resumes.
 */
package com.daltatra.fli.mmstraining;

import static com.daltatra.fli.mmstraining.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils;
import com.daltatra.fli.mmstraining.ui.main.PaiementType;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();

    /** The user taps a push notification carrying these data: the app starts on it. */
    private static MainActivity launchWithPush(String email, String password, String... data) throws Exception {
        // The device token and a logged user are stored before the launch, as for a normal start;
        // which account is stored decides the paid and unpaid cases below.
        deliverDeviceToken("device-token");
        storeLoggedUser(email, password);
        return launch(MainActivity.class, push(data));
    }

    /**
     * Turns alternating key and value strings into string extras, so the arguments must come in
     * pairs. For example, push("type", "Recette", "title", "T") gives the extras type=Recette and
     * title=T.
     */
    private static Intent push(String... data) {
        // An explicit component, like the intent a notification tap carries, so MainActivity is
        // the target.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        return intent;
    }

    private static int destination(MainActivity main) {
        return navController(main).getCurrentDestination().getId();
    }

    /**
     * Arguments of the top back-stack entry, which are what the routed screen received.
     */
    private static Bundle arguments(MainActivity main) {
        return navController(main).getCurrentBackStackEntry().getArguments();
    }

    @Test
    public void aDataMessagePostsANotificationWhoseTapOpensTheRecipeAndANewTokenIsStored() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // onNewToken must store the token under deviceToken in PreferenceUtils' file.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PreferenceUtils.getPref(RuntimeEnvironment.getApplication(), "deviceToken"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without data must post no notification.
        service.onMessageReceived(new RemoteMessage.Builder("to").build());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("to").addData("type", "Recette").addData("title", "Recette du jour")
                .addData("description", "Un bowl gourmand").addData("titrerecette", "Bowl de quinoa")
                .addData("ingredientrecette", "Quinoa, avocat").addData("contenurecette", "Tout mélanger.").build());
        // The notification's title and text come from the data's title and description, not from
        // the recipe fields.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Recette du jour", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Un bowl gourmand", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent is what a tap would start, and it is reused below as
        // the launch intent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // A logged user is stored before the tap is replayed, so MainActivity starts logged in.
        storeLoggedUser(EMAIL, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        MainActivity main = controller.get();
        // The recipe fields reach the fragment under other names: titrerecette becomes titre,
        // ingredientrecette becomes ingredient, and type becomes categorie.
        assertEquals(R.id.recetteFragment, destination(main));
        assertEquals("Bowl de quinoa", arguments(main).getString("titre"));
        assertEquals("Quinoa, avocat", arguments(main).getString("ingredient"));
        assertEquals("Recette", arguments(main).getString("categorie"));

        // the push is routed once: after a pause and resume the recipe is on the back stack once
        controller.pause().resume();
        idle();
        navController(main).popBackStack();
        assertNotEquals(R.id.recetteFragment, destination(main));
    }

    @Test
    public void aWorkoutPushOpensTheWorkoutWhenFreeOrPaidAndThePaywallOtherwise() throws Exception {
        // Each workout type string maps to the sport number passed as an argument: CardioTraining
        // gives 1, Fitness gives 2 and Musculation gives 3.
        String[][] workouts = {{"Workout CardioTraining", "1"}, {"Workout Fitness", "2"}, {"Workout Musculation", "3"}};
        for (String[] workout : workouts) {
            // gratuit=1 lets even the unpaid EMAIL account reach the workout.
            MainActivity main = launchWithPush(EMAIL, PASSWORD, "type", workout[0], "id_type", "12", "title", "Cardio express", "gratuit", "1");
            assertEquals(R.id.resumeWorkoutFragment, destination(main));
            assertEquals(Integer.parseInt(workout[1]), arguments(main).getInt("sport"));
            assertEquals("12", arguments(main).getString("id"));
            assertEquals("Cardio express", arguments(main).getString("title"));
        }

        // With no gratuit extra and an unpaid account, the app goes to the paywall with
        // PaiementType.WORKOUT.
        MainActivity unpaid = launchWithPush(EMAIL, PASSWORD, "type", "Workout Musculation", "id_type", "12", "title", "Force");
        assertEquals(R.id.paiementFragment, destination(unpaid));
        assertEquals(PaiementType.WORKOUT, arguments(unpaid).getSerializable("paiementType"));

        // The same push with the paying account skips the paywall.
        MainActivity paid = launchWithPush(PAID_EMAIL, PAID_PASSWORD, "type", "Workout Musculation", "id_type", "12", "title", "Force");
        assertEquals(R.id.resumeWorkoutFragment, destination(paid));
    }

    @Test
    public void aCourseVideoPushOpensItsDetailAndANutritionVideoPushPlaysIt() throws Exception {
        // A course video push leads to the detail screen even with gratuit=0 for the unpaid
        // account.
        MainActivity main = launchWithPush(EMAIL, PASSWORD, "type", "Video CEL", "id_type", "31", "video", "http://127.0.0.1:9/yoga.mp4",
                "nom_seance", "Yoga du matin", "title", "Réveil en douceur", "categorie", "Yoga", "gratuit", "0");
        assertEquals(R.id.videoDetailFragment, destination(main));
        Bundle args = arguments(main);
        // The data is renamed on the way: nom_seance becomes title, title becomes description and
        // video becomes video_lien.
        assertEquals("31", args.getString("id_type"));
        assertEquals("Yoga du matin", args.getString("title"));
        assertEquals("Réveil en douceur", args.getString("description"));
        assertEquals("http://127.0.0.1:9/yoga.mp4", args.getString("video_lien"));

        // A nutrition video is not a navigation destination; it starts VideoActivity for a result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                push("type", "Video Nutrition", "video", "http://127.0.0.1:9/smoothie.mp4")).setup();
        idle();
        MainActivity nutrition = controller.get();
        ShadowActivity.IntentForResult video = shadowOf(nutrition).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), video.intent.getComponent().getClassName());
        // 1452 is both this request code and the result code that VideoActivityTest expects when a
        // video ends.
        assertEquals(1452, video.requestCode);
        assertEquals("http://127.0.0.1:9/smoothie.mp4", video.intent.getStringExtra("video"));
        // askBeforeLeaving=true makes VideoActivity ask for confirmation before back leaves it.
        assertTrue(video.intent.getBooleanExtra("askBeforeLeaving", false));

        // the user leaves the video ("Oui"): back on the app's screen, the video is not started again
        controller.pause();
        // A cancelled result delivered while paused mimics leaving the video and coming back. The
        // activity's intent still carries the push, and the resume must not restart the video.
        shadowOf(nutrition).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle();
        // Null means no second start of VideoActivity.
        assertNull(shadowOf(nutrition).getNextStartedActivityForResult());
    }

    @Test
    public void aPushArrivingWhileTheAppIsOpenShowsItsBodyAndOpensItsContent() throws Exception {
        deliverDeviceToken("device-token");
        storeLoggedUser(EMAIL, PASSWORD);
        // A plain main intent, so the app is open before any push arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        // As Android does for a tapped notification of the running app: pause, new intent, resume.
        controller.pause().newIntent(push("title", "Nouveau défi", "body", "Rejoignez le défi des 100 squats",
                "type", "Workout Fitness", "id_type", "12", "gratuit", "1")).resume();
        idle();

        // For an open app, the body is shown as a dialog message. Dialogs without a message view
        // are skipped, and the push is still routed to its workout.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(android.R.id.message) != null
                && "Rejoignez le défi des 100 squats".equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())));
        assertEquals(R.id.resumeWorkoutFragment, destination(controller.get()));
        assertEquals("Nouveau défi", arguments(controller.get()).getString("title"));
    }
}
