package com.brisavik.sodexocard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import keystore.MemoryKeyStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the jobs' tests: the backend stand-in runs on the address the app's setting names, the
 * phone has its keystore, and the app starts where a person starts it, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected BackendServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        // Removed by the name "AndroidKeyStore" after each test. Security.addProvider ignores a
        // second provider of the same name, so each test's must be removed before the next adds
        // its own.
        Security.addProvider(new MemoryKeyStore());
        // On the address the app's base_url names, so the app's calls reach it.
        server = BackendServer.start(context.getString(R.string.base_url));
    }

    @After
    public void stopAll() {
        // Activities are destroyed before the server stops. The finally still stops the server and
        // removes the provider when a destroy throws.
        try {
            for (ActivityController<?> controller : started) {
                // Skips activities the app has already finished.
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        } finally {
            server.stop();
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /**
     * Starts the activity the intent names (the launcher when it names none) and lets its first
     * calls to the server answer.
     */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so stopAll destroys it.
        started.add(controller);
        settle();
        return controller.get();
    }

    protected TutorialActivity launch() {
        return start(TutorialActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the activity the app asked for last, as the system would.
     */
    protected Activity startNext(Activity from) {
        // Consumes the intent. With none started, next is null and this throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what the main thread has queued until the condition holds, waiting for the server's
     * answers (at most 10 seconds).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs what the main thread has queued. Server answers come from other threads, so
                // the loop sleeps between rounds.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Checked after the condition, so a condition met at the deadline still passes.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Timeouts and failed asserts inside the condition pass through unchanged. Any other
            // exception becomes a test failure.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the calls in flight answer.
     */
    protected void settle() {
        // No condition: about 300 ms (15 rounds of 20 ms). The last idle runs what the final sleep
        // let in.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends Fragment> T waitForScreen(final FragmentActivity activity, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is checked as well, since a fragment is shown before its view exists.
                return type.isInstance(shown(activity)) && shown(activity).getView() != null;
            }
        });
        return type.cast(shown(activity));
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idles once without waiting. Answers from the server need settle or waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A session left by an earlier login: the identificator the server handed out is stored where
     * the app keeps it.
     */
    public static String signedIn(String email, String password) {
        // Keys and values go in the same order, and the values must equal the login call's
        // arguments. Changing one side alone breaks the signature.
        String signature = Encryptor.encrypt(Encryptor.createKeys("app_version", "deviceToken", "email", "lang", "os", "password"),
                Encryptor.createValues("1.6.5", "", email, "ro", "android", password));
        String identificator = ServiceGenerator.getServiceGenerator().getApiService()
                .login("1.6.5", "", email, "ro", "android", password, signature).toBlocking().first().getIdentificator();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Constants.IDENTIFICATOR, identificator).commit();
        return identificator;
    }

    /**
     * Logs in through the login screen, as a person does, and waits for the dashboard.
     */
    protected TutorialActivity loginAs(String email, String password) {
        Intent intent = new Intent(context, TutorialActivity.class).putExtra("action", "login");
        TutorialActivity activity = start(TutorialActivity.class, intent);
        View login = waitForScreen(activity, com.brisavik.sodexocard.Fragments.LoginPart1Fragment.class).getView();
        type(login, R.id.login_email, email);
        type(login, R.id.login_pswd, password);
        tap(login, R.id.login_button);
        waitForScreen(activity, com.brisavik.sodexocard.Fragments.DashboardFragment.class);
        // Lets the dashboard's own calls answer.
        settle();
        return activity;
    }

    /**
     * Waits for the popup (an AlertDialog) that shows this message.
     */
    protected void waitForPopUp(final String message) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into "null", which matches no real
                // message.
                return popUp != null && message.equals(String.valueOf(shadowOf(popUp).getMessage()));
            }
        });
    }

    /**
     * The person leaves the activity for another screen and comes back to it.
     */
    protected void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                // Only an activity started through start is found. Otherwise nothing happens
                // beyond settle.
                controller.pause().stop().restart().start().resume();
            }
        }
        settle();
    }

    /**
     * Taps the drawer's entry with this name, as a person picks it from the menu.
     */
    protected ListView openDrawerEntry(FragmentActivity activity, int name) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            // Matched by the shown text, so the first entry with that name is tapped.
            if (context.getString(name).equals(((ListItem) drawer.getAdapter().getItem(position)).name)) {
                shadowOf(drawer).performItemClick(position);
                settle();
                return drawer;
            }
        }
        throw new AssertionError("no drawer entry " + context.getString(name));
    }

    /**
     * FileProvider keeps the folders it serves for the whole run, while Robolectric gives each test
     * new ones: each test starts with them unread.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // FileProvider's private static cache of providers, cleared before each test.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }
}
