package com.brisavik.sodexocard;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.widget.BrisavikWidgetConfigureActivity;
import com.brisavik.sodexocard.widget.BrisavikWidgetProvider;
import com.brisavik.sodexocard.widget.UpdateWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen balance widget: added with a card, its balance and bar, a tap, the dashboard's
 * update, and the widget of a logged-out user.
 */
public class WidgetJobsTest extends JobTest {

    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager home = shadowOf(manager);
    private final ComponentName provider = new ComponentName(context, BrisavikWidgetProvider.class);
    private final JobScheduler jobs = context.getSystemService(JobScheduler.class);

    /**
     * JobIntentService keeps the job scheduler of the first application it served; each test has
     * its own.
     */
    @Before
    public void forgetOtherTestsScheduler() throws Exception {
        // sClassWorkEnqueuer is a private static map. Left filled, it keeps sending work to an
        // earlier test's scheduler, and getPendingJob(0) here finds nothing.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * The home screen places the widget and opens its configure screen, where the first card is
     * taken.
     */
    private int addWidget() throws Exception {
        signedIn("andrei.popescu@example.com", "Parola123");
        // Placing the widget queues an update of its own. That update is run here, so the next run
        // is the one the configure screen queues.
        int id = home.createWidget(BrisavikWidgetProvider.class, R.layout.brisavik_widget);
        runQueuedUpdate();
        final Activity configure = start(BrisavikWidgetConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, BrisavikWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The add button becomes enabled only once the cards have loaded.
        waitFor(() -> configure.findViewById(R.id.widget_add).isEnabled());
        tap(configure.findViewById(android.R.id.content), R.id.widget_add);
        runQueuedUpdate();
        return id;
    }

    /**
     * Runs the update the provider queued, as the system's job would: on a thread of its own while
     * the main thread goes on. Once the job's work has ended, the widgets show its outcome.
     */
    private void runQueuedUpdate() throws Exception {
        assertNotNull("no update queued", jobs.getPendingJob(0));
        assertEquals(UpdateWidgetService.class.getName(), jobs.getPendingJob(0).getService().getClassName());
        // The job is cancelled so that the next call's check for job 0 sees only an update queued
        // after this one.
        jobs.cancel(0);
        // onHandleWork is protected and is called directly, standing in for the scheduler's job.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
        // "appWidgetIds" is the key of AppWidgetManager.EXTRA_APPWIDGET_IDS. It carries every
        // widget of this provider.
        Intent ids = new Intent().putExtra("appWidgetIds", manager.getAppWidgetIds(provider));
        Thread job = new Thread(() -> {
            try {
                work.invoke(service, ids);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        job.start();
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled between 20 ms joins, so work the job posts to the main thread
        // still runs. The loop gives up after 10 seconds.
        while (job.isAlive()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            job.join(20);
        }
    }

    private void balanceOnTheServer(String amount) {
        synchronized (server.store()) {
            server.store().card("731512000101").Details.get(0).Amount = amount;
        }
    }

    private void assertShows(View widget, String balance, int bar) {
        assertEquals(View.VISIBLE, widget.findViewById(R.id.text_wrapper).getVisibility());
        assertEquals(balance, ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_loading).getVisibility());
        // Exactly one of the four bars is visible: the one expected, while the other three are
        // GONE.
        for (int each : new int[]{R.id.widgetProgressLime, R.id.widgetProgressYellow, R.id.widgetProgressOrange, R.id.widgetProgressRed}) {
            assertEquals(each == bar ? View.VISIBLE : View.GONE, widget.findViewById(each).getVisibility());
        }
    }

    @Test
    public void addedWidgetShowsTheCardsBalanceAndATapRefreshesIt() throws Exception {
        int id = addWidget();
        assertShows(home.getViewFor(id), "357,50", R.id.widgetProgressLime);

        balanceOnTheServer("133.65");
        tap(home.getViewFor(id), R.id.text_wrapper);
        runQueuedUpdate();

        assertShows(home.getViewFor(id), "178,75", R.id.widgetProgressYellow);
        // With FLAG_NO_CREATE this returns only an intent the widget already registered for its
        // tap.
        PendingIntent tap = PendingIntent.getBroadcast(context, 0, new Intent(context, BrisavikWidgetProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(tap).isImmutable());
    }

    @Test
    public void theDashboardUpdatesItAndLoggedOutItSaysSo() throws Exception {
        int id = addWidget();
        balanceOnTheServer("50.00");

        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        // The last broadcast the dashboard sent is addressed explicitly to the widget provider.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The system hands an app's receiver only the broadcasts aimed at it.
        assertEquals(provider, sent.get(sent.size() - 1).getComponent());
        runQueuedUpdate();
        assertShows(home.getViewFor(id), "95,10", R.id.widgetProgressOrange);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer's last item logs out, which the login screen then confirms.
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);
        waitForScreen(activity, LoginPart1Fragment.class);
        tap(home.getViewFor(id), R.id.text_wrapper);
        runQueuedUpdate();

        View widget = home.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.text_wrapper).getVisibility());
        ImageView icon = (ImageView) widget.findViewById(R.id.brisavik_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // A logged-out widget hides the balance and shows the attention icon with the red bar.
        assertEquals(R.drawable.attention_img, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetProgressRed).getVisibility());
    }
}
