/*
 * Launches TutorialActivity logged out or with a stored session and checks the first screen, the
 * dashboard balance filled from the server, and every drawer entry. The drawer tests walk the
 * ListView adapter's ListItem entries, using their action, fragment and name to choose what to
 * click and what to expect. Logout is checked both in the app's preferences and in the server's
 * session map, and the drawer is checked to change to its logged-out entries.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.SimplifiedSettingsActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher, logged out and logged in, and the drawer's entries.
 */
public class StartTest extends JobTest {

    @Test
    public void loggedOutStartShowsTheIntro() {
        TutorialActivity activity = launch();

        View intro = waitForScreen(activity, TutorialFragment.class).getView();
        // Logged out, the intro's enter button carries the login label.
        assertEquals(context.getString(R.string.tutorial_login_button),
                ((TextView) intro.findViewById(R.id.enter_account_button)).getText().toString());
    }

    @Test
    public void storedSessionOpensTheDashboardFilledFromTheServer() {
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();

        final View dashboard = waitForScreen(activity, DashboardFragment.class).getView();
        // The balance arrives from the server after the dashboard is shown, so the test waits
        // until the text is non-empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) dashboard.findViewById(R.id.text_sold)).getText().length() > 0;
            }
        });
        // Digits, a dot or comma, exactly two decimals, then anything; e.g. "125,50 lei" matches
        // and "125" does not.
        assertTrue(((TextView) dashboard.findViewById(R.id.text_sold)).getText().toString().matches("[0-9]+[.,][0-9]{2}.*"));
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        final AtomicBoolean opening = new AtomicBoolean();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // compareAndSet from false means the flag, once true, stays true until reset, so
                // it records whether STATE_SETTLING was seen at any point since.
                opening.compareAndSet(false, state == DrawerLayout.STATE_SETTLING);
            }
        });

        // Row 0 is skipped here and tried last, because it opens AccountAdministrationActivity
        // instead of a fragment.
        for (int position = 1; position < drawer.getAdapter().getCount(); position++) {
            ListItem item = (ListItem) drawer.getAdapter().getItem(position);
            // Logout is skipped so the session lasts for the remaining rows.
            if (item.action == ListItem.SpecialAction.LOGOUT) {
                continue;
            }
            shadowOf(drawer).performItemClick(position);
            settle();
            // item.name is the failure message, naming the entry whose fragment did not match.
            assertEquals(item.name, item.fragment.getClass(), shown(activity).getClass());

            // With no view focused, the top bar's search closes and its menu button opens the drawer.
            View topBar = activity.findViewById(R.id.top_bar_fragment_container);
            opening.set(false);
            activity.getWindow().getDecorView().clearFocus();
            assertNull(activity.getCurrentFocus());
            // Tapped in order: search opens the search field, x closes it, and the menu button
            // must start the drawer moving. A button missing from a screen's top bar is skipped.
            for (int button : new int[]{R.id.menu_search_button, R.id.menu_x_button, R.id.menu_button}) {
                if (topBar.findViewById(button) != null) {
                    tap(topBar, button);
                    activity.getWindow().getDecorView().clearFocus();
                }
            }
            assertTrue(item.name, opening.get());
        }

        shadowOf(drawer).performItemClick(0);
        assertEquals(AccountAdministrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() {
        // signedIn() returns the session identificator, used below to check the server dropped
        // that session.
        final String identificator = signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);

        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        // The server side of logout may end after the login screen appears, so the test waits for
        // the session key to disappear.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server.store()) {
                    return !server.store().sessions.containsKey(identificator);
                }
            }
        });
        // Logged out, the drawer's first row is login and its last row opens
        // SimplifiedSettingsActivity, no longer logout.
        ListItem first = (ListItem) drawer.getAdapter().getItem(0);
        assertEquals(ListItem.SpecialAction.LOGIN, first.action);
        ListItem settings = (ListItem) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1);
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);
        assertEquals(SimplifiedSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.action == ListItem.SpecialAction.LOGOUT);
    }
}
