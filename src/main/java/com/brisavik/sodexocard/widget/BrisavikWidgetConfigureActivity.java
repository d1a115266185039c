/*
 * Configures one home-screen widget: it reads the widget id from the launch intent, loads the
 * user's cards when someone is logged in, and lets the user pick a card and whether the balance is
 * shown. Add saves the choice under that widget id, refreshes the widgets and returns RESULT_OK
 * with the id. The RESULT_CANCELED set at the start is the result whenever the screen closes
 * without Add.
 */
package com.brisavik.sodexocard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisavik.sodexocard.Adapters.SettingsCardsSpinnerAdapter;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widget's configure screen: the card whose balance the widget shows, and whether
 * it shows the sum or the app's icon.
 */
public class BrisavikWidgetConfigureActivity extends AppCompatActivity implements WidgetCardsRequest.WidgetCardsListener, View.OnClickListener {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, and then the screen closes at
     * once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Empty until the card request succeeds, so the spinner has nothing to select before then.
     */
    List<Card> cards = new ArrayList<>();
    /**
     * Null until the spinner reports a selection, and Add does nothing while it is null.
     */
    Card selected;
    Spinner spinner;
    CheckBox showBalance;
    TextView info;
    View add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving before the choice is made adds no widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_configure);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The system puts the id of the widget being added into this extra.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Without an id there is nothing to configure, so the screen closes with the canceled
            // result.
            finish();
            return;
        }

        spinner = (Spinner) findViewById(R.id.widget_cards);
        showBalance = (CheckBox) findViewById(R.id.widget_show_balance);
        info = (TextView) findViewById(R.id.widget_info);
        add = findViewById(R.id.widget_add);
        // Keeps the selected card in step with the spinner; the position indexes straight into
        // cards, so the list must match the adapter's order.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected = cards.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The click is handled by onClick below.
        add.setOnClickListener(this);

        // With no stored identificator the user is logged out, so no cards are requested and only
        // the message is shown.
        if (getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).getString(Constants.IDENTIFICATOR, null) == null) {
            info.setText(R.string.account_widget_logged_out);
            return;
        }
        // The results come back through the three WidgetCardsListener methods below.
        new WidgetCardsRequest(this, this);
    }

    @Override
    public void onWidgetCardsSuccess(ArrayList<Card> list) {
        // The list is stored before the adapter is set, so the selection listener indexes the same
        // list that the adapter shows.
        cards = list;
        spinner.setAdapter(new SettingsCardsSpinnerAdapter(this, list));
        info.setText(list.isEmpty() ? getString(R.string.error_proxy_not_found) : "");
        // Add stays disabled when the server returns no cards, with the not-found message shown
        // instead.
        add.setEnabled(!list.isEmpty());
    }

    @Override
    public void onWidgetCardsError() {
        // A refused request and a failed one both show the same retry message and leave the list
        // as it was.
        info.setText(R.string.error_try_again);
    }

    @Override
    public void onWidgetCardsFatal() {
        info.setText(R.string.error_try_again);
    }

    @Override
    public void onClick(View v) {
        if (selected == null) {
            return;
        }
        // The balance now is the widget's full bar; the provider measures later balances against it.
        String balance = selected.card_details.get(0).accountSum(this, selected.card_details.get(1));
        WidgetPersistance widgetPersistance = new WidgetPersistance(this);
        widgetPersistance.saveWidgetCard(selected, appWidgetId);
        widgetPersistance.saveShowBalance(showBalance.isChecked(), appWidgetId);
        // Total and current balance start out equal, so a new widget begins at a full bar.
        widgetPersistance.saveAccountTotal(balance, appWidgetId);
        widgetPersistance.saveAccountBalance(balance, appWidgetId);
        // All widgets are redrawn after the saves, so this one shows the stored card at once.
        BrisavikWidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this));

        // The widget host expects the widget id back in the RESULT_OK data.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
