/*
 * Runs the main card screen. onCreateView binds the views, shows the balance and last transaction
 * cached in SharedPreferences from the previous load, and wires the card spinner. refreshTexts
 * starts the requests for proxies, the expiring-sum flag and promotions. Proxies become cards one
 * request at a time through getCardDetails; when that chain ends the spinner gets a new adapter,
 * and each selection fills the balance, status, expiry and last-transaction views. Most requests
 * are RxJava calls whose onNext stores the answer in a field and whose onCompleted switches on the
 * message code, while the fragment also answers the PIN, rating and promotion dialog callbacks.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.FacebookSdk;
import com.brisavik.sodexocard.Activities.AccountAdministrationActivity;
import com.brisavik.sodexocard.Activities.ChatActivity;
import com.brisavik.sodexocard.Adapters.DashboardSpinnerAdapter;
import com.brisavik.sodexocard.Adapters.PromotionsAdapter;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.NewMessagesEvent;
import com.brisavik.sodexocard.Helpers.AllCardsClass;
import com.brisavik.sodexocard.Helpers.BackgroundHelper.BackgroundHelper;
import com.brisavik.sodexocard.Helpers.BackgroundHelper.BackgroundsReceived;
import com.brisavik.sodexocard.Helpers.ComplexPreferences;
import com.brisavik.sodexocard.Helpers.DateHelper;
import com.brisavik.sodexocard.Helpers.Dialogs;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.PushManager;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Expiry;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.Proxy;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.Transaction;
import com.brisavik.sodexocard.Models.UserCardDetails;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CardActionRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.CardInformationRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserExpireRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserMessagesRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserProxiesRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserTransactionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardActionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardInformationResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetBackgroundsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PinResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserExpireResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserMessagesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserProxiesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserTransactionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;
import com.brisavik.sodexocard.requests.PromotionLikeRequest;
import com.brisavik.sodexocard.requests.RatingRequest;
import com.brisavik.sodexocard.widget.BrisavikWidgetProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment for displaying information about the card (cash amount, last transaction)
 */

/**
 * Fragmentul pentru interfata cu utilizatorul, include afisarea sumei si ultima tranzactie
 */
public class DashboardFragment extends BaseFragment implements Dialogs.DialogsListener, Dialogs.RatingDialogsListener, Dialogs.PromotionDialogsListener, PromotionsAdapter.PromotionDetailsListener {
    /**
     * Used as the log tag when the PIN-change answer is logged in onSendRequest.
     */
    public static final String TAG = DashboardFragment.class.getSimpleName();
    Spinner dash_spinner;
    DashboardSpinnerAdapter dash_spinner_adapter;
    /**
     * Collects the subscriptions of the screen's requests. It is created in onCreateView before
     * the first request adds to it, and cancelled and set to null in onDestroyView.
     */
    CompositeSubscription compositeSubscription;
    RecyclerView recyclerView;
    /**
     * Root view inflated in onCreateView. refreshTexts looks up its static labels here and passes
     * it on to the request methods, and getPromotions finds the promotions title in it.
     */
    View v;
    Context context;
    Button btnStatus;
    TextView tvStatus, typeTv, shopTv, amountTv, dateTv, sold, tvExpire, tvExpireShowMore, tvExpireLastUpdate;
    /**
     * identificator is the stored token_identificator and is sent as the hash of every request
     * made from this screen.
     */
    String identificator, user_first_name, user_last_name;
    /**
     * unread_msg_num carries the unread count from onNext to onCompleted in hasUnreadMessages.
     * proxyCounter is the index into proxies of the card whose details getCardDetails is currently
     * fetching.
     */
    int unread_msg_num, proxyCounter = 0;
    /**
     * First entry of the latest transactions answer, or null when that answer had no entries;
     * onCompleted of getLastTransaction draws it.
     */
    Transaction last_transaction;
    /**
     * Fields that pass values from onNext to onCompleted. amount and currency hold the selected
     * card's balance, info the expiring-sum flag text, new_status the status read back after a
     * block or unblock, and userMessage the server text shown for PIN-change errors.
     */
    String amount, currency, info, new_status, userMessage;
    /**
     * The shared_preferences file holds the token, the cached dashboard texts (prefs_card_amount
     * and the prefs_transaction_* keys), the chat proxy, the phone number and the unread count.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    ProgressBar progressSold, progressTransaction;
    /**
     * Proxies from the last getUserProxies answer; getCardDetails walks them in list order using
     * proxyCounter.
     */
    ArrayList<Proxy> proxies;
    /**
     * Cards built so far, one for each proxy whose details came back with success. The list is
     * cleared at the start of each proxies answer and sorted before it reaches the spinner.
     */
    ArrayList<Card> cards = new ArrayList<>();
    /**
     * Card built from the latest card details answer; onCompleted then adds it to cards. Because
     * this single field holds each answer, the detail requests run one after another rather than
     * side by side.
     */
    Card card;
    /**
     * Promotions from the last promotions answer; an empty list or null hides the promotions
     * block.
     */
    ArrayList<Promotion> promotions;
    RelativeLayout rlInactiveCard, rlCardInfo, rlContainer;
    ScrollView scrollView;
    LinearLayout expireWrapper;
    /**
     * Set by checkForExpiringSum. When true, meal cards show their balance as the expiring sum
     * instead of the expiry list. It is read only when a card is selected, so an answer that
     * arrives later takes effect on the next selection.
     */
    boolean showExpDate = false;
    /**
     * Stores the selected card and the full card list as objects for other screens to read.
     */
    ComplexPreferences complexPreferences;

    /**
     * Index of the card selected in the spinner
     */
    private int currentIndex;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public DashboardFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling the pending requests keeps their callbacks from touching the views of the
        // destroyed layout.
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
        compositeSubscription = null;

        // Unregistering stops BackgroundsReceived events from reaching a fragment whose view is
        // gone; the check pairs it with the conditional register in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Binds the views and fills them from cache before any answer arrives. compositeSubscription
     * must exist before hasUnreadMessages runs, since that is the first call here that adds to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        compositeSubscription = new CompositeSubscription();

        v = inflater.inflate(R.layout.dashboard_fragment, container, false);

        // Logs a content view event to Crashlytics Answers, naming this fragment's class.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + DashboardFragment.class.getSimpleName()));

        context = getContext();

        // Opened through the application context held by the Facebook SDK, under the file name
        // SharedPreferences, which is a different file from the shared_preferences file read
        // below.
        complexPreferences = ComplexPreferences.getComplexPreferences(FacebookSdk.getApplicationContext(), "SharedPreferences", Context.MODE_PRIVATE);

        // Asks the home-screen widgets to redraw each time this view is created.
        updateWidgets(context);

        // Passes the stored UID and the user's notification preference on to PushManager.
        PushManager.saveUID(SharedPreferencesHelper.getUID(getActivity()));
        PushManager.subscribeNewsletterTag(SharedPreferencesHelper.getShowNotifs(getActivity()));

