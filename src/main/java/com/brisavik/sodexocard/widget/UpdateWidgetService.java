package com.brisavik.sodexocard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Runs balance requests for every widget with a stored card and redraws each one as results arrive
 * on the main thread.
 */
public class UpdateWidgetService extends JobIntentService implements UpdateBalanceRequest.UpdateBlanceListener {
    int[] allWidgetIds;
    AppWidgetManager appWidgetManager;
    int mAppWidgetId;
    private WidgetPersistance widgetPersistance;

    @Override
    protected void onHandleWork(Intent intent) {
        this.widgetPersistance = new WidgetPersistance(this);
        this.appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        this.allWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        int[] iArr = this.allWidgetIds;
        // A missing appWidgetIds extra gives null here and throws.
        int length = iArr.length;
        for (int i = 0; i < length; i++) {
            this.mAppWidgetId = iArr[i];
            if (this.widgetPersistance.getWidgetCard(this.mAppWidgetId) != null) {
                // Shows the loading state before the request starts; widgets without a saved card
                // are skipped.
                BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_START_REQUEST, this.appWidgetManager, this.mAppWidgetId, this.allWidgetIds);
                new UpdateBalanceRequest(this, this.widgetPersistance.getWidgetCard(this.mAppWidgetId), this.mAppWidgetId, this);
            }
        }
        stopSelf();
    }

    @Override
    public void onUpdateBalanceSuccess(String amount, int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_SUCCESS, this.appWidgetManager, widgetId, this.allWidgetIds);
    }

    @Override
    public void onUpdateBalanceError(int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_ERROR, this.appWidgetManager, widgetId, this.allWidgetIds);
    }

    /**
     * A fatal failure redraws with the success flag, which reloads stored values and hides the
     * spinner.
     */
    @Override
    public void onUpdateBalanceFatal(int widgetId) {
        BrisavikWidgetProvider.updateWidgetViews(getApplicationContext(), BrisavikWidgetProvider.FLAG_SUCCESS, this.appWidgetManager, widgetId, this.allWidgetIds);
    }
}
