/*
 * Draws the home-screen balance widget and schedules its refreshes. onUpdate, and every tap on the
 * widget, lead to updateAppWidget. It hands all of this provider's widget ids to
 * UpdateWidgetService as queued work, and that service calls updateWidgetViews for each widget
 * with a stored card, once as its request starts and again as it ends. updateWidgetViews reads the
 * stored balance, total and show-balance flag from WidgetPersistance. It turns balance over total
 * into a percentage and shows it on one of four colored progress bars.
 */
package com.brisavik.sodexocard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brisavik.sodexocard.R;

public class BrisavikWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_CLICK = "ACTION_CLICK";
    /**
     * Action values for updateWidgetViews: FLAG_START_REQUEST only shows the loading view,
     * FLAG_ERROR shows the attention image and an empty bar, and FLAG_SUCCESS redraws from stored
     * data and hides the loading view.
     */
    public static final String FLAG_ERROR = "flag_error";
    public static final String FLAG_START_REQUEST = "flag_start_request";
    public static final String FLAG_SUCCESS = "flag_success";
    /**
     * Percent bands for setupProgress: 75 and up is lime, 50 to 74 yellow, 25 to 49 orange and 0
     * to 24 red. MAX is the bar maximum, so a percent maps straight to the fill.
     */
    private static int MIN = 0;
    private static int MAX = 100;
    private static int STEP_1 = 75;
    private static int STEP_2 = 50;
    private static int STEP_3 = 25;

    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.w("Widget", "onUpdate method called");
        // The given ids are not passed on; updateAppWidget looks up every widget of this provider
        // itself.
        updateAppWidget(context, appWidgetManager);
    }

    @Override 
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetPersistance widgetPersistance = new WidgetPersistance(context);
        for (int appWidgetId : appWidgetIds) {
            widgetPersistance.deletePrefs(appWidgetId);
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager) {
        // Takes every widget of this provider, not only those that asked for an update, and passes
        // them in the standard ids extra.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BrisavikWidgetProvider.class));
        Intent serviceAdd = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        serviceAdd.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        // JobIntentService queues the work under job id 0 and runs onHandleWork off the main
        // thread.
        JobIntentService.enqueueWork(context, UpdateWidgetService.class, 0, serviceAdd);
    }

    /**
     * Builds a fresh RemoteViews for one widget and pushes it; allWidgetIds only goes into the tap
     * intent. updateAppWidget replaces the widget's whole view set, so any view not set on this
     * call falls back to its layout default.
     */
    static void updateWidgetViews(Context context, String action, AppWidgetManager appWidgetManager, int appWidgetId, int[] allWidgetIds) {
        WidgetPersistance widgetPersistance = new WidgetPersistance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.brisavik_widget);
        Log.w("WidgetExample", widgetPersistance.getAccountBalance(appWidgetId));
        // Success, and any action other than error or start, redraw from storage: the balance text
        // when the flag is on, the star icon otherwise, and the progress bar in both cases.
        if (!action.equals(FLAG_ERROR) && !action.equals(FLAG_START_REQUEST)) {
            if (widgetPersistance.getShowBalance(appWidgetId)) {
                views.setViewVisibility(R.id.text_wrapper, View.VISIBLE);
                views.setViewVisibility(R.id.brisavik_icon, View.GONE);
                views.setTextViewText(R.id.appwidget_text, widgetPersistance.getAccountBalance(appWidgetId));
            } else {
                views.setViewVisibility(R.id.text_wrapper, View.GONE);
                views.setViewVisibility(R.id.brisavik_icon, View.VISIBLE);
                views.setImageViewResource(R.id.brisavik_icon, R.mipmap.star_pin_white);
            }
            String accountTotal = widgetPersistance.getAccountTotal(appWidgetId);
            // Balance and total must parse as numbers after comma replacement; otherwise
            // parseDouble throws NumberFormatException and no update is pushed.
            setupProgress(views, calculateRate(widgetPersistance.getAccountBalance(appWidgetId), accountTotal));
        }
        if (action.equals(FLAG_ERROR)) {
            views.setViewVisibility(R.id.widget_loading, View.GONE);
            views.setViewVisibility(R.id.text_wrapper, View.GONE);
            views.setViewVisibility(R.id.brisavik_icon, View.VISIBLE);
            views.setImageViewResource(R.id.brisavik_icon, R.drawable.attention_img);
            // Level 0 falls in the red band, so the error state shows an empty red bar.
            setupProgress(views, 0);
        } else if (action.equals(FLAG_START_REQUEST)) {
            views.setViewVisibility(R.id.widget_loading, View.VISIBLE);
        } else if (action.equals(FLAG_SUCCESS)) {
            views.setViewVisibility(R.id.widget_loading, View.GONE);
        }
        // A tap on the text or the icon broadcasts a standard update to this provider for all ids.
        // That reaches onUpdate and starts a new refresh.
        Intent intent = new Intent(context, BrisavikWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        // FLAG_UPDATE_CURRENT makes the one shared request code 0 keep its latest
        // widget id extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.text_wrapper, pendingIntent);
        views.setOnClickPendingIntent(R.id.brisavik_icon, pendingIntent);
        Log.d("UpdateService", " widgetid: " + appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Accepts a comma as the decimal separator: "12,50" becomes "12.50" and parses to 12.5.
     */
    private static double parseSum(String balance) {
        if (balance.contains(",")) {
            balance = balance.replace(",", ".");
            Log.d("WidgetExample", "balance: " + balance);
        }
        return Double.parseDouble(balance);
    }

    /**
     * Returns the balance as a whole percent of the total, truncated toward zero. For example,
     * balance "37,50" and total "150" give 3750 / 150 = 25.0, so 25. A zero total gives Infinity
     * or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    private static int calculateRate(String accountBalance, String sum) {
        Log.d("WidgetExample", "balance: " + accountBalance);
        double balance = parseSum(accountBalance);
        double accountSum = parseSum(sum);
        Log.d("WidgetExample", "sum: " + accountSum);
        double balanceInt = balance * 100.0d;
        double percent = balanceInt / accountSum;
        Log.d("WidgetExample", "balanceInt: " + balanceInt);
        Log.d("WidgetExample", "percent: " + percent);
        return (int) percent;
    }

    /**
     * Shows only the bar whose band holds level, filled to level out of 100; for example, 25 shows
     * orange at 25. A negative level matches no branch, so the bars keep their layout defaults.
     */
    private static void setupProgress(RemoteViews view, int level) {
        if (level >= STEP_1) {
            view.setProgressBar(R.id.widgetProgressLime, MAX, level, false);
            view.setViewVisibility(R.id.widgetProgressLime, View.VISIBLE);
            view.setViewVisibility(R.id.widgetProgressYellow, View.GONE);
            view.setViewVisibility(R.id.widgetProgressOrange, View.GONE);
            view.setViewVisibility(R.id.widgetProgressRed, View.GONE);
        } else if (level >= STEP_2 && level < STEP_1) {
            view.setProgressBar(R.id.widgetProgressYellow, MAX, level, false);
            view.setViewVisibility(R.id.widgetProgressLime, View.GONE);
            view.setViewVisibility(R.id.widgetProgressYellow, View.VISIBLE);
            view.setViewVisibility(R.id.widgetProgressOrange, View.GONE);
            view.setViewVisibility(R.id.widgetProgressRed, View.GONE);
        } else if (level >= STEP_3 && level < STEP_2) {
            view.setProgressBar(R.id.widgetProgressOrange, MAX, level, false);
            view.setViewVisibility(R.id.widgetProgressLime, View.GONE);
            view.setViewVisibility(R.id.widgetProgressYellow, View.GONE);
            view.setViewVisibility(R.id.widgetProgressOrange, View.VISIBLE);
            view.setViewVisibility(R.id.widgetProgressRed, View.GONE);
        } else if (level >= MIN && level < STEP_3) {
            view.setProgressBar(R.id.widgetProgressRed, MAX, level, false);
            view.setViewVisibility(R.id.widgetProgressLime, View.GONE);
            view.setViewVisibility(R.id.widgetProgressYellow, View.GONE);
            view.setViewVisibility(R.id.widgetProgressOrange, View.GONE);
            view.setViewVisibility(R.id.widgetProgressRed, View.VISIBLE);
        }
    }
}
