package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.SimpleScannerActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.VirtualCardDetailFragment;
import com.brisavik.sodexocard.Fragments.VirtualCardFragment;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The virtual cards: the list from the drawer, adding a card (number scanned, photo from the
 * camera), a card's details with its barcode, edit and delete.
 */
public class VirtualCardJobsTest extends JobTest {

    private TutorialActivity activity;

    private View openCards(String email, String password) {
        signedIn(email, password);
        activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The entry is found by its action rather than by a fixed index, so the order of the
        // drawer does not matter.
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            if (((ListItem) drawer.getAdapter().getItem(position)).action == ListItem.SpecialAction.VIRTUAL_CARD) {
                shadowOf(drawer).performItemClick(position);
            }
        }
        final View cards = waitForScreen(activity, VirtualCardFragment.class).getView();
        // Counts read before the progress is hidden would see an empty list.
        waitFor(() -> cards.findViewById(R.id.progress).getVisibility() == View.GONE);
        return cards;
    }

    private static EditText field(View root, int id) {
        // Each form field is an included layout whose inner EditText has the same id in every
        // field. Looking up the field's own container first picks the right one, while
        // root.findViewById on the inner id would always find the first field.
        return (EditText) root.findViewById(id).findViewById(R.id.et_virtual_card_input_view_edit_text);
    }

    /** The list's tile at a position, laid out as the screen shows it. */
    private static View tile(View root, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_virtual_cards);
        // RecyclerView creates its view holders only during layout, so without this measure and
        // layout findViewHolderForAdapterPosition returns null. The 1000 by 2000 size has to be
        // large enough to lay out every position the tests read, up to 3.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int shownCards(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_virtual_cards);
        // A hidden list counts as 0, so "no cards" reads the same whatever the adapter still
        // holds.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    private Store.VirtualCard stored(String name) {
        // The store is shared with the server's thread, so it is read under its lock.
        synchronized (server.store()) {
            for (Store.VirtualCard card : server.store().virtual_cards) {
                if (name.equals(card.card_name)) {
                    return card;
                }
            }
            // Returns null when no card has this name, which is how renames and deletes are
            // checked.
            return null;
        }
    }

    @Test
    public void theDrawerEntryListsTheUsersCards() {
        View root = openCards("andrei.popescu@example.com", "Parola123");

        assertEquals(2, shownCards(root));
        TextView plain = (TextView) tile(root, 0).findViewById(R.id.shop_name);
        assertEquals("Farmacia Verde", plain.getText().toString());
        assertEquals(View.VISIBLE, plain.getVisibility());
        // A tile with no image shows the shop name, and a tile with an image shows the image
        // instead of the name.
        assertEquals(View.GONE, tile(root, 0).findViewById(R.id.shop_image).getVisibility());
        assertEquals(View.VISIBLE, tile(root, 1).findViewById(R.id.shop_image).getVisibility());
        assertEquals(View.GONE, tile(root, 1).findViewById(R.id.shop_name).getVisibility());

        // This signs in again as a user with no cards, so the empty-state layout is shown.
        root = openCards("ion.georgescu@example.com", "Parola000");
        assertEquals(0, shownCards(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_no_elements).getVisibility());
    }

    /** A camera app is there, and the app may use it. */
    private void camera() {
        // Both permissions are granted so no permission prompt stops the flow. The filter needs
        // CATEGORY_DEFAULT for ACTION_IMAGE_CAPTURE to resolve to this activity; without it the
        // app finds no camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The form's photo button: the camera app writes its photo where EXTRA_OUTPUT points and answers OK. */
    private void takePhoto(View root) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        tap(root, R.id.btn_scan_card);
        Intent shot = shadow.getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT path begins with "/external_files/", and the rest of it is relative to
        // external storage. The file has to be written before the OK result, because the app reads
        // the photo from there.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files/".length()));
        try (OutputStream stream = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The result carries null data: when EXTRA_OUTPUT is given, the photo comes only through
        // the file.
        shadow.receiveResult(shot, Activity.RESULT_OK, null);
        // This lets the photo be decoded and shown before the asserts run.
        settle();
    }

    private static void fill(View root, String name, String number, String info) {
        field(root, R.id.vc_card_name).setText(name);
        field(root, R.id.vc_card_number).setText(number);
        field(root, R.id.vc_card_additional_info).setText(info);
    }

    @Test
    public void aCardWithAScannedNumberAndAPhotoIsAdded() throws Exception {
        camera();
        View root = openCards("andrei.popescu@example.com", "Parola123");
        ShadowActivity shadow = shadowOf(activity);

        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_scan_card);
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns the code in the "code" extra. The form fills the number field and
        // draws the barcode from it.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "731500012345"));
        assertEquals("731500012345", field(root, R.id.vc_card_number).getText().toString());
        assertEquals("731500012345", ((TextView) root.findViewById(R.id.barTxt)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(R.id.barImg)).getDrawable());

        field(root, R.id.vc_card_name).setText("Librarie");
        field(root, R.id.vc_card_additional_info).setText("Card de puncte");
        takePhoto(root);
        assertNotNull(((ImageView) root.findViewById(R.id.iv_virtual_card)).getDrawable());
        tap(root, R.id.btn_virtual_card_save);

        // The save is asynchronous, so the test waits for the third tile.
        waitFor(() -> shownCards(root) == 3);
        assertEquals(View.GONE, root.findViewById(R.id.rl_add_cards).getVisibility());
        assertEquals(View.VISIBLE, tile(root, 2).findViewById(R.id.shop_image).getVisibility());
        Store.VirtualCard added = stored("Librarie");
        assertEquals("731500012345", added.card_number);
        assertEquals("Card de puncte", added.other_info);
        synchronized (server.store()) {
            // The upload key is the last path segment of card_image without ".png". For example,
            // ".../abc.png" gives "abc".
            String image = added.card_image.substring(added.card_image.lastIndexOf('/') + 1).replace(".png", "");
            assertTrue(server.store().uploads.get(image).length > 0);
        }

        // Its details, then back: the list again, not the add form.
        tile(root, 2).performClick();
        View detail = waitForScreen(activity, VirtualCardDetailFragment.class).getView();
        assertEquals("Librarie", field(detail, R.id.vc_card_name).getText().toString());
        tap(activity.findViewById(R.id.top_bar_fragment_container), R.id.back);
        View list = waitForScreen(activity, VirtualCardFragment.class).getView();
        waitFor(() -> shownCards(list) == 3);
        assertEquals(View.GONE, list.findViewById(R.id.rl_add_cards).getVisibility());
    }

    @Test
    public void thePhotoStaysWithItsFormThroughARefusalAndLeavesWithIt() throws Exception {
        camera();
        View root = openCards("andrei.popescu@example.com", "Parola123");
        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_add_scan_card);
        takePhoto(root);
        // Back closes the form, and the photo must leave with it. The next card is saved with a
        // null card_image.
        activity.onBackPressed();
        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_add_scan_card);
        fill(root, "Fara poza", "123456", "info");
        tap(root, R.id.btn_virtual_card_save);
        waitFor(() -> shownCards(root) == 3);
        assertNull(stored("Fara poza").card_image);

        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_add_scan_card);
        takePhoto(root);
        fill(root, "Cu poza", "654321", "");
        tap(root, R.id.btn_virtual_card_save);
        // An empty additional info is refused with a popup. The photo taken for this form must
        // survive the refusal and be saved afterwards.
        waitForPopUp(context.getString(R.string.virtual_card_error_no_info));
        field(root, R.id.vc_card_additional_info).setText("info");
        tap(root, R.id.btn_virtual_card_save);
        waitFor(() -> shownCards(root) == 4);
        assertNotNull(stored("Cu poza").card_image);
    }

    @Test
    public void aCardsDetailsShowItsBarcodeAndEditAndDeleteIt() {
        View root = openCards("andrei.popescu@example.com", "Parola123");

        tile(root, 0).performClick();
        View detail = waitForScreen(activity, VirtualCardDetailFragment.class).getView();
        assertEquals("4006381333931", field(detail, R.id.vc_card_number).getText().toString());
        assertEquals("4006381333931", ((TextView) detail.findViewById(R.id.barTxt)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.barImg)).getDrawable());
        field(detail, R.id.vc_card_name).setText("Farmacia Noua");
        tap(detail, R.id.btn_virtual_card_save);

        final View edited = waitForScreen(activity, VirtualCardFragment.class).getView();
        // The count stays 2 through an edit, so only the new name shows that the refreshed list
        // holds the edit.
        waitFor(() -> shownCards(edited) == 2 && "Farmacia Noua".equals(((TextView) tile(edited, 0).findViewById(R.id.shop_name)).getText().toString()));
        assertEquals("4006381333931", stored("Farmacia Noua").card_number);
        // The edit renames the card in place and does not add a second one.
        assertNull(stored("Farmacia Verde"));

        tile(edited, 0).performClick();
        waitForScreen(activity, VirtualCardDetailFragment.class);
        tap(activity.findViewById(R.id.top_bar_fragment_container), R.id.delete);
        final View after = waitForScreen(activity, VirtualCardFragment.class).getView();
        waitFor(() -> shownCards(after) == 1);
        assertNull(stored("Farmacia Noua"));
        synchronized (server.store()) {
            assertEquals(1, server.store().virtual_cards.stream().filter(card -> "1".equals(card.user_id)).count());
        }
    }

    @Test
    public void theAddFormRefusesEmptyFieldsClosesOnBackAndEndsAStaleSession() {
        View root = openCards("andrei.popescu@example.com", "Parola123");
        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_add_scan_card);

        // The server refuses a card without a number; the form stays with the server's reason.
        field(root, R.id.vc_card_name).setText("Fara numar");
        tap(root, R.id.btn_virtual_card_save);
        final String reason = context.getString(R.string.virtual_card_error_no_number);
        // The dialog appears only after the server answers. Matching the message keeps an earlier
        // dialog from passing the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && reason.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(stored("Fara numar"));
        assertTrue(((VirtualCardFragment) shown(activity)).isPopUpVisible());

        // A number the barcode cannot hold is told, and no barcode is drawn.
        field(root, R.id.vc_card_number).setText("12AB34");
        assertEquals("Numarul cardului contine litere", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.barImg).getVisibility());

        // Back closes the form first and stays on the list.
        activity.onBackPressed();
        assertFalse(((VirtualCardFragment) shown(activity)).isPopUpVisible());
        assertEquals("", field(root, R.id.vc_card_name).getText().toString());

        // A session the server no longer knows: the save leads to the login screen.
        tap(root, R.id.btn_vritual_card_add);
        tap(root, R.id.btn_tutorial_add_scan_card);
        field(root, R.id.vc_card_name).setText("Dupa logout");
        field(root, R.id.vc_card_number).setText("123456");
        field(root, R.id.vc_card_additional_info).setText("info");
        // With no sessions left, the stored token is unknown to the server. The save then goes to
        // the login screen and removes the stored identifier.
        synchronized (server.store()) {
            server.store().sessions.clear();
        }
        tap(root, R.id.btn_virtual_card_save);
        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        assertNull(stored("Dupa logout"));
    }
}
