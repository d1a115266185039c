/*
 * Builds the filter screen from stored state and a server card list. The period group is restored
 * from ACTIVE_FILTER through the PERIODS table. The date buttons open pickers that report back
 * through onDateSet. getUserProxies fills the card spinner and enables the filter button on
 * success. The click and change handlers are separate listener classes, each given this activity.
 */
package com.brisavik.sodexocard.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisavik.sodexocard.Helpers.DateUtils;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.Proxy;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserProxiesRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserProxiesResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The transactions filter: a period (30, 60, 90 days or chosen dates) and a card, handed back to
 * TransactionsFragment as a FilterTransactionListEvent.
 */
public class TransactionFilterActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * The radio buttons in the order of the active_filter values the period listener stores.
     */
    private static final int[] PERIODS = {R.id.period_30, R.id.period_60, R.id.period_90, R.id.period_diffrent};

    RadioGroup period;
    TextView begin_date, end_date;
    Spinner cards_spinner;
    View filter;
    /**
     * Starts as an empty list and is replaced only by a non-null list from the response, so it is
     * never null.
     */
    List<Proxy> user_proxies = new ArrayList<>();
    /**
     * Only the begin date is kept as milliseconds; the end date is kept only as the text of its
     * view.
     */
    long longBeginTime;
    String message;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_filter);
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);

        period = (RadioGroup) findViewById(R.id.period);
        begin_date = (TextView) findViewById(R.id.begin_date);
        end_date = (TextView) findViewById(R.id.end_date);
        cards_spinner = (Spinner) findViewById(R.id.cards_spinner);
        filter = findViewById(R.id.filter);

        period.setOnCheckedChangeListener(new TransactionFilterActivityPeriodListener(this, sharedPreferences));
        // The stored index picks the button: with no stored value the index is 0, which checks
        // period_30, and a stored 2 checks period_90.
        period.check(PERIODS[sharedPreferences.getInt(Constants.ACTIVE_FILTER, 0)]);
        findViewById(R.id.begin_date_button).setOnClickListener(new TransactionFilterActivityBeginDateListener(this));
        findViewById(R.id.end_date_button).setOnClickListener(new TransactionFilterActivityEndDateListener(this));
        filter.setOnClickListener(new TransactionFilterActivityFilterClickListener(this));

        // The hash is null when no identifier is stored.
        getUserProxies(sharedPreferences.getString(Constants.IDENTIFICATOR, null));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picked day is turned into milliseconds by DateUtils, then formatted as a four-digit
        // year, a two-digit month and a two-digit day joined by dashes.
        long time = DateUtils.millisFromDayMonthYear(dayOfMonth, monthOfYear, year);
        String date = DateFormat.format("yyyy-MM-dd", time).toString();
        // The picker's tag tells which date was set. Any tag other than "BeginDate", including
        // null, goes to the end date.
        if ("BeginDate".equals(view.getTag())) {
            longBeginTime = time;
            begin_date.setText(date);
        } else {
            end_date.setText(date);
        }
    }

    /**
     * The cards in the order TransactionsFragment sorts them, so card_index points at the same one.
     */
    void getUserProxies(String hash) {
        // The language is the persisted one, or "ro" when none is saved. It is signed together
        // with the hash in the same key order.
        UserProxiesRequest userProxiesRequest = new UserProxiesRequest(hash, LocaleHelper.getPersistedData(this, "ro"));
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang"), Encryptor.createValues(userProxiesRequest.getHash(), userProxiesRequest.getLang()));
        ServiceGenerator.getServiceGenerator().getApiService().user_proxies(userProxiesRequest.getHash(), userProxiesRequest.getLang(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserProxiesResponse>() {
                    @Override
                    public void onCompleted() {
                        switch (message) {
                            case ServerResponses.SUCCES:
                                // The sort uses Proxy's natural ordering before the names are
                                // built, so spinner positions follow the sorted list.
                                Collections.sort(user_proxies);
                                List<String> names = new ArrayList<>();
                                for (Proxy proxy : user_proxies) {
                                    // Each label is the card type, a space, and then the card
                                    // number.
                                    names.add(proxy.cardType + " " + proxy.proxy_number);
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(TransactionFilterActivity.this, android.R.layout.simple_spinner_item, names);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                cards_spinner.setAdapter(adapter);
                                // With no extra the index is 0. An out-of-range value, such as -1,
                                // or 3 when there are three cards, leaves the spinner on its first
                                // item.
                                int cardIndex = getIntent().getIntExtra(Constants.CARD_INDEX, 0);
                                if (cardIndex >= 0 && cardIndex < names.size()) {
                                    cards_spinner.setSelection(cardIndex);
                                }
                                // This is the only place the filter button is enabled, after the
                                // spinner has its items.
                                filter.setEnabled(true);
                                break;
                            // A missing or unknown session hash ends the stored session locally
                            // and closes the filter. Other messages change nothing on screen.
                            case ServerResponses.HASH_NOT_FOUND:
                            case ServerResponses.EMPTY_HASH:
                                SharedPreferencesHelper.logout(TransactionFilterActivity.this);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed call only shows a pop-up, and the spinner gets no adapter.
                        ServerResponses.showPopUp(TransactionFilterActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(UserProxiesResponse userProxiesResponse) {
                        message = userProxiesResponse.getMessage();
                        // A null list keeps the previous one.
                        if (userProxiesResponse.proxies != null) {
                            user_proxies = userProxiesResponse.proxies;
                        }
                    }
                });
    }
}
