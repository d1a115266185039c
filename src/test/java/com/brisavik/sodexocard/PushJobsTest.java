/*
 * Exercises push handling under Robolectric. push() starts MyGcmListenerService with a message,
 * reads notification 0 from the shadow NotificationManager and returns the last intent saved in
 * its tap PendingIntent. The tests start that intent and check the screen or text it shows. The
 * push type in the "id" extra picks the destination. An unknown or missing type, or notifications
 * switched off in preferences, post nothing, so push() returns null. Other tests check the token
 * stored by RegistrationIntentService reaches the server at login, and that OneSignal's opened
 * notification, external user id and tag follow login and logout.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.MessageDetailsActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.CampaignFragment;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Fragments.QuestionsFragment;
import com.brisavik.sodexocard.Fragments.TransactionsFragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Gcm.MyGcmListenerService;
import com.brisavik.sodexocard.Gcm.RegistrationIntentService;
import com.brisavik.sodexocard.Models.Constants;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: a GCM push's notification and the screen its tap opens, the push token sent at login,
 * a OneSignal push opened, and the user's id and newsletter tag handed to OneSignal.
 */
public class PushJobsTest extends JobTest {

    /** Delivers a push through the GCM stand-in; the intent its notification's tap starts, or null. */
    private Intent push(String id, String message) {
        // Cancelling every notification first makes getNotification(0) below see only what this
        // call posted, not a notification left by an earlier push in the same test.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // The "id" extra is added only when non-null, so push(null, ...) tests a push whose extra
        // is absent rather than one that holds null.
        Intent push = new Intent(context, MyGcmListenerService.class).putExtra("from", "sender").putExtra("message", message);
        if (id != null) {
            push.putExtra("id", id);
        }
        // create() followed by startCommand(flags 0, startId 1) delivers the push intent to the
        // service on the test thread, so any notification exists by the next line.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        Notification notification = shadowOf(manager).getNotification(0);
        // A null here means the service chose not to notify; the second test relies on this to
        // assert that a push was suppressed.
        if (notification == null) {
            return null;
        }
        assertEquals(message, shadowOf(notification).getContentText().toString());
        // A PendingIntent can carry several intents, such as a back stack; the last saved one is
        // the activity the tap actually shows.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        return tapped[tapped.length - 1];
    }

    @Test
    public void aPushTapOpensTheScreenItsTypeNamesWithItsText() {
        signedIn("andrei.popescu@example.com", "Parola123");
        // Each row pairs a push type with the fragment it should open, e.g. type "4" must end on
        // QuestionsFragment showing the popup "Vesti 4".
        Object[][] screens = {{"1", MapFragment.class}, {"2", CampaignFragment.class}, {"4", QuestionsFragment.class}, {"6", TransactionsFragment.class}};
        for (Object[] screen : screens) {
            TutorialActivity activity = start(TutorialActivity.class, push((String) screen[0], "Vesti " + screen[0]));
            waitForScreen(activity, (Class<? extends Fragment>) screen[1]);
            waitForPopUp("Vesti " + screen[0]);
        }

        // Type 3 leads to another activity; only the target component is compared, so that
        // activity is never started here.
        assertEquals(AccountAdministrationActivity.class.getName(), push("3", "Cont").getComponent().getClassName());
        // Types 5 and 9 both open MessageDetailsActivity, which must show the pushed message as
        // its text.
        Activity pushed = start(MessageDetailsActivity.class, push("5", "Mesaj nou"));
        assertEquals("Mesaj nou", ((TextView) pushed.findViewById(R.id.message_details_text)).getText().toString().trim());
        Activity message = start(MessageDetailsActivity.class, push("9", "Cardul a fost alimentat"));
        assertEquals("Cardul a fost alimentat", ((TextView) message.findViewById(R.id.message_details_text)).getText().toString().trim());
    }

    @Test
    public void aPushIsShownOnlyWhenAllowedAndWithAnIdAndItsAccountScreensOnlyWhenLoggedIn() {
        // Type "0" is not one the app routes, so no notification is expected.
        assertNull(push("0", "Fara tip"));
        assertNull(push(null, "Fara tip"));
        // commit() writes synchronously, so the service sees notifications turned off when it
        // handles the next push.
        context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putBoolean(Constants.PREFS_NOTIFICATIONS, false).commit();
        assertNull(push("1", "Oprite"));
        // Switched back on so the logged-out campaign push below is shown.
        context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putBoolean(Constants.PREFS_NOTIFICATIONS, true).commit();

        // No one is signed in in this test, so the campaign push (type 2) ends on the tutorial
        // screen instead of CampaignFragment.
        TutorialActivity activity = start(TutorialActivity.class, push("2", "Campanie"));
        waitForScreen(activity, TutorialFragment.class);
    }

    @Test
    public void theTokenTheAppRegistersIsSentAtLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The registration service is taken from the application's queue of started services,
        // because Robolectric records that start but does not run the service.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent() runs the IntentService's work on the test thread, so the "regIdToken"
        // preference is filled when the next line reads it.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        final String token = context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString("regIdToken", null);
        assertNotNull(token);

        loginAs("andrei.popescu@example.com", "Parola123");

        // The server stores are read under the same lock its request thread uses, so the
        // device_token read here is not half-written.
        synchronized (server.store()) {
            assertEquals(token, server.store().user("andrei.popescu@example.com").device_token);
        }
    }

    @Test
    public void aOneSignalPushOpenedShowsItsTitleAndTextInTheApp() {
        // An empty title, a null title and a null text each open nothing; the assertNull checks
        // that no activity was queued by any of the three.
        OneSignal.openNotification("", "Fara titlu");
        OneSignal.openNotification(null, "Fara titlu");
        OneSignal.openNotification("Fara text", null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        OneSignal.openNotification("Oferta noua", "Pizza 2 la 1");
        // The complete notification queues one activity intent, which is started as the
        // TutorialActivity that shows it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        start(TutorialActivity.class, opened);

        waitForPopUp("Pizza 2 la 1");
        // The notification text becomes the popup message and its title the dialog title.
        assertEquals("Oferta noua", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void oneSignalKnowsTheLoggedInUserAndTheNewsletterTagUntilLogout() {
        // Clears an external id left by an earlier test, so the check below reflects only this
        // login.
        OneSignal.setExternalUserId(null);
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        // PREFS_UUID must first hold "U1", the value later expected as OneSignal's external user
        // id.
        waitFor(() -> "U1".equals(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.PREFS_UUID, "")));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        // Reopening the dashboard from drawer row 1 is the point after which the test expects the
        // id and the "nl" tag to reach OneSignal.
        shadowOf(drawer).performItemClick(1);
        waitForScreen(activity, DashboardFragment.class);
        assertEquals("U1", OneSignal.getExternalUserId());
        assertEquals("true", OneSignal.getTags().get("nl"));

        // The last drawer row of the logged-in drawer is logout, which must clear OneSignal's
        // external user id.
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);
        assertNull(OneSignal.getExternalUserId());
    }
}
