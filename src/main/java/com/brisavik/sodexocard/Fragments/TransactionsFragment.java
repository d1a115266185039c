/*
 * Shows the logged-in user's cards in a spinner and the selected card's transactions in a list.
 * onCreateView reads the stored token and calls getUserProxies; on success it sorts the proxies,
 * starts one getCardDetails request per proxy and binds the spinner to the shared cards list. Each
 * card answer adds its card, re-sorts and reselects. A spinner selection loads the last 30 days
 * through getAllTransactions, which rebuilds the list adapter. EventBus filter and search events
 * reload or narrow that list. Every request joins one CompositeSubscription, which onDestroyView
 * unsubscribes.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.TransactionFilterActivity;
import com.brisavik.sodexocard.Adapters.TransactionsListAdapter;
import com.brisavik.sodexocard.Adapters.TransactionsSpinnerAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.FilterTransactionListEvent;
import com.brisavik.sodexocard.EventBus.PDFEvent;
import com.brisavik.sodexocard.EventBus.SearchTransactionsListEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Proxy;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.Transaction;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CardInformationRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserProxiesRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserTransactionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardInformationResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserProxiesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserTransactionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TransactionsFragment extends BaseFragment {

    /**
     * 1 when the last loaded list had no transactions, 0 otherwise; it starts at 1, so it reads as
     * empty before any list has loaded.
     */
    public static int empty = 1;

    /**
     * Backing list of the spinner adapter, filled by card responses in arrival order and then
     * sorted, so its positions need not match user_proxies.
     */
    ArrayList<Card> cards = new ArrayList<Card>();
    ArrayList<String> card_codes = new ArrayList<String>();
    Context context;
    Spinner cards_spinner;
    TextView noTransactionsFoundtv;
    RelativeLayout progress;
    ListView transaction_list;
    /**
     * proxy is the card whose transactions were last requested, compared by the spinner listener
     * to skip a reload; identificator is the stored token, sent as the hash parameter.
     */
    String proxy, identificator;
    /**
     * Full list from the last transactions answer; the search filters from it and "back" restores
     * it. It stays null until the first answer.
     */
    ArrayList<Transaction> all_transactions;
    SharedPreferences sharedPreferences;
    TransactionsSpinnerAdapter trans_adapter;
    /**
     * Replaced by every transactions answer; the search event updates whichever instance is
     * current.
     */
    public static TransactionsListAdapter adapter;
    View v;
    /**
     * Proxies from the last proxies answer, sorted in place; currentCardIndex indexes this sorted
     * list.
     */
    ArrayList<Proxy> user_proxies;
    /**
     * Holds all in-flight requests; onDestroyView sets it to null and getSubscription recreates it
     * lazily.
     */
    CompositeSubscription compositeSubscription;
    /**
     * Pending card index, where -1 means none. On a new fragment with no arguments it keeps the
     * int default 0, so the first card is treated as carried in.
     */
    private int currentCardIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.transactions_fragment, container, false);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + TransactionsFragment.class.getSimpleName()));
        progress = (RelativeLayout) v.findViewById(R.id.progress);
        context = getContext();
        noTransactionsFoundtv = (TextView) v.findViewById(R.id.tv_no_transactions);
        // After onDestroyView nulled the field, a recreated view needs a fresh container for its
        // requests.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        cards_spinner = (Spinner) v.findViewById(R.id.spinner);

        // greenrobot's EventBus throws when the same subscriber registers twice, and onCreateView
        // can run again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Null when no token is stored; it is still passed on as the hash.
        identificator = sharedPreferences.getString("token_identificator", null);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key gives -1, meaning no card to preselect.
            currentCardIndex = bundle.getInt("card_index", -1);
        }

        // The card whose list is shown; a new view loads its own.
        proxy = null;
        // Starts the load chain: proxies, then cards, then the transactions of the selected card.
        getUserProxies(identificator, v);

        final RelativeLayout transactions_fragment_filtering_spinner_container = (RelativeLayout) v.findViewById(R.id.transactions_fragment_filtering_spinner_container);
        // Opens the filter screen with the spinner's current position as card_index.
        transactions_fragment_filtering_spinner_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TransactionFilterActivity.class);
                intent.putExtra("card_index", cards_spinner.getSelectedItemPosition());
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels every pending request, so no callback touches the destroyed views afterwards.
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        compositeSubscription = null;
        // A screen that is gone no longer answers the filter and the search.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the request and sends the plain parameters together with their encrypted form. onNext
     * stores the answer's message and list, and onCompleted reacts to the message. onCompleted
     * then rebuilds the list adapter from all_transactions, whatever the message was. onError only
     * hides the progress view and leaves the shown list as it was.
     */
    public void getAllTransactions(final String begin, final String end, final String hash, final String proxy, final View v) {
        UserTransactionsRequest userTransactionsRequest = new UserTransactionsRequest(begin, end, hash, proxy);
        // Set before the request is sent, so selecting the same card again is skipped even while
        // this request is still in flight.
        this.proxy = proxy;
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        String keys = Encryptor.createKeys("begin", "end", "hash", "proxy");
        String values = Encryptor.createValues(userTransactionsRequest.getBegin(), userTransactionsRequest.getEnd(), userTransactionsRequest.getHash(), userTransactionsRequest.getProxy());

        // The result is passed as the extra data argument next to the plain fields.
        String data = Encryptor.encrypt(keys, values);

        // The request runs on a new thread and its callbacks run on the main thread, where the
        // views may be touched.
        final Subscription subscription = apiService.user_transactions(userTransactionsRequest.getBegin(), userTransactionsRequest.getEnd(), userTransactionsRequest.getHash(), userTransactionsRequest.getProxy(), data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserTransactionsResponse>() {
                    // Each request keeps its own answer: the card and list requests of this screen
                    // run side by side, and one's onCompleted must not read another's.
                    String message;
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        // "try_again" re-issues the identical request with no retry limit.
                        switch (message) {
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                // The login switch is posted first, then the stored session is
                                // cleared.
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            case "invalid_begin_date":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.error_invalid_begin_date));
                                break;

                            case "invalid_end_date":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_invalid_end_date));
                                break;

                            // Both codes mean a normal answer, so no popup is shown.
                            case "0":
                            case "success":
                                break;

                            case "try_again":
                                getAllTransactions(begin, end, hash, proxy, v);
                                break;
                        }
                        // A missing list becomes an empty one, so the size check and the adapter
                        // work and the empty message shows.
                        if (all_transactions == null) {
                            all_transactions = new ArrayList<Transaction>();
                        }

                        transaction_list = (ListView) v.findViewById(R.id.transaction_list);
                        adapter = new TransactionsListAdapter(context, all_transactions);

                        // Sets both the "no transactions" text and the static empty flag from the
                        // same size check.
                        if (all_transactions.size() == 0) {
                            noTransactionsFoundtv.setVisibility(View.VISIBLE);
                            empty = 1;
                        } else {
                            empty = 0;
                            noTransactionsFoundtv.setVisibility(View.GONE);
                        }

                        transaction_list.setAdapter(adapter);
                        // If this selects the card just loaded, the spinner listener finds the
                        // same proxy and returns without reloading.
                        selectCarriedCard();
                    }

                    @Override
                    public void onError(Throwable error) {
                        progress.setVisibility(View.GONE);

                        Log.e("getAllTransactions ", String.valueOf(error.getMessage()));

                    }

                    @Override
                    public void onNext(UserTransactionsResponse userTransactionsResponse) {
                        message = userTransactionsResponse.getMessage();
                        all_transactions = userTransactionsResponse.transactions;
                    }
                });
        getSubscription().add(subscription);
    }

    /**
     * A card index carried in from the arguments or a filter event is applied once (when the
     * spinner holds that card) and then reset to -1. Later spinner changes then use the tapped
     * position.
     */
    private void selectCarriedCard() {
        // The index waits until enough cards exist. For example, index 2 with only one card loaded
        // stays pending, and a later card answer calls this again and applies it.
        if (currentCardIndex != -1 && currentCardIndex < cards.size()) {
            cards_spinner.setSelection(currentCardIndex);
            currentCardIndex = -1;
        }
    }

    /**
     * Fetches one card for one proxy. onNext builds the card from the answer plus the proxy data
     * passed in. onCompleted adds the card on success, then re-sorts, refreshes the spinner,
     * applies any pending index and re-runs the selection listener.
     */
    public void getCardDetails(final String hash, final String company, final String proxy, final View v, final String cardType, final int cardOrder) {
        progress.setVisibility(View.VISIBLE);

        CardInformationRequest cardInformationRequest = new CardInformationRequest(hash, proxy);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        String keys = Encryptor.createKeys("hash", "proxy");
        String values = Encryptor.createValues(cardInformationRequest.getHash(), cardInformationRequest.getProxy());

        String data = Encryptor.encrypt(keys, values);
        final Subscription subscription = apiService.card_info(cardInformationRequest.getHash(), cardInformationRequest.getProxy(), data)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CardInformationResponse>() {
                    String message;
                    Card card;
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        switch (message) {
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            case "success":
                                // Retries and reloads ask for the same card again; the check uses
                                // Card.equals so a card is listed once.
                                boolean duplicate = false;
                                for (Card shown : cards) {
                                    if (shown.equals(card)) {
                                        duplicate = true;
                                        break;
                                    }
                                }

                                // A success without info brings no card.
                                if (!duplicate && card != null) {
                                    cards.add(card);
                                }
                                break;

                            case "empty_proxy":
                                ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field), getResources().getString(R.string.error_empty_proxy));
                                break;

                            case "no_proxy_found":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_proxy_not_found));
                                break;

                            case "retry":
                            case "try_again":
                                // Repeats the request with the same arguments; the card built for
                                // this answer is not added.
                                getCardDetails(hash, company, proxy, v, cardType, cardOrder);

                                break;

                        }

                        if (trans_adapter != null) {
                            // Keeps the spinner in Card's sort order whatever order the answers
                            // arrive in.
                            Collections.sort(cards);
                        }
                        trans_adapter.notifyDataSetChanged();
                        selectCarriedCard();
                        // The sort can bring another card under the selection; the list follows it.
                        if (currentCardIndex == -1 && cards_spinner.getSelectedItemPosition() >= 0) {
                            // A Spinner reports a selection only when the position changes, so the
                            // listener is called directly; it returns early if the card at that
                            // position is already shown.
                            cards_spinner.getOnItemSelectedListener().onItemSelected(cards_spinner, cards_spinner.getSelectedView(), cards_spinner.getSelectedItemPosition(), 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Refreshes the spinner with the cards gathered so far, without this one.
                        if (trans_adapter != null) {
                            trans_adapter.notifyDataSetChanged();
                        }
                        progress.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(CardInformationResponse cardInformationResponse) {
                        message = cardInformationResponse.getMessage();
                        // Without info no card is built for this request.
                        if (cardInformationResponse.info != null) {
                            // Status, expiry and last update come from the answer; company, proxy,
                            // type and order come from the proxy this request was made for.
                            card = new Card(cardInformationResponse.info.ProductInfo.Details, company, proxy, cardInformationResponse.info.CardStatus, cardType, cardOrder, cardInformationResponse.expiry, cardInformationResponse.lastUpdated);

                            // A card without a known currency is fetched again
                            if (card.card_details.get(0).currency == null || card.card_details.get(0).currency.equals("null")) {
                                // Rewriting the message sends onCompleted down the retry branch
                                // instead of adding the card.
                                message = "retry";
                            }
                        }
                    }
                });
        getSubscription().add(subscription);

    }

    public void getUserProxies(String hash, final View v) {
        progress.setVisibility(View.VISIBLE);
        // The request language is the persisted locale, or "ro" when none is stored.
        String language = LocaleHelper.getPersistedData(context, "ro");

        UserProxiesRequest userProxiesRequest = new UserProxiesRequest(hash, language);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        String keys = Encryptor.createKeys("hash", "lang");
        String values = Encryptor.createValues(userProxiesRequest.getHash(), userProxiesRequest.getLang());

        String data = Encryptor.encrypt(keys, values);

        // Runs on the io scheduler, with results handed back on the main thread like the other
        // requests.
        final Subscription subscription = apiService.user_proxies(userProxiesRequest.getHash(), userProxiesRequest.getLang(), data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserProxiesResponse>() {
            String message;
            @Override
            public void onCompleted() {
                progress.setVisibility(View.GONE);
                switch (message) {
                    case "success":
                        // Cleared so a reload rebuilds the cards from scratch instead of adding to
                        // the old ones.
                        cards.clear();
                        Collections.sort(user_proxies);
                        // All card requests start at once, so their answers can arrive in any
                        // order.
                        for (Proxy proxy : user_proxies) {
                            getCardDetails(identificator, proxy.company, proxy.proxy_number, v, proxy.cardType, proxy.cardOrder);
                        }
                        // The adapter wraps the cards list itself, so cards added later appear
                        // after notifyDataSetChanged.
                        trans_adapter = new TransactionsSpinnerAdapter(context, cards);
                        cards_spinner.setAdapter(trans_adapter);
                        cards_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                String proxy;
                                // While a pending index is set, it wins over the reported
                                // position. This keeps a filtered card selected when setSelection
                                // fires this listener again. The pending index counts the sorted
                                // proxies, as the dashboard and the filter do; a tapped position
                                // names the spinner's own card, which can sit elsewhere while a
                                // card is missing or cards arrived out of order.
                                if (currentCardIndex != -1) {
                                    // Taking the proxy from user_proxies lets a pending index name
                                    // a card before the spinner holds it at that position.
                                    proxy = user_proxies.get(currentCardIndex).proxy_number;
                                } else {
                                    proxy = cards.get(pos).proxy;
                                }
                                // The card whose list is shown (the code selects it after a load)
                                // keeps that list and its period, a filter's too.
                                if (proxy.equals(TransactionsFragment.this.proxy)) {
                                    return;
                                }

                                // The period shown above the list, also set by the filter event.
                                TextView period = (TextView) v.findViewById(R.id.period);

                                // Default period: the last 30 days
                                Calendar calendar = Calendar.getInstance();
                                Date currentDate = new Date();
                                calendar.setTime(currentDate);
                                String end = android.text.format.DateFormat.format("yyyy-MM-dd", currentDate).toString();
                                // End is today and begin is 30 calendar days earlier, both
                                // formatted as yyyy-MM-dd for the request and the label.
                                calendar.add(Calendar.DATE, -30);
                                Date beginDate = calendar.getTime();
                                String begin = android.text.format.DateFormat.format("yyyy-MM-dd", beginDate).toString();
                                period.setText(begin + " - " + end);
                                getAllTransactions(begin.trim(), end, identificator, proxy, v);
                                // Announces the period and card as "begin_end proxy"; the filter
                                // event posts the same format.
                                EventBus.getDefault().post(new PDFEvent(begin + "_" + end + " " + proxy));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        break;

                }

            }

            @Override
            public void onError(Throwable e) {
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onNext(UserProxiesResponse userProxiesResponse) {
                message = userProxiesResponse.getMessage();
                user_proxies = userProxiesResponse.proxies;
                // Logs the received proxies at error level.
                Log.e("getUserProxies->onNext:", user_proxies.toString());

            }

        });
        getSubscription().add(subscription);
    }

    /**
     * Applies a filter chosen elsewhere: shows its period, re-reads the token and loads that
     * card's transactions for that period.
     */
    public void onEvent(FilterTransactionListEvent filterTransactionListEvent) {
        TextView period = (TextView) v.findViewById(R.id.period);

        period.setText(filterTransactionListEvent.begin + " - " + filterTransactionListEvent.end);

        identificator = sharedPreferences.getString("token_identificator", null);
        // Made pending so that, once the list arrives, selectCarriedCard moves the spinner to this
        // card. The listener then resolves the same proxy and keeps the filtered list.
        currentCardIndex = filterTransactionListEvent.cardIndex;
        getAllTransactions(filterTransactionListEvent.begin, filterTransactionListEvent.end, identificator, filterTransactionListEvent.proxy, v);
        // Same PDFEvent format as a spinner selection, so the announced period follows the filter.
        EventBus.getDefault().post(new PDFEvent(filterTransactionListEvent.begin + "_" + filterTransactionListEvent.end + " " + filterTransactionListEvent.proxy));
    }

    /**
     * A null message resets the top bar's search icons. "back" in any letter case restores the
     * full list. Any other text keeps transactions whose merchant name or localized type contains
     * it, ignoring case.
     */
    public void onEvent(SearchTransactionsListEvent event) {
        String message = event.message;
        ArrayList<Transaction> results = new ArrayList<Transaction>();

        if (message != null) {
            // Before the first list has arrived there is nothing to search.
            if (adapter == null || all_transactions == null) {
                return;
            }
            message = message.toLowerCase();
            if (!message.equals("back")) {

                for (Transaction transaction : all_transactions) {
                    if (transaction.merchant_name.toLowerCase().contains(message) || transaction.getTransactionType(context).toLowerCase().contains(message)) {
                        results.add(transaction);
                    }
                }
                // Only the adapter's contents change; all_transactions keeps the full list for a
                // later "back".
                adapter.update(results);
            } else {
                adapter.update(all_transactions);
            }
        } else {
            // Hides the close icon and shows the search icon through static views of the top bar
            // fragment.
            TransactionsTopBarFragment.close.setVisibility(View.GONE);
            TransactionsTopBarFragment.search.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }

        TextView text_filtrare = (TextView) v.findViewById(R.id.text_filtrare);
        text_filtrare.setText(getResources().getString(R.string.transactions_filter));

    }

    /**
     * Lazily creates the container, so requests made after onDestroyView still have one to join.
     */
    public CompositeSubscription getSubscription() {
        if (this.compositeSubscription == null) {
            this.compositeSubscription = new CompositeSubscription();
        }
        return this.compositeSubscription;
    }
}
