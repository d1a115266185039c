/*
 * Runs the contact screen from the launcher through JobTest's launch, drawer and wait helpers. The
 * form is filled, a photo is attached from the gallery or camera, and the form is sent. The local
 * server's store then shows what arrived in its inbox, or that nothing arrived when the server
 * refused the form. The info tab is checked for dialing, mail and the office map. Reads of the
 * shared store are done inside synchronized blocks on it, as the server works on other threads.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.BrisavikLocationActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.ContactFragment;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact: the form (prefilled for a logged-in user, with a photo from the gallery or the camera,
 * mistakes refused by the server) and the company's contact information.
 */
public class ContactJobsTest extends JobTest {

    @Test
    public void contactFormSendsTheMessageWithAPhotoFromTheGallery() throws Exception {
        TutorialActivity activity = launch();
        // The first tab's content inside tab_container is the form.
        View form = openContact(activity).getView().findViewById(R.id.tab_container);
        fill(form, "Ana Pop", "ana.pop@example.com", "0722000111", "731512000101");
        type(form, R.id.contact_subject, "Card pierdut");
        type(form, R.id.contact_message, "Am pierdut cardul.");

        // A picture in the phone's gallery.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert gives a row in the shadow media provider, and its DATA column names the file
        // the app will read. The test then writes a real image there.
        Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor stored = context.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        File picture = new File(stored.getString(0));
        stored.close();
        // The provider gives only a path, so its folders may not exist yet.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 20 by 10 size is what assertSize checks after the server has received the
            // upload.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // First a picture no longer in the gallery, then the one that is.
        for (Uri chosen : new Uri[]{Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999"), picked}) {
            tap(form, R.id.btn_incarca_poza);
            // In the photo-source dialog, item 1 is the gallery and item 0 the camera.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            // The pick intent is wrapped in a chooser, so its action sits under EXTRA_INTENT.
            assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            assertNull(((ImageView) form.findViewById(R.id.iv_picture)).getDrawable());
            // Delivers the result to the request the activity started, as a pick would.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        }
        assertEquals("Could not select photo!", ShadowToast.getTextOfLatestToast());
        // Lets the image decoding finish before the preview is checked.
        settle();
        assertNotNull(((ImageView) form.findViewById(R.id.iv_picture)).getDrawable());

        tap(form, R.id.send_form);

        waitForPopUp(context.getString(R.string.succes_contact));
        // A successful anonymous send clears the form fields.
        assertEquals("", text(form, R.id.contact_name));
        assertEquals("", text(form, R.id.contact_subject));
        // The store lock keeps the server from writing while the inbox is read.
        synchronized (server.store()) {
            Map<String, String> sent = only(server.store().inbox);
            assertEquals("Ana Pop", sent.get("name"));
            assertEquals("ana.pop@example.com", sent.get("email"));
            assertEquals("731512000101", sent.get("proxy"));
            assertEquals("Am pierdut cardul.", sent.get("message"));
            assertSize(20, 10, sent.get("image"));
        }
    }

    @Test
    public void loggedInFormIsFilledFromTheAccountAndSendsACameraPhoto() throws Exception {
        // The session is stored before launch, so the form is prefilled from the account.
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        View form = openContact(activity).getView().findViewById(R.id.tab_container);

        assertEquals("Andrei Popescu", text(form, R.id.contact_name));
        assertEquals("andrei.popescu@example.com", text(form, R.id.contact_email));
        assertEquals("0722111222", text(form, R.id.contact_phone));
        // The proxy is shown across three four-digit fields, and the logged-in user cannot edit
        // it.
        assertEquals("7315" + "1200" + "0101", text(form, R.id.contact_proxy1) + text(form, R.id.contact_proxy2) + text(form, R.id.contact_proxy3));
        assertFalse(form.findViewById(R.id.contact_proxy1).isEnabled());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Capture";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE, so the shadow package manager
        // has a handler for the capture intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(form, R.id.btn_incarca_poza);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The two grants assume the request asked for two permissions, each answered as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        settle();
        type(form, R.id.contact_subject, "Sold");
        type(form, R.id.contact_message, "Soldul nu s-a actualizat.");
        tap(form, R.id.send_form);

        waitForPopUp(context.getString(R.string.succes_contact));
        // Unlike the anonymous form, the logged-in form keeps the account fields after sending and
        // clears only the message.
        assertEquals("Andrei Popescu", text(form, R.id.contact_name));
        assertEquals("", text(form, R.id.contact_message));
        synchronized (server.store()) {
            Map<String, String> sent = only(server.store().inbox);
            assertEquals("Andrei Popescu", sent.get("name"));
            assertEquals("731512000101", sent.get("proxy"));
            assertEquals("Sold", sent.get("subject"));
            assertSize(30, 20, sent.get("image"));
        }
    }

    @Test
    public void formMistakesAreRefusedWithTheServersReason() {
        TutorialActivity activity = launch();
        View form = openContact(activity).getView().findViewById(R.id.tab_container);
        type(form, R.id.contact_subject, "Card");
        type(form, R.id.contact_message, "Mesaj");

        tap(form, R.id.send_form);
        // Each refusal is the server's reason, shown as a pop-up. The checks run in order: empty
        // name, then email, then unknown proxy.
        waitForPopUp(context.getString(R.string.error_empty_name));

        // The email lacks a domain ending, which the server rejects.
        fill(form, "Ana Pop", "ana.pop@example", "0722000111", "731512000101");
        tap(form, R.id.send_form);
        waitForPopUp(context.getString(R.string.error_invalid_email));

        // A proxy absent from the store is refused as not found.
        fill(form, "Ana Pop", "ana.pop@example.com", "0722000111", "999999999999");
        tap(form, R.id.send_form);
        waitForPopUp(context.getString(R.string.error_proxy_not_found));

        // Refused forms keep what was typed, and nothing reaches the inbox.
        assertEquals("Ana Pop", text(form, R.id.contact_name));
        synchronized (server.store()) {
            assertTrue(server.store().inbox.isEmpty());
        }
    }

    @Test
    public void sessionTheServerNoLongerKnowsEndsAtTheLoginScreen() {
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        synchronized (server.store()) {
            // Clearing the server's sessions makes the stored token unknown to it. The next
            // request, made on opening contact, leads to logout, the token removed from
            // preferences and a LOGIN entry first in the drawer.
            server.store().sessions.clear();
        }

        ListView drawer = openDrawerEntry(activity, R.string.menu_contact);

        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        assertEquals(ListItem.SpecialAction.LOGIN, ((ListItem) drawer.getAdapter().getItem(0)).action);
    }

    @Test
    public void companyInformationDialsMailsAndShowsTheOfficeOnTheMap() {
        TutorialActivity activity = launch();
        ContactFragment contact = openContact(activity);
        ((TabLayout) contact.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        View info = contact.getView().findViewById(R.id.tab_container);
        String phone = context.getString(R.string.contact_info_phone);
        assertEquals(phone, text(info, R.id.tel_brisavik));

        tap(info, R.id.btn_call);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitForPopUp(context.getString(R.string.error_no_permission_granted));
        // Clears the started activities, so the dial intent checked below comes from the second
        // tap.
        shadowOf(activity).clearNextStartedActivities();
        // Once the permission is granted, the second tap dials without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(info, R.id.btn_call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());

        tap(info, R.id.btn_email);
        // The mail intent arrives wrapped in a chooser, so the send intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(context.getString(R.string.contact_info_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(info, R.id.location);
        FragmentActivity location = (FragmentActivity) startNext(activity);
        assertTrue(location instanceof BrisavikLocationActivity);
        // A one-element array lets the anonymous callback hand the map out of its scope.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.brisavik_location_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Lets the map callback and the location screen's marker setup run before reading them.
        settle();
        LatLng office = map[0].getMarkers().get(0).getPosition();
        assertEquals(Double.parseDouble(context.getString(R.string.contact_info_lat)), office.latitude, 1e-9);
        assertEquals(Double.parseDouble(context.getString(R.string.contact_info_lng)), office.longitude, 1e-9);
        // The camera is centred on the office marker's latitude, compared within 1e-9.
        assertEquals(office.latitude, map[0].getCameraPosition().target.latitude, 1e-9);
    }

    private ContactFragment openContact(TutorialActivity activity) {
        openDrawerEntry(activity, R.string.menu_contact);
        ContactFragment contact = waitForScreen(activity, ContactFragment.class);
        // Settling after the fragment appears lets its tabs build their content, so callers find
        // the form.
        settle();
        return contact;
    }

    private void fill(View form, String name, String email, String phone, String proxy) {
        type(form, R.id.contact_name, name);
        type(form, R.id.contact_email, email);
        type(form, R.id.contact_phone, phone);
        // Splits a twelve-digit proxy into three parts: characters 0 to 4, 4 to 8 and 8 to the
        // end, for example 7315, 1200 and 0101. A proxy shorter than eight characters would throw.
        type(form, R.id.contact_proxy1, proxy.substring(0, 4));
        type(form, R.id.contact_proxy2, proxy.substring(4, 8));
        type(form, R.id.contact_proxy3, proxy.substring(8));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the inbox holds exactly one message of kind contact and returns it.
     */
    private static Map<String, String> only(List<Map<String, String>> inbox) {
        assertEquals(1, inbox.size());
        assertEquals("contact", inbox.get(0).get("kind"));
        return inbox.get(0);
    }

    private static void assertSize(int width, int height, String base64) throws Exception {
        // The MIME decoder accepts the line breaks that a wrapped Base64 string may contain.
        // ImageIO.read returns null when it finds no reader, which fails at getWidth.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }
}
