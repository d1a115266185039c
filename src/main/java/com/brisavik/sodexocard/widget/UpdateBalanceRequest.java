/*
 * Fetches the current balance of one card for one widget and reports the outcome through
 * UpdateBlanceListener. The constructor starts the request at once, and the reply is handled on
 * the main thread. There, onNext keeps the message and the computed amount, and onCompleted either
 * saves the amount to WidgetPersistance and reports success, or reports an error when the message
 * is not "success". A failed call is retried once before onUpdateBalanceFatal is reported.
 */
package com.brisavik.sodexocard.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.UserCardDetails;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CardInformationRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardInformationResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UpdateBalanceRequest {
    String amount;
    CompositeSubscription compositeSubscription;
    private Context context;
    private UpdateBlanceListener listener;
    String message;
    SharedPreferences sharedPreferences;
    int widgetId;
    WidgetPersistance widgetPersistance;
    private Card card;

    public UpdateBalanceRequest(Context context, Card card, int widgetId, UpdateBlanceListener listener) {
        this.context = context;
        this.card = card;
        this.listener = listener;
        this.widgetId = widgetId;
        this.widgetPersistance = new WidgetPersistance(context);
        // The card's proxy field is the request key, and retry true allows one repeat.
        getCardDetails(card.proxy, true);
    }

    public void getCardDetails(final String proxy, final boolean retry) {
        // Each call, including the retry, replaces the subscription holder with a new one.
        this.compositeSubscription = new CompositeSubscription();
        this.sharedPreferences = this.context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // The token comes from the app-wide preferences and is null when none was stored.
        String token_identificator = this.sharedPreferences.getString("token_identificator", null);
        CardInformationRequest cardInformationRequest = new CardInformationRequest(token_identificator, proxy);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // The network call runs on a new thread and the observer on the main thread, so listener
        // callbacks reach the caller on the main thread.
        this.compositeSubscription.add(apiService.card_info(cardInformationRequest.getHash(), cardInformationRequest.getProxy(), Encryptor.encrypt(Encryptor.createKeys("hash", "proxy"), Encryptor.createValues(cardInformationRequest.getHash(), cardInformationRequest.getProxy()))).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CardInformationResponse>() {
            @Override
            public void onCompleted() {
                // message is filled by onNext; if no item arrived it is still null and equals
                // throws.
                if (!UpdateBalanceRequest.this.message.equals("success")) {
                    UpdateBalanceRequest.this.listener.onUpdateBalanceError(UpdateBalanceRequest.this.widgetId);
                    return;
                }
                UpdateBalanceRequest.this.widgetPersistance.saveAccountBalance(UpdateBalanceRequest.this.amount, UpdateBalanceRequest.this.widgetId);
                UpdateBalanceRequest.this.listener.onUpdateBalanceSuccess(UpdateBalanceRequest.this.amount, UpdateBalanceRequest.this.widgetId);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("details", e.toString());
                if (retry) {
                    // The repeat passes retry false, so a second failure ends in
                    // onUpdateBalanceFatal and at most two calls are made.
                    UpdateBalanceRequest.this.getCardDetails(proxy, false);
                } else {
                    UpdateBalanceRequest.this.listener.onUpdateBalanceFatal(UpdateBalanceRequest.this.widgetId);
                }
            }

            @Override
            public void onNext(CardInformationResponse response) {
                UpdateBalanceRequest.this.message = response.getMessage();
                if (response.info != null) {
                    ArrayList<UserCardDetails> details = response.info.ProductInfo.Details;
                    // Needs at least two detail entries: accountSum on the first entry, given the
                    // second, yields the amount string that onCompleted saves as the balance.
                    UpdateBalanceRequest.this.amount = details.get(0).accountSum(UpdateBalanceRequest.this.context, details.get(1));
                }
            }
        }));
    }

    /**
     * A request ends in error for a non-success reply, in fatal after two failed calls, or in
     * success with the amount just saved.
     */
    public interface UpdateBlanceListener {
        void onUpdateBalanceError(int widgetId);

        void onUpdateBalanceFatal(int widgetId);

        void onUpdateBalanceSuccess(String amount, int widgetId);
    }
}
