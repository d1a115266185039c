package com.brisavik.sodexocard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.util.concurrent.Semaphore;

/**
 * Runs balance requests for every widget with a stored card and redraws each one as results arrive
 * on the main thread. The work (on the job's own thread) ends only once every request has answered,
 * so the job keeps the app alive until the widgets are drawn.
 */
public class UpdateWidgetService extends JobIntentService implements UpdateBalanceRequest.UpdateBlanceListener {
    int[] allWidgetIds;
    AppWidgetManager appWidgetManager;
    int mAppWidgetId;
    private WidgetPersistance widgetPersistance;
    private final Semaphore answered = new Semaphore(0);

    @Override
    protected void onHandleWork(Intent intent) {
        this.widgetPersistance = new WidgetPersistance(this);
        this.appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        this.allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        int started = 0;
        // A missing appWidgetIds extra gives null here and throws.
        for (int appWidgetId : this.allWidgetIds) {
            this.mAppWidgetId = appWidgetId;
            if (this.widgetPersistance.getWidgetCard(this.mAppWidgetId) != null) {
                // Shows the loading state before the request starts; widgets without a saved card
                // are skipped.
                BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_START_REQUEST, this.appWidgetManager, this.mAppWidgetId, this.allWidgetIds);
                new UpdateBalanceRequest(this, this.widgetPersistance.getWidgetCard(this.mAppWidgetId), this.mAppWidgetId, this);
                started++;
            }
        }
        answered.acquireUninterruptibly(started);
        stopSelf();
    }

    @Override
    public void onUpdateBalanceSuccess(String amount, int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_SUCCESS, this.appWidgetManager, widgetId, this.allWidgetIds);
        answered.release();
    }

    @Override
    public void onUpdateBalanceError(int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_ERROR, this.appWidgetManager, widgetId, this.allWidgetIds);
        answered.release();
    }

    /**
     * A fatal failure redraws with the success flag, which reloads stored values and hides the
     * spinner.
     */
    @Override
    public void onUpdateBalanceFatal(int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_SUCCESS, this.appWidgetManager, widgetId, this.allWidgetIds);
        answered.release();
    }
}