        recyclerView = (RecyclerView) v.findViewById(R.id.view_pager_promo);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        TextView allTrans = (TextView) v.findViewById(R.id.all_trans);
        // currentIndex is sent with the event so the transactions screen can open on the card
        // chosen in the spinner.
        allTrans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangeFragmentEvent("transactions", currentIndex));
            }
        });

        btnStatus = (Button) v.findViewById(R.id.btn_status);
        tvStatus = (TextView) v.findViewById(R.id.text_status);
        typeTv = (TextView) v.findViewById(R.id.trans_type);
        shopTv = (TextView) v.findViewById(R.id.trans_shop);


        amountTv = (TextView) v.findViewById(R.id.trans_sum);
        dateTv = (TextView) v.findViewById(R.id.trans_date);
        sold = (TextView) v.findViewById(R.id.text_sold);
        progressSold = (ProgressBar) v.findViewById(R.id.progressBarSold);
        progressTransaction = (ProgressBar) v.findViewById(R.id.progressBarTransaction);
        rlInactiveCard = (RelativeLayout) v.findViewById(R.id.rl_status_inactive);
        rlCardInfo = (RelativeLayout) v.findViewById(R.id.card_info_wrapper);
        // The editor is kept in a field and reused by every callback that caches a text; each put
        // is followed by apply, which writes in the background.
        sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();

        identificator = sharedPreferences.getString("token_identificator", null);
        // The texts from the last successful load are shown at once, so the screen is not blank
        // while requests run. On a first launch the empty-string defaults leave the fields empty.
        sold.setText(sharedPreferences.getString("prefs_card_amount", ""));

        typeTv.setText(sharedPreferences.getString("prefs_transaction_type", ""));
        shopTv.setText(sharedPreferences.getString("prefs_transaction_store", ""));
        amountTv.setText(sharedPreferences.getString("prefs_transaction_amount", ""));
        dateTv.setText(sharedPreferences.getString("prefs_transaction_date", ""));

        // With no token, the tutorial and its top bar replace this screen and the swap is added to
        // the back stack; the rest of onCreateView still runs.
        if (identificator == null) {
            TutorialFragment tutorialFragment = new TutorialFragment();
            TutorialTopBarFragment topBarFragment = new TutorialTopBarFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, tutorialFragment)
                    .replace(R.id.top_bar_fragment_container, topBarFragment)
                    .addToBackStack(null)
                    .commit();
        }

        // Reads the unread message count; the answer is only cached and announced, not drawn here.
        hasUnreadMessages(identificator);

        dash_spinner = (Spinner) v.findViewById(R.id.spinner);
        tvExpire = (TextView) v.findViewById(R.id.text_expira);
        tvExpireShowMore = (TextView) v.findViewById(R.id.text_show_more);
        tvExpireLastUpdate = (TextView) v.findViewById(R.id.text_last_update);
        expireWrapper = (LinearLayout) v.findViewById(R.id.expiry_wrapper);
        rlContainer = (RelativeLayout) v.findViewById(R.id.container1);
        // The chat URL is built from the proxy stored under the proxy key, not from the card
        // chosen in the spinner.
        Button chat_btn = (Button) v.findViewById(R.id.chat_button);
        chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open chat
                String proxy = sharedPreferences.getString("proxy", "");
                String url = getString(R.string.chat_url, proxy);
                Intent i = new Intent(getActivity(), ChatActivity.class);
                i.putExtra("url_key", url);
                startActivity(i);

            }
        });

        // Each selection makes the chosen card the current one. It is stored together with the
        // whole list for other screens, its last 90 days of transactions are requested, and its
        // balance, expiry and status are drawn.
        dash_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;

                //details
                if (cards.size() > 0) {
                    final Card current_card = cards.get(position);
                    // Saved under current_card and all_cards so screens opened from here can read
                    // the selection without a new request.
                    complexPreferences.putObject("current_card", current_card);
                    AllCardsClass allCardsClass = new AllCardsClass(cards);
                    complexPreferences.putObject("all_cards", allCardsClass);
                    // The window runs from 90 days before today up to today, both formatted
                    // yyyy-MM-dd. Calendar.add rolls over months and years, so a selection early
                    // in a year gets a begin date in the previous year.
                    Date aDate = new Date();
                    CharSequence end_date = DateFormat.format("yyyy-MM-dd", aDate.getTime());

                    Calendar prev = Calendar.getInstance();

                    prev.setTime(aDate);
                    prev.add(Calendar.DATE, -90);
                    CharSequence begin_date = DateFormat.format("yyyy-MM-dd", prev.getTime());

                    getLastTransaction(begin_date.toString(), end_date.toString(), identificator, current_card.proxy, v);

                    // Draws the expiry block for this card using the showExpDate value known at
                    // this moment.
                    handleExpirationView(current_card);

                    // card_details is read at positions 0 and 1: the balance is accountSum of the
                    // first entry with the second, and the currency comes from the second. Each
                    // card therefore needs at least two detail entries.
                    amount = current_card.card_details.get(0).accountSum(getActivity(), current_card.card_details.get(1));
                    currency = current_card.card_details.get(1).currency;
                    sold.setText(amount + " " + currency);
                    // The joined balance text is cached so onCreateView can show it on the next
                    // launch before any answer arrives.
                    sharedPreferencesEditor.putString("prefs_card_amount", amount + " " + currency).apply();

                    // Only the exact strings Active and Inactive are matched; any other status is
                    // drawn as blocked.
                    if (current_card.status.equals("Active")) {
                        setActiveStatus();
                    } else {
                        if (current_card.status.equals("Inactive")) {
                            setInactiveStatus();
                        } else {
                            setBlockedStatus();
                        }
                    }

                    // The button's selected state mirrors the drawn status (false when active,
                    // true when blocked), so a tap sends blocare for an active card and deblocare
                    // for a blocked one. The listener is replaced on each selection so it captures
                    // the current card's proxy.
                    btnStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Analytics is initialised on each tap before the block or unblock
                            // event is sent.
                            Analytics.initalize(getContext());
                            if (!btnStatus.isSelected()) {
                                Analytics.sendEvent(Analytics.CATEGORY_BLOCHEAZA_CARD, Analytics.ACTION_BLOCHEAZA, Analytics.SCREEN_CONTUL_MEU);
                                setCardStatus("blocare", identificator, current_card.proxy, v);
                            } else {
                                Analytics.sendEvent(Analytics.CATEGORY_BLOCHEAZA_CARD, Analytics.ACTION_DEBLOCHEAZA, Analytics.SCREEN_CONTUL_MEU);
                                setCardStatus("deblocare", identificator, current_card.proxy, v);
                            }
                        }
                    });

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner goes back to the first card's position in the
                // adapter.
                if (cards != null && cards.size() > 0) {
                    dash_spinner.setSelection(dash_spinner_adapter.getPosition(cards.get(0)));
                }
            }
        });

        // Registration comes before BackgroundHelper is started so that the BackgroundsReceived
        // answer finds this fragment as a subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        new BackgroundHelper().getBackground();

        return v;
    }

    /**
     * isExpanded and expiryStrings belong to the expiry toggle set up in handleExpirationView and
     * are reset for each card it draws.
     */
    boolean isExpanded = false;
    ArrayList<String> expiryStrings = new ArrayList<>();

    /**
     * Setati daca TextView-ul de expirare si tinta sa fie cea default sau sa fie una cu mai multe valori
     *
     * @param currentCard card-ul selectat
     */

    /***
     * Set the desired TextView for expiration: default or with several values
     * @param currentCard the selected card
     */
    private void handleExpirationView(final Card currentCard) {
        // Resetting isExpanded makes every newly selected card start in the collapsed, single-line
        // state.
        isExpanded = false;

        // First case: the expiring-sum flag is on and the card type reads card de masa or meal
        // card, ignoring case. The wrapper then shows one fixed line with the balance and the
        // current year, without the hint, last-update line or tap toggle.
        if (showExpDate && (currentCard.cardType.equalsIgnoreCase("card de masa") || currentCard.cardType.equalsIgnoreCase("meal card"))) {
            tvExpireShowMore.setVisibility(View.GONE);
            tvExpireLastUpdate.setVisibility(View.GONE);
            expireWrapper.setClickable(false);
            expireWrapper.setFocusable(false);
            expireWrapper.setOnClickListener(null);
            expireWrapper.setVisibility(View.VISIBLE);
            tvExpire.setVisibility(View.VISIBLE);
            // A RON balance is labelled LEI and any other currency keeps its own code. For
            // example, if accountSum returns 150.00 for a RON card, the line reads
            // dashboard_sold1, then 150.00 LEI, then dashboard_sold2 followed by the four-digit
            // year.
            if (currentCard.card_details.get(0).currency.toUpperCase().equals("RON")) {
                CharSequence sdf = DateFormat.format("yyyy", new Date());
                String year = sdf.toString();
                tvExpire.setText(getResources().getString(R.string.dashboard_sold1) + " " + currentCard.card_details.get(0).accountSum(getActivity(), currentCard.card_details.get(1)) + " LEI  " + getResources().getString(R.string.dashboard_sold2) + year);
            } else {
                CharSequence sdf = DateFormat.format("yyyy", new Date());
                String year = sdf.toString();
                tvExpire.setText(getResources().getString(R.string.dashboard_sold1) + " " + currentCard.card_details.get(0).accountSum(getActivity(), currentCard.card_details.get(1)) + " " + currentCard.card_details.get(0).currency + " " + getResources().getString(R.string.dashboard_sold2) + year);
            }
        } else if (currentCard.expiry != null && !currentCard.expiry.isEmpty()) {
            expireWrapper.setVisibility(View.VISIBLE);
            tvExpire.setVisibility(View.VISIBLE);
            tvExpire.setText(getResources().getString(R.string.dashboard_expiry, currentCard.expiry.get(0).amount, currentCard.expiry.get(0).expireDate));
            tvExpireLastUpdate.setVisibility(View.VISIBLE);
            tvExpireLastUpdate.setText(getResources().getString(R.string.dashboard_expiry_date, currentCard.lastUpdate));

            // With more than one entry the wrapper becomes a toggle, and the full list of lines is
            // built ahead of time for it.
            if (currentCard.expiry.size() > 1) {
                tvExpireShowMore.setVisibility(View.VISIBLE);
                expireWrapper.setClickable(true);
                expireWrapper.setFocusable(true);
                // Clearing first keeps the previous card's entries out of the list.
                expiryStrings.clear();

                for (Expiry expiry : currentCard.expiry) {
                    expiryStrings.add(getResources().getString(R.string.dashboard_expiry, expiry.amount, expiry.expireDate));
                }

                // For example, with three entries a tap shows all three, one per line, and hides
                // the show-more hint; the next tap goes back to the first entry alone and shows
                // the hint again.
                expireWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence text;
                        if (!isExpanded) {
                            isExpanded = true;
                            tvExpireShowMore.setVisibility(View.GONE);
                            text = TextUtils.join("\n", expiryStrings);
                        } else {
                            text = getResources().getString(R.string.dashboard_expiry, currentCard.expiry.get(0).amount, currentCard.expiry.get(0).expireDate);
                            isExpanded = false;
                            tvExpireShowMore.setVisibility(View.VISIBLE);
                        }
                        tvExpire.setText(text);
                    }
                });
            } else {
                // A single entry needs no toggle. The listener is removed so a toggle left over
                // from the previous card cannot replace the text.
                tvExpireShowMore.setVisibility(View.GONE);
                expireWrapper.setClickable(false);
                expireWrapper.setFocusable(false);
                expireWrapper.setOnClickListener(null);
            }
        } else {
            // No flag and no expiry entries: the whole block is hidden and made unclickable.
            expireWrapper.setVisibility(View.GONE);
            expireWrapper.setClickable(false);
            expireWrapper.setFocusable(false);
            expireWrapper.setOnClickListener(null);
        }
    }

    /**
     * Schimbarea status-ului si a clickului pe buton
     */
    /**
     * Set the status and button click
     */
    private void setActiveStatus() {
        // selected false tells the status button's listener that the next tap should block the
        // card.
        btnStatus.setVisibility(View.VISIBLE);
        btnStatus.setSelected(false);
        btnStatus.setText(getResources().getString(R.string.dashboard_btn_status_lock));
        rlInactiveCard.setVisibility(View.GONE);
        tvStatus.setText(getResources().getString(R.string.dashboard_card_status_active));
        tvStatus.setTextColor(getResources().getColor(R.color.active_color));
    }

    /**
     * selected true tells the status button's listener that the next tap should unblock the card.
     */
    private void setBlockedStatus() {
        btnStatus.setVisibility(View.VISIBLE);
        btnStatus.setSelected(true);
        btnStatus.setText(getResources().getString(R.string.dashboard_btn_status_unlock));
        rlInactiveCard.setVisibility(View.GONE);
        tvStatus.setText(getResources().getString(R.string.dashboard_card_status_locked));
        tvStatus.setTextColor(getResources().getColor(R.color.inactive_color));
    }

    /**
     * The status button is hidden, so an inactive card cannot be blocked or unblocked from here;
     * the inactive notice layout is shown instead.
     */
    private void setInactiveStatus() {
        rlInactiveCard.setVisibility(View.VISIBLE);
        btnStatus.setVisibility(View.GONE);
        tvStatus.setText(getResources().getString(R.string.dashboard_card_status_inactive));
        tvStatus.setTextColor(getResources().getColor(R.color.inactive_color));
    }

    /**
     * Actualizarea status-ului card-ului pe server
     *
     * @param action   blocare sau deblocare
     * @param hash     identificatorul utilizatorului
     * @param proxy    numarul proxy al card-ului
     * @param orientat vizualizarea care a declansat actiunea
     */
    /**
     * Send the block or unblock action for the card, then refresh its status
     * @param action button click action
     * @param hash user identificator
     * @param proxy card proxy number
     * @param orientat the view that triggered the action
     */
    public void setCardStatus(String action, String hash, String proxy, final View orientat) {
        // action is the text chosen by the status button, blocare or deblocare, and is sent to the
        // server as it stands.
        CardActionRequest cardActionRequest = new CardActionRequest(action, hash, proxy);
        ApiService user_service = ServiceGenerator.getServiceGenerator().getApiService();
        // Keys are listed in alphabetical order and each value sits at the same position as its
        // key. The resulting string is sent as the last argument, next to the same fields in plain
        // form.
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "action",
                "hash",
                "lang",
                "proxy"),
                Encryptor.createValues(
                        cardActionRequest.getAction(),
                        cardActionRequest.getHash(),
                        LocaleHelper.getLanguage(context),
                        cardActionRequest.getProxy()
                ));
        // The call runs on a new thread and its callbacks on the main thread, where the views may
        // be changed.
        compositeSubscription.add(user_service.card_action(cardActionRequest.getAction(),
                cardActionRequest.getHash(),
                LocaleHelper.getLanguage(context),
                cardActionRequest.getProxy(),
                encryptData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CardActionResponse>() {
                    // Each request keeps its own answer: the requests of this screen run side by
                    // side, and one's onCompleted must not read another's message.
                    String message;
                    @Override
                    public void onCompleted() {

                        switch (message) {
                            // hash_not_found and empty_hash both send the user to the login screen
                            // and clear the stored login through SharedPreferencesHelper.logout.
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_proxy":
                                ServerResponses.showPopUp(context, context
                                        .getResources().getString(R.string.error_required_field), context
                                        .getResources().getString(R.string.error_empty_proxy));
                                break;
                            // wrong_action is ignored, so the drawn status stays as it was.
                            case "wrong_action":
                                break;
                            case "wrong_proxy":
                                ServerResponses.showPopUp(context, "", context
                                        .getResources().getString(R.string.error_wrong_proxy));
                                break;
                            // A successful action is followed by a fresh card_info read, so the
                            // drawn status comes from the server rather than from the action that
                            // was sent.
                            case "success":
                                getCardStatus(identificator, proxy, orientat);
                                break;
                        }
                    }

                    // A failed call leaves the status text and button as they were.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CardActionResponse cardActionResponse) {
                        message = cardActionResponse.getMessage();
                    }
                }));
    }

    /**
     * Actualizarea status-ului card-ului
     *
     * @param hash      identificatorul utilizatorului
     * @param proxy     numarul proxy al card-ului
     * @param orientare vizualizarea care a declansat actiunea
     */

    /**
     * Update the card status
     *
     * @param hash       user identificator
     * @param proxy      card proxy number
     * @param orientation the view that triggered the action
     */
    public void getCardStatus(final String hash, final String proxy, final View orientation) {
        // Reads the card's status again after a block or unblock; the answer's status goes through
        // new_status to onCompleted.
        CardInformationRequest cardInformationRequest = new CardInformationRequest(hash, proxy);
        ApiService user_service = ServiceGenerator.getServiceGenerator().getApiService();
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "hash",
                "proxy"),
                Encryptor.createValues(
                        cardInformationRequest.getHash(),
                        cardInformationRequest.getProxy()
                ));
        compositeSubscription.add(user_service.card_info(cardInformationRequest.getHash(),
                cardInformationRequest.getProxy(),
                encryptData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CardInformationResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {

                        switch (message) {
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_proxy":
                                ServerResponses.showPopUp(context, context
                                        .getResources().getString(R.string.error_required_field), context
                                        .getResources().getString(R.string.error_empty_proxy));
                                break;
                            case "no_proxy_found":
                                ServerResponses.showPopUp(context, "", context
                                        .getResources().getString(R.string.error_proxy_not_found));

                                break;
                            // Every card with the same proxy gets the new status, so selecting
                            // that card again in the spinner draws the updated status too. A null
                            // status changes nothing.
                            case "success":
                                if (new_status != null) {
                                    for (Card card : cards) {
                                        if (card.proxy.equals(proxy))
                                            card.status = new_status;
                                    }
                                    // Same mapping as on selection: Active, Inactive, and anything
                                    // else drawn as blocked.
                                    if (new_status.equals("Active")) {
                                        setActiveStatus();
                                    } else {
                                        if (new_status.equals("Inactive")) {
                                            setInactiveStatus();
                                        } else {
                                            setBlockedStatus();
                                        }
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CardInformationResponse cardInformationResponse) {
                        message = cardInformationResponse.getMessage();
                        // Only the card status is taken from this answer; balance and expiry stay
                        // as they were loaded.
                        new_status = cardInformationResponse.info.CardStatus;
                    }
                }));
    }

    /**
     * Recuperarea ultimei tranzactii
     *
     * @param ending    incepand cu data de azi
     * @param beginning cu 90 de zile inainte de data curenta
     * @param hash      identificatorul utilizatorului
     * @param proxy     numarul proxy al card-ului
     * @param orientare vizualizarea fragmentului
     */

    /**
     * Get the last transaction
     *
     * @param ending     today's date
     * @param beginning  90 days before today's date
     * @param hash       user identificator
     * @param proxy      card proxy number
     * @param orientation the fragment's view
     */
    public void getLastTransaction(final String beginning, final String ending, final String hash, String proxy, final View orientation) {

        // The transactions between beginning and ending are requested for one card, but only the
        // first entry of the answer is drawn.
        UserTransactionsRequest userTransactionsRequest = new UserTransactionsRequest(beginning, ending, hash, proxy);
        ApiService userService = ServiceGenerator.getServiceGenerator().getApiService();
        // The spinner over the last-transaction block stays up until onCompleted hides it; after
        // an error it stays visible.
        progressTransaction.setVisibility(View.VISIBLE);

        // Keys are again in alphabetical order, with values in matching positions.
        String keys = Encryptor.createKeys(
                "begin",
                "end",
                "hash",
                "proxy");

        String encryptData = Encryptor.encrypt(keys,
                Encryptor.createValues(
                        userTransactionsRequest.getBegin(),
                        userTransactionsRequest.getEnd(),
                        userTransactionsRequest.getHash(),
                        userTransactionsRequest.getProxy()
                ));

        compositeSubscription.add(userService.user_transactions(userTransactionsRequest.getBegin(),
                userTransactionsRequest.getEnd(),
                userTransactionsRequest.getHash(),
                userTransactionsRequest.getProxy(),
                encryptData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserTransactionsResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {
                        progressTransaction.setVisibility(View.GONE);


                        switch (message) {
                            case "hash_not_found":
                                // Unlike the other handlers, this one posts the literal login and
                                // has no empty_hash case.
                                EventBus.getDefault().post(new ChangeFragmentEvent("login"));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "invalid_begin_date":
                                ServerResponses.showPopUp(context, "", context
                                        .getResources().getString(R.string.error_invalid_begin_date));
                                break;
                            case "invalid_end_date":

                                ServerResponses.showPopUp(context, "", context
                                        .getResources().getString(R.string.error_invalid_end_date));
                                break;
                            // A 0 message shows a short toast with the fixed text zero.
                            case "0":
                                Toast.makeText(context, "zero", Toast.LENGTH_SHORT).show();
                                break;
                            case "success":

                                // The answer can arrive after the fragment is detached; returning
                                // here keeps getResources and getActivity from being called on it
                                // then.
                                if (!isAdded()) return;

                                if (last_transaction != null) {
                                    typeTv.setText(last_transaction.getTransactionType(context));
                                    shopTv.setText(last_transaction.merchant_name);
                                    sharedPreferencesEditor.putString("prefs_transaction_type", last_transaction.getTransactionType(context)).apply();
                                    sharedPreferencesEditor.putString("prefs_transaction_store", last_transaction.merchant_name).apply();

                                    // Purchase, Corporate NOPF Refund and Reversed are drawn as
                                    // outflows: black text with a minus sign. Every other
                                    // description, including null, is drawn as an inflow in lime
                                    // with a plus sign.
                                    if (last_transaction.description != null && (last_transaction.description.equals("Purchase") ||
                                            last_transaction.description.equals("Corporate NOPF Refund") || last_transaction.description.equals("Reversed"))) {
                                        amountTv.setTextColor(getResources().getColor(R.color.black));
                                        // A missing billing currency falls back to LEI, as on the
                                        // plus path.
                                        if (last_transaction.billing_currency == null || last_transaction.billing_currency.toUpperCase().equals("RON")) {
                                            // For example, a Purchase in RON whose
                                            // getTransactionAmount returns 25.00 is shown as
                                            // -25.00 LEI, and the same string is cached under
                                            // prefs_transaction_amount.
                                            amountTv.setText("-" + last_transaction.getTransactionAmount(getActivity()) + " LEI");
                                            sharedPreferencesEditor.putString("prefs_transaction_amount", "-" + last_transaction.getTransactionAmount(getActivity()) + " LEI").apply();
                                        } else {
                                            amountTv.setText("-" + last_transaction.getTransactionAmount(getActivity()) + " " + last_transaction.billing_currency);
                                            sharedPreferencesEditor.putString("prefs_transaction_amount", "-" + last_transaction.getTransactionAmount(getActivity()) + " " + last_transaction.billing_currency).apply();
                                        }

                                    } else {
                                        // The inflow path picks the currency label the same way:
                                        // RON or null becomes LEI and any other code is kept.
                                        amountTv.setTextColor(getResources().getColor(R.color.lime));
                                        if (last_transaction.billing_currency != null) {
                                            if (last_transaction.billing_currency.toUpperCase().equals("RON")) {
                                                amountTv.setText("+" + last_transaction.getTransactionAmount(getActivity()) + " LEI");
                                                sharedPreferencesEditor.putString("prefs_transaction_amount", "+" + last_transaction.getTransactionAmount(getActivity()) + " LEI").apply();
                                            } else {
                                                amountTv.setText("+" + last_transaction.getTransactionAmount(getActivity()) + " " + last_transaction.billing_currency);
                                                sharedPreferencesEditor.putString("prefs_transaction_amount", "+" + last_transaction.getTransactionAmount(getActivity()) + " " + last_transaction.billing_currency).apply();
                                            }
                                        } else {
                                            amountTv.setText("+" + last_transaction.getTransactionAmount(getActivity()) + " LEI");
                                            sharedPreferencesEditor.putString("prefs_transaction_amount", "+" + last_transaction.getTransactionAmount(getActivity()) + " LEI").apply();
                                        }
                                    }

                                    // split on a space keeps the part before the first space,
                                    // dropping the time of day; a value without a space is kept
                                    // whole. A null date leaves the previous date text on screen.
                                    if (last_transaction.transaction_date != null) {
                                        dateTv.setText(last_transaction.transaction_date.split(" ")[0]);
                                        sharedPreferencesEditor.putString("prefs_transaction_date", last_transaction.transaction_date.split(" ")[0]).apply();
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the fields keep what they showed before.
                        Log.d("eror", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(UserTransactionsResponse userTransactionsResponse) {
                        message = userTransactionsResponse.getMessage();
                        // An empty or missing list clears the four transaction fields at once,
                        // and the earlier card's last transaction is dropped so onCompleted does
                        // not show it again.
                        if (userTransactionsResponse.transactions != null && userTransactionsResponse.transactions.size() > 0) {
                            // The first entry of the list is taken as the card's last transaction.
                            last_transaction = userTransactionsResponse.transactions.get(0);
                        } else {
                            last_transaction = null;
                            typeTv.setText(null);
                            shopTv.setText(null);
                            amountTv.setText(null);
                            dateTv.setText(null);
                        }
                    }
                }));
    }

    /**
     * Recuperarea datelor despre card
     *
     * @param hash      identificatorul utilizatorului
     * @param name      compania card-ului
     * @param proxy     numarul proxy al card-ului
     * @param last      vizualizarea fragmentului
     * @param retry     reincercarea
     * @param cardType  tipul card-ului
     * @param cardOrder ordinea card-ului
     */

    /**
     * Get the card details
     *
     * @param hash      user identificator
     * @param name      card company
     * @param proxy     card proxy number
     * @param last      the fragment's view
     * @param retry     try again?
     * @param cardType  card type
     * @param cardOrder card order
     */
    public void getCardDetails(final String hash, final String name, final String proxy, final View last, final boolean retry, String cardType, int cardOrder) {

        // One step of the chain that turns proxies into cards. getUserProxies starts it at index
        // 0, and each onCompleted moves proxyCounter on and calls this method for the next proxy.
        CardInformationRequest cardInformationRequest = new CardInformationRequest(hash, proxy);
        ApiService userService = ServiceGenerator.getServiceGenerator().getApiService();
        // The balance spinner is shown for every step and hidden in onCompleted.
        progressSold.setVisibility(View.VISIBLE);
        // Same key and value layout as in getCardStatus, since both read card_info.
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "hash",
                "proxy"),
                Encryptor.createValues(
                        cardInformationRequest.getHash(),
                        cardInformationRequest.getProxy()
                ));
        compositeSubscription.add(userService.card_info(cardInformationRequest.getHash(),
                cardInformationRequest.getProxy(),
                encryptData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CardInformationResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {
                        progressSold.setVisibility(View.GONE);

                        switch (message) {
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_proxy":

                                ServerResponses.showPopUp(context, context
                                        .getResources().getString(R.string.error_required_field), context
                                        .getResources().getString(R.string.error_empty_proxy));
                                break;
                            case "no_proxy_found":
                                ServerResponses.showPopUp(context, "", context
                                        .getResources().getString(R.string.error_proxy_not_found));

                                break;
                            case "success":
                                // Card.equals decides what counts as a duplicate, so a card
                                // already in the list is not added a second time.
                                boolean existence = false;
                                for (Card card : cards) {
                                    if (card.equals(DashboardFragment.this.card)) {
                                        existence = true;
                                        break;
                                    }
                                }
                                if (!existence)
                                    cards.add(DashboardFragment.this.card);
                                break;
                        }
                        // While an adapter from an earlier load exists, the list is re-sorted in
                        // Card's natural order and that adapter is notified after each answer.
                        if (dash_spinner_adapter != null) {
                            if (cards != null)
                                Collections.sort(cards);
                            dash_spinner_adapter.notifyDataSetChanged();
                        }
                        // For example, with three proxies the chain asks for index 0, then 1, then
                        // 2. After the third answer the counter reaches 3, which is not below the
                        // size, so the loop ends.
                        proxyCounter++;
                        if (proxies != null && proxyCounter < proxies.size()) {// trebe sa mearga succesiv pt fiecare card
                            Proxy p = proxies.get(proxyCounter);
                            // The next proxy is asked with retry true again, so each card gets its
                            // own single retry.
                            getCardDetails(identificator, p.company, p.proxy_number, last, true, p.cardType, p.cardOrder);
                        } else {
                            // At the end of the chain a new adapter is built from the sorted list.
                            // Setting it on the spinner makes the selection listener draw the
                            // first position.
                            if (cards != null && cards.size() > 0 && context != null) {
                                Collections.sort(cards);
                                dash_spinner_adapter = new DashboardSpinnerAdapter(context, cards);
                                dash_spinner.setAdapter(dash_spinner_adapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the same proxy is asked once more with retry false. The chain
                        // moves on to the next proxy only from onCompleted.
                        Log.e("details", e.toString());
                        if (retry)
                            getCardDetails(hash, name, proxy, last, false, cardType, cardOrder);
                    }

                    @Override
                    public void onNext(CardInformationResponse cardInformationResponse) {
                        message = cardInformationResponse.getMessage();
                        // When info is missing, card is left unchanged.
                        if (cardInformationResponse.info != null) {
                            ArrayList<UserCardDetails> userCardDetailsList = cardInformationResponse.info.ProductInfo.Details;
                            String status = cardInformationResponse.info.CardStatus;
                            // The customer name is copied from every card's answer, so the last
                            // answer in the chain decides the stored value.
                            user_first_name = cardInformationResponse.info.CustomerInfo.FirstName;
                            user_last_name = cardInformationResponse.info.CustomerInfo.LastName;
                            ArrayList<Expiry> expiryList = cardInformationResponse.expiry;
                            String lastUpdate = cardInformationResponse.lastUpdated;
                            // Card is built from this answer's details, status, expiry list and
                            // last update, together with the company, proxy, type and order taken
                            // from the proxy entry.
                            card = new Card(userCardDetailsList, name, proxy, status, cardType, cardOrder, expiryList, lastUpdate);
                        }
                    }
                }));
    }

    /**
     * Check for unread messages; the stored identificator is used for the request
     *
     * @param identificator user identificator
     */
    public void hasUnreadMessages(String identificator) {
        UserMessagesRequest userMessagesRequest = new UserMessagesRequest(this.identificator);
        ApiService user_service = ServiceGenerator.getServiceGenerator().getApiService();
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "hash"),
                Encryptor.createValues(
                        userMessagesRequest.getHash()
                ));
        compositeSubscription.add(user_service.user_messages(userMessagesRequest.getHash(), encryptData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserMessagesResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {

                        switch (message) {
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "success":
                                // On success the count is cached under unread_messages and, when
                                // it is non-zero, a NewMessagesEvent is posted on the default
                                // EventBus.
                                sharedPreferencesEditor.putInt("unread_messages", unread_msg_num);
                                sharedPreferencesEditor.apply();
                                if (unread_msg_num != 0) {
                                    EventBus.getDefault().post(new NewMessagesEvent());
                                }
                                break;
                            // A 0 message leaves the cached count unchanged.
                            case "0":
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserMessagesResponse userMessagesResponse) {
                        message = userMessagesResponse.getMessage();
                        unread_msg_num = userMessagesResponse.unread_nr;
                    }
                }));
    }

    /**
     * Get the promotions
     *
     * @param hash   user identificator
     * @param v      anumita vizualizare
     * @param retry  incearca din nou?
     */
    public void getPromotions(final String hash, final View v, final boolean retry) {
        // The request is built with an empty c_id. Category, county and locality are sent as empty
        // strings, both in plain form and in the encrypted data.
        PromotionsRequest promotionsRequest = new PromotionsRequest("", hash);
        ApiService userService = ServiceGenerator.getServiceGenerator().getApiService();
        // The image size is the display width minus a 30 dp margin by a 180 dp height. For
        // example, if dpToPx gives 90 for the margin and 540 for the height on a display 1080
        // pixels wide, the resolution is 990-540.
        int height = PixelsHelper.dpToPx(context, 180);
        int margin = PixelsHelper.dpToPx(context, 30);
        String resolution = (PixelsHelper.getWidthOfDisplay(context) - margin) + "-" + height;

        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "c_id",
                "category",
                "county",
                "hash",
                "locality",
                "resolution"),
                Encryptor.createValues(
                        promotionsRequest.getC_id(),
                        "",
                        "",
                        promotionsRequest.getHash(),
                        "",
                        resolution
                ));
        compositeSubscription.add(
                userService.promotions(promotionsRequest.getC_id(),
                        "",
                        "",
                        promotionsRequest.getHash(),
                        "",
                        resolution, encryptData)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<PromotionsResponse>() {
                            String message;
                            @Override
                            public void onCompleted() {

                                switch (message) {
                                    case "hash_not_found":
                                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                        SharedPreferencesHelper.logout(getActivity());
                                        break;
                                    case "empty_hash":
                                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                        SharedPreferencesHelper.logout(getActivity());
                                        break;
                                    case "success":
                                        // The promotions title is looked up in the view passed in,
                                        // not in the field v.
                                        TextView promo = (TextView) v.findViewById(R.id.text_promo);
                                        // With no promotions both the title and the list are
                                        // hidden; otherwise a vertical list is filled, with this
                                        // fragment as the listener for details taps and likes.
                                        if (promotions == null || promotions.size() == 0) {
                                            promo.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.GONE);
                                        } else {
                                            PromotionsAdapter adapter = new PromotionsAdapter(context, promotions, DashboardFragment.this);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                            recyclerView.setAdapter(adapter);
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request is repeated once, with retry false so it cannot
                                // repeat again.
                                if (retry) {
                                    getPromotions(hash, v, false);
                                }
                            }

                            @Override
                            public void onNext(PromotionsResponse promotionsResponse) {
                                promotions = promotionsResponse.promotions;
                                message = promotionsResponse.getMessage();
                            }
                        }));
    }

    /**
     * Verifica daca suma care expira trebuie afisata
     *
     * @param hash
     * @param v
     */

    /**
     * Check whether the expiring amount should be shown
     *
     * @param hash  user identificator
     * @param v     the fragment's view
     * @param retry try again?
     */
    public void checkForExpiringSum(final String hash, final View v, final boolean retry) {
        // Asks whether the expiring sum should be shown; the answer only sets showExpDate and does
        // not redraw the current card.
        UserExpireRequest userExpireRequest = new UserExpireRequest(hash);
        ApiService userService = ServiceGenerator.getServiceGenerator().getApiService();
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "hash"),
                Encryptor.createValues(
                        userExpireRequest.getHash()
                ));
        compositeSubscription.add(
                userService.show_expiring_date(userExpireRequest.getHash(), encryptData)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserExpireResponse>() {
                            String message;
                            @Override
                            public void onCompleted() {


                                switch (message) {
                                    case "hash_not_found":
                                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                        SharedPreferencesHelper.logout(getActivity());
                                        break;
                                    case "empty_hash":
                                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                        SharedPreferencesHelper.logout(getActivity());
                                        break;
                                    case "success":
                                        // Any info other than exactly false turns the expiring sum
                                        // on.
                                        if (info.equals("false")) {
                                            showExpDate = false;
                                        } else {
                                            showExpDate = true;
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("expire", e.toString());
                                if (retry) {
                                    // Like the other loaders, a failure is retried once with retry
                                    // false.
                                    checkForExpiringSum(hash, v, false);
                                }
                            }

                            @Override
                            public void onNext(UserExpireResponse userExpireResponse) {
                                message = userExpireResponse.getMessage();
                                info = userExpireResponse.getInfo();
                            }
                        }));
    }

    /**
     * Get the user proxies
     * @param hash user identificator
     */

    public void getUserProxies(final String hash, final View v, final boolean retry) {
        // The language comes from LocaleHelper.getPersistedData with ro as its second argument,
        // while the other requests here use LocaleHelper.getLanguage.
        String language = LocaleHelper.getPersistedData(context, "ro");
        UserProxiesRequest userProxiesRequest = new UserProxiesRequest(hash, language);
        ApiService user_service = ServiceGenerator.getServiceGenerator().getApiService();
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "hash",
                "lang"),
                Encryptor.createValues(
                        userProxiesRequest.getHash(),
                        userProxiesRequest.getLang()
                ));
        // This request runs on the io scheduler; its callbacks come back on the main thread.
        compositeSubscription.add(user_service.user_proxies(userProxiesRequest.getHash(), userProxiesRequest.getLang(), encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserProxiesResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {

                        switch (message) {
                            // hash_not_found is ignored here; only empty_hash logs the user out in
                            // this handler.
                            case "hash_not_found":
                                break;
                            case "empty_hash":
                                SharedPreferencesHelper.logout(getActivity());
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                break;
                            // Having no proxies clears the cards and hides the whole card block.
                            case "no_proxy_found":
                                cards.clear();
                                rlCardInfo.setVisibility(View.GONE);
                                break;
                            case "success":

                                cards.clear();
                                if (proxies != null && proxies.size() > 0) {
                                    rlCardInfo.setVisibility(View.VISIBLE);
                                    Proxy p = proxies.get(0);
                                    // proxyCounter is reset because getCardDetails advances it
                                    // after every answer, and an earlier refresh leaves it at the
                                    // old list's size.
                                    proxyCounter = 0;
                                    getCardDetails(identificator, p.company, p.proxy_number, v, true, p.cardType, p.cardOrder);
                                    // The PIN check runs on the proxies list at once, without
                                    // waiting for the card details chain.
                                    showPinDialog(proxies);
                                } else {
                                    rlCardInfo.setVisibility(View.GONE);
                                }

                                if (cards != null && cards.size() > 0 && context != null) {
                                    dash_spinner_adapter = new DashboardSpinnerAdapter(context, cards);
                                    dash_spinner.setAdapter(dash_spinner_adapter);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("proxy", e.toString());
                        // One retry, with retry false so a second failure stops there.
                        if (retry) {
                            getUserProxies(hash, v, false);
                        }
                    }

                    @Override
                    public void onNext(UserProxiesResponse userProxiesResponse) {
                        message = userProxiesResponse.getMessage();
                        // proxies is replaced even when the message is not success, so the details
                        // chain reads whatever this answer carried.
                        proxies = userProxiesResponse.proxies;
                    }
                }));
    }

    /**
     * Overrides the BaseFragment hook. Besides re-reading the static labels from resources, each
     * call starts the proxies, expiring-sum and promotions requests and may show the rating
     * prompt, so the card data load begins here rather than in onCreateView.
     */
    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources r = getResources();
        TextView tv_sold = (TextView) v.findViewById(R.id.textView19);
        TextView tv_status = (TextView) v.findViewById(R.id.status_card_tv);
        TextView tv_recent = (TextView) v.findViewById(R.id.textView22);
        TextView tv_allTrans = (TextView) v.findViewById(R.id.all_trans);
        TextView tv_promo = (TextView) v.findViewById(R.id.text_promo);

        tv_sold.setText(r.getString(R.string.dashboard_sold));
        tv_status.setText(r.getString(R.string.dashboard_card_status));
        tv_recent.setText(r.getString(R.string.dashboard_most_recent_transaction));
        tv_allTrans.setText(r.getString(R.string.dashboard_all_transactions));
        tv_promo.setText(r.getString(R.string.dashboard_promotions));

        tvExpireShowMore.setText(r.getString(R.string.press_for_details));
        // The last-update label is reset with an empty date until a card with expiry entries is
        // drawn.
        tvExpireLastUpdate.setText(r.getString(R.string.dashboard_expiry_date, ""));

        getUserProxies(identificator, v, true);
        checkForExpiringSum(identificator, v, true);
        getPromotions(identificator, v, true);
        showFeedbackDialog();
    }

    /**
     * Receive the backgrounds and set the dashboard one
     *
     * @param backgrounds_received the received backgrounds
     */
    public void onEvent(BackgroundsReceived backgrounds_received) {
        // EventBus 2 delivers BackgroundsReceived to this method by its onEvent name once the
        // fragment is registered in onCreateView.
        GetBackgroundsResponse response = backgrounds_received.response;
        // The list must hold at least two entries because the dashboard image is the one at index
        // 1; a shorter list keeps the current background.
        if (backgrounds_received.response.backgroundList.size() > 1) {
            //get the dashboard bg from list
            String dashboard_bg = response.backgroundList.get(1).path;
            // Exceptions raised while starting the load are swallowed, leaving the current
            // background in place.
            try {
                Glide.with(this)
                        .load(dashboard_bg)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable d = new BitmapDrawable(resource);
                                rlContainer.setBackgroundDrawable(d);
                                // After the new background is set, the scroll view returns to the
                                // top.
                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks every placed widget of the app's widget provider to redraw, by broadcasting
     * ACTION_APPWIDGET_UPDATE with all their ids; with no widgets placed the ids array is empty.
     */
    public void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, BrisavikWidgetProvider.class));

        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, BrisavikWidgetProvider.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Last proxy flagged isNew 1 by showPinDialog. The PIN dialog callbacks and onSendRequest read
     * its proxy number and card type.
     */
    Proxy newProxy;

    public void showPinDialog(ArrayList<Proxy> proxies) {

        // Counts the proxies whose isNew is exactly 1. For example, flags 1, 0, 1 give a count of
        // 2 and leave newProxy on the third proxy, so the multi-card dialog opens; exactly one
        // flagged proxy opens the PIN intro with the stored phone; none shows nothing.
        int pr = 0;
        for (Proxy p : proxies) {
            if (p.isNew != null && !p.isNew.isEmpty()) {
                if (p.isNew.equals("1")) {
                    pr++;
                    newProxy = p;
                }
            }
        }

        if (pr == 1) { //un singur card nou
            Dialogs.getPINIntroDialog(getActivity(), sharedPreferences.getString("prefs_phone", ""), DashboardFragment.this);
        } else if (pr > 1) { //doua sau mai multe carduri noi; nu stim care anume
            Dialogs.getNewCardsPINIntroDialog(getActivity(), DashboardFragment.this);
        }
    }

    /**
     * Shows the rating prompt at most once while the shown-session flag is false. It shows on
     * exactly the third open, or once enough days have passed since the stored feedback time.
     */
    public void showFeedbackDialog() {

        int openTimes = SharedPreferencesHelper.getOpenTimes(getActivity());
        int openAfter = SharedPreferencesHelper.getOpenAfter(getActivity());
        boolean flag = SharedPreferencesHelper.getShownSession(getActivity());
        String date = SharedPreferencesHelper.getFeedbackTime(getActivity());

        // openTimes must equal 3 exactly; a higher count falls through to the waiting rules below.
        if (openTimes == 3 && !flag) {
            Dialogs.showRatingDialog(getActivity(), DashboardFragment.this);
            SharedPreferencesHelper.saveShownSession(getActivity(), true);
        } else{
            // openAfter is set by the rating callbacks: 2 after a successful send, 1 after an
            // error or fatal failure. So after a success the prompt returns once dateDifference
            // reaches 2, after a failure once it reaches 1, and any other value shows nothing.
            switch (openAfter) {
                case 1:
                    if (DateHelper.dateDifference(date) >= 1 && !flag) {
                        Dialogs.showRatingDialog(getActivity(), DashboardFragment.this);
                        SharedPreferencesHelper.saveShownSession(getActivity(), true);
                    }
                    break;
                case 2:
                    if (DateHelper.dateDifference(date) >= 2 && !flag) {
                        Dialogs.showRatingDialog(getActivity(), DashboardFragment.this);
                        SharedPreferencesHelper.saveShownSession(getActivity(), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onButtonClick(final Dialog dialog, Dialogs.DialogType type) {
        switch (type) {
            case INTRO_SETTINGS:
                // INTRO_SETTINGS comes from the single-new-card dialog, so newProxy holds that
                // card's proxy when the PIN password dialog opens.
                Dialogs.getPINPasswordDialog(getActivity(), newProxy.proxy_number, DashboardFragment.this);
                dialog.dismiss();
                break;
            case CHANGE_PHONE:
                dialog.dismiss();
                // CHANGE_PHONE and NEW_CARD_INTRO both close the dialog and open account
                // administration.
                startActivity(new Intent(getActivity(), AccountAdministrationActivity.class));
                break;
            case SUCCESS:
                dialog.dismiss();
                break;
            case NEW_CARD_INTRO:
                dialog.dismiss();
                startActivity(new Intent(getActivity(), AccountAdministrationActivity.class));
                break;
        }
    }

    /**
     * Sends the CVV typed in the PIN dialog for newProxy. The ViewSwitcher moves to its next child
     * while the call runs and back on completion or error.
     */
    @Override
    public void onSendRequest(final Dialog dialog, final EditText CVVedt, final ViewSwitcher loading) {
        loading.showNext();
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // The CVV is sent as typed, with no check made here; empty or wrong values are reported by
        // the server message.
        String serverCVV = CVVedt.getText().toString();

        // Keys are in alphabetical order, with platform fixed to ANDROID and the values in
        // matching positions.
        String encryptData = Encryptor.encrypt(Encryptor.createKeys(
                "cardType",
                "cvv",
                "hash",
                "lang",
                "platform",
                "proxy"),
                Encryptor.createValues(
                        newProxy.cardType,
                        serverCVV,
                        identificator,
                        LocaleHelper.getLanguage(context),
                        "ANDROID",
                        newProxy.proxy_number
                ));
        apiService.changePin(
                newProxy.cardType,
                serverCVV,
                identificator,
                LocaleHelper.getLanguage(context),
                "ANDROID",
                newProxy.proxy_number, encryptData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PinResponse>() {
                    String message;
                    @Override
                    public void onCompleted() {
                        loading.showPrevious();
                        Log.d(TAG, "message: " + message);

                        switch (message) {
                            case "hash_not_found":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            // empty_cvv and invalid_cvv mark the CVV field with the server's
                            // userMessage and keep the dialog open for another try.
                            case "empty_cvv":
                                CVVedt.setError(userMessage);
                                break;
                            case "invalid_cvv":
                                CVVedt.setError(userMessage);
                                break;
                            // card_blocked and card_locked show the server text in a popup but
                            // leave the PIN dialog open.
                            case "card_blocked":
                                ServerResponses.showPopUp(context, "", userMessage);
                                break;
                            case "card_locked":
                                ServerResponses.showPopUp(context, "", userMessage);
                                break;
                            // On success the PIN dialog closes and the success dialog opens, whose
                            // button comes back to onButtonClick as SUCCESS.
                            case "success":
                                dialog.dismiss();
                                Dialogs.getPINSuccess(getActivity(), DashboardFragment.this);
                                break;
                            // Any other message closes the dialog and shows the server's
                            // userMessage.
                            default:
                                dialog.dismiss();
                                ServerResponses.showPopUp(context, "", userMessage);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error the loading view is switched back and a generic error
                        // alert opens over the still-open PIN dialog.
                        loading.showPrevious();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getResources().getString(R.string.error))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    @Override
                    public void onNext(PinResponse pinResponse) {
                        message = pinResponse.getMessage();
                        // Both texts are kept for onCompleted, which uses the message to choose
                        // the case and userMessage as the text shown.
                        userMessage = pinResponse.getUserMessage();

                    }
                });
    }

    /**
     * Sends the rating and comment from the rating dialog. Each outcome also stores the feedback
     * time and the number of days showFeedbackDialog waits before asking again.
     */
    @Override
    public void onSendRatingRequest(final Dialog dialog, final int rating, String comment, final TextView errorTv, final ViewSwitcher loading) {
        loading.showNext();
        new RatingRequest(getActivity(), identificator, rating, comment, new RatingRequest.OnRatingRequestListener() {
            @Override
            public void onRatingSuccess(BaseResponse response) {
                errorTv.setVisibility(View.INVISIBLE);
                loading.showPrevious();

                // A sent rating sets a two-day wait before the next prompt.
                SharedPreferencesHelper.saveOpenAfter(getActivity(), 2);
                SharedPreferencesHelper.saveFeedbackTime(getActivity());

                // A rating of exactly 3 opens the confirm dialog with true; every other rating
                // opens it with false.
                if (rating == 3) {
                    dialog.dismiss();
                    Dialogs.showConfirmDialog(getActivity(), true);
                } else {
                    dialog.dismiss();
                    Dialogs.showConfirmDialog(getActivity(), false);
                }
            }

            @Override
            public void onRatingError(String errorCode, String errorMessage) {
                loading.showPrevious();
                // A server error sets a one-day wait and leaves the dialog open with the error
                // text, except for hash_not_found and empty_hash, which close it and log out.
                SharedPreferencesHelper.saveOpenAfter(getActivity(), 1);
                SharedPreferencesHelper.saveFeedbackTime(getActivity());

                switch (errorCode) {
                    case "hash_not_found":
                        dialog.dismiss();
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());
                        break;
                    case "empty_hash":
                        dialog.dismiss();
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());
                        break;
                    default:
                        errorTv.setText(errorMessage);
                        errorTv.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onRatingFatal() {
                // A fatal failure also sets a one-day wait, closes the dialog and shows a
                // try-again popup.
                SharedPreferencesHelper.saveOpenAfter(getActivity(), 1);
                SharedPreferencesHelper.saveFeedbackTime(getActivity());
                loading.showPrevious();
                dialog.dismiss();
                ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
            }
        });
    }

    @Override
    public void onContinue(Dialog dialog, int rating) {
        // Moves from the rating dialog to the message dialog, passing the chosen rating on.
        dialog.dismiss();
        Dialogs.showMessageDialog(getActivity(), rating, DashboardFragment.this);
    }

    @Override
    public void onDetailsBtnClick(Promotion promotion) {
        // Opens the details dialog for the tapped promotion, with this fragment as its listener.
        Dialogs.showPromotionDialog(context, promotion, DashboardFragment.this);
    }

    @Override
    public void onSendLikeRequest(String promotionId) {
        // Creates a PromotionLikeRequest with the user token and the promotion id; no result is
        // read here.
        new PromotionLikeRequest(context, identificator, promotionId);
    }
}
