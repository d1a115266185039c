/*
 * Builds the list of the user's cards for widget setup. The constructor fetches the user's proxy
 * list. When that succeeds, getCardDetails walks the list one proxy at a time, and each reply's
 * onCompleted starts the call for the next index in proxyCounter. Each card built from a reply is
 * added to cards unless an equal card is already there. The walk ends in onWidgetCardsSuccess with
 * the collected list, or in onWidgetCardsFatal when one call fails twice. message and card are
 * shared fields that each reply overwrites, so the calls must stay one after another.
 */
package com.brisavik.sodexocard.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Proxy;
import com.brisavik.sodexocard.Models.UserCardDetails;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CardInformationRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserProxiesRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardInformationResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserProxiesResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WidgetCardsRequest {
    Card card;
    CompositeSubscription compositeSubscription;
    private Context context;
    private WidgetCardsListener listener;
    /**
     * Starts empty, not null, so onCompleted can run the equals check before any response.
     */
    String message = "";
    ArrayList<Proxy> proxies;
    /**
     * Index into proxies of the card call in flight; it is reset to 0 when the walk starts.
     */
    int proxyCounter;
    SharedPreferences sharedPreferences;
    ArrayList<Card> cards;

    public WidgetCardsRequest(Context context, WidgetCardsListener listener) {
        this.context = context;
        this.listener = listener;
        this.proxies = new ArrayList<>();
        this.cards = new ArrayList<>();
        this.proxyCounter = 0;
        getUserProxies(true);
    }

    public void getUserProxies(final boolean retry) {
        this.compositeSubscription = new CompositeSubscription();
        this.sharedPreferences = this.context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Final so that the completion handler can reuse the same token for every card call.
        final String token_identificator = this.sharedPreferences.getString("token_identificator", null);
        String lang = LocaleHelper.getPersistedData(this.context, "ro");
        UserProxiesRequest userProxiesRequest = new UserProxiesRequest(token_identificator, lang);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // The proxy list call runs on the IO scheduler, and its callbacks come back on the main
        // thread.
        this.compositeSubscription.add(apiService.user_proxies(userProxiesRequest.getHash(), userProxiesRequest.getLang(), Encryptor.encrypt(Encryptor.createKeys("hash", "lang"), Encryptor.createValues(userProxiesRequest.getHash(), userProxiesRequest.getLang()))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserProxiesResponse>() {
            @Override
            public void onCompleted() {
                // A non-success message ends the run with onWidgetCardsError and makes no card
                // calls.
                if (!WidgetCardsRequest.this.message.equals("success")) {
                    WidgetCardsRequest.this.listener.onWidgetCardsError();
                    return;
                }
                // Cleared before the chain starts. With no proxies the empty list is reported at
                // once.
                WidgetCardsRequest.this.cards.clear();
                // proxies comes straight from the response and may be null, which is handled like
                // an empty list.
                if (WidgetCardsRequest.this.proxies != null && WidgetCardsRequest.this.proxies.size() > 0) {
                    Proxy proxy = WidgetCardsRequest.this.proxies.get(0);
                    WidgetCardsRequest.this.proxyCounter = 0;
                    WidgetCardsRequest.this.getCardDetails(token_identificator, proxy.company, proxy.proxy_number, true, proxy.cardType, proxy.cardOrder);
                } else {
                    WidgetCardsRequest.this.listener.onWidgetCardsSuccess(WidgetCardsRequest.this.cards);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("proxy", e.toString());
                if (retry) {
                    // One repeat is made with retry false; a second failure reports
                    // onWidgetCardsFatal and no card list.
                    WidgetCardsRequest.this.getUserProxies(false);
                } else {
                    WidgetCardsRequest.this.listener.onWidgetCardsFatal();
                }
            }

            @Override
            public void onNext(UserProxiesResponse response) {
                WidgetCardsRequest.this.message = response.getMessage();
                // Replaces the list made in the constructor, so the walk uses exactly what the
                // server sent.
                WidgetCardsRequest.this.proxies = response.proxies;
            }
        }));
    }

    /**
     * Card calls are added to the holder created by getUserProxies, so the whole run shares one
     * subscription set.
     */
    public void getCardDetails(final String hash, final String company, final String proxy, boolean retry, final String cardType, final int cardOrder) {
        CardInformationRequest cardInformationRequest = new CardInformationRequest(hash, proxy);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        this.compositeSubscription.add(apiService.card_info(cardInformationRequest.getHash(), cardInformationRequest.getProxy(), Encryptor.encrypt(Encryptor.createKeys("hash", "proxy"), Encryptor.createValues(cardInformationRequest.getHash(), cardInformationRequest.getProxy()))).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CardInformationResponse>() {
            @Override
            public void onCompleted() {
                // If this call emitted nothing, message and card still hold the values from the
                // previous reply.
                if (WidgetCardsRequest.this.message.equals("success")) {
                    boolean cardExists = false;
                    for (Card temp : WidgetCardsRequest.this.cards) {
                        // Duplicates are judged by Card.equals, so two proxies that yield equal
                        // cards add only one entry.
                        if (temp.equals(WidgetCardsRequest.this.card)) {
                            cardExists = true;
                            break;
                        }
                    }
                    if (!cardExists) {
                        WidgetCardsRequest.this.cards.add(WidgetCardsRequest.this.card);
                    }
                } else {
                    // An unsuccessful card reply reports an error, but the walk still goes on. The
                    // listener can therefore receive onWidgetCardsError and later
                    // onWidgetCardsSuccess in one run.
                    WidgetCardsRequest.this.listener.onWidgetCardsError();
                }
                // Advances the walk. With three proxies, indexes 0, 1 and 2 are requested; the
                // completion after index 2 sees the counter at 3 and reports success.
                WidgetCardsRequest.this.proxyCounter++;
                if (WidgetCardsRequest.this.proxies != null && WidgetCardsRequest.this.proxyCounter < WidgetCardsRequest.this.proxies.size()) {
                    Proxy nextProxy = WidgetCardsRequest.this.proxies.get(WidgetCardsRequest.this.proxyCounter);
                    WidgetCardsRequest.this.getCardDetails(hash, nextProxy.company, nextProxy.proxy_number, true, nextProxy.cardType, nextProxy.cardOrder);
                } else {
                    WidgetCardsRequest.this.listener.onWidgetCardsSuccess(WidgetCardsRequest.this.cards);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("details", e.toString());
                if (retry) {
                    // Repeats only the failing proxy. Each proxy gets its own single retry,
                    // because the next one starts with retry true.
                    WidgetCardsRequest.this.getCardDetails(hash, company, proxy, false, cardType, cardOrder);
                } else {
                    // A fatal result stops the walk, and the cards gathered so far are not
                    // reported.
                    WidgetCardsRequest.this.listener.onWidgetCardsFatal();
                }
            }

            @Override
            public void onNext(CardInformationResponse response) {
                WidgetCardsRequest.this.message = response.getMessage();
                if (response.info != null) {
                    ArrayList<UserCardDetails> details = response.info.ProductInfo.Details;
                    String cardStatus = response.info.CardStatus;
                    // Built from the reply plus the proxy's company, number, type and order, with
                    // the server's expiry and last-updated values copied in.
                    WidgetCardsRequest.this.card = new Card(details, company, proxy, cardStatus, cardType, cardOrder, response.expiry, response.lastUpdated);
                }
            }
        }));
    }

    public interface WidgetCardsListener {
        void onWidgetCardsError();

        void onWidgetCardsFatal();

        void onWidgetCardsSuccess(ArrayList<Card> cards);
    }
}
