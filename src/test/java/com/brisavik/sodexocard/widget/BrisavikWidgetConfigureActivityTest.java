package com.brisavik.sodexocard.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brisavik.sodexocard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static com.brisavik.sodexocard.JobTest.signedIn;
import static com.brisavik.sodexocard.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget's configure screen, started as the home screen starts it when the widget is added.
 */
@RunWith(RobolectricTestRunner.class)
public class BrisavikWidgetConfigureActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void start() {
        server = BackendServer.start(context.getString(R.string.base_url));
    }

    @After
    public void stop() {
        server.stop();
    }

    private BrisavikWidgetConfigureActivity open() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, BrisavikWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        return Robolectric.buildActivity(BrisavikWidgetConfigureActivity.class, intent).setup().get();
    }

    @Test
    public void thePickedCardIsSavedForTheWidget() {
        signedIn("andrei.popescu@example.com", "Parola123");

        BrisavikWidgetConfigureActivity activity = open();
        waitFor(() -> activity.add.isEnabled());
        assertEquals(2, activity.spinner.getCount());
        activity.spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.showBalance.setChecked(false);
        activity.add.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        WidgetPersistance saved = new WidgetPersistance(context);
        assertEquals("731512000102", saved.getWidgetCard(7).proxy);
        assertFalse(saved.getShowBalance(7));
        // The balance now, in the app's number format, is the full bar.
        assertEquals(1300.0, Double.parseDouble(saved.getAccountTotal(7).replace(',', '.')), 0.001);
    }

    @Test
    public void loggedOutItSaysSoAndAddsNothing() {
        BrisavikWidgetConfigureActivity activity = open();
        assertEquals(context.getString(R.string.account_widget_logged_out), ((TextView) activity.findViewById(R.id.widget_info)).getText().toString());
        assertFalse(activity.add.isEnabled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
