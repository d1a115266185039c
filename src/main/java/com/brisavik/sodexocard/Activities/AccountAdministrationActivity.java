/*
 * Lets a logged-in user edit account details and app settings. onCreate reads the stored
 * identificator and language, sets the switches from saved preferences and asks WidgetCardsRequest
 * for the cards, whose callbacks fill the cards spinner. onResume reloads the user's details from
 * the server each time the screen shows. Each server call is signed over the field names and
 * values it sends, runs off the main thread through call and answers on the main thread. The
 * Answer base hides the loading dialog, ends the session on a hash error and hands every other
 * message to the call's own answered. All subscriptions share one CompositeSubscription, released
 * in onDestroy.
 */
package com.brisavik.sodexocard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brisavik.sodexocard.Adapters.SettingsCardsSpinnerAdapter;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.Helpers.ADHocLanguageBugFixer;
import com.brisavik.sodexocard.Helpers.Dialogs;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.FingerPrint.FingerCryptoHelper;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.PushManager;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.AccountChangeEmailRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.AccountChangePasswordRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.AccountChangeEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.AccountChangePasswordResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;
import com.brisavik.sodexocard.widget.WidgetCardsRequest;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The account screen: e-mail, password, phone, newsletter, the request to delete the account, the
 * app's settings (notifications, fingerprint login, staying logged in, language) and the cards.
 */
public class AccountAdministrationActivity extends AppCompatActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, Dialogs.HideDialogListener, WidgetCardsRequest.WidgetCardsListener {

    /**
     * Set when the language changes; TutorialActivity then rebuilds its screen and clears it.
     */
    public static boolean langChanged = false;

    Context context;
    SharedPreferences sharedPreferences;
    /**
     * identificator goes out as the "hash" field of every request; lang is the current language
     * code, sent with the calls that take a "lang" field.
     */
    String identificator, lang;
    ApiService apiService;
    /**
     * Holds every request's subscription so onDestroy can cancel those still running, and no
     * answer then reaches views of a finished screen.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();

    TextView name;
    EditText email, oldPassword, newPassword, phone, proxy;
    Switch newsletter, notifications, fingerprint, keepLogged;
    Spinner cardsSpinner;
    /**
     * Backing list shared with cardsAdapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps showing it, and its order matches the spinner positions that
     * onSendHideRequest reads.
     */
    ArrayList<Card> cards = new ArrayList<>();
    SettingsCardsSpinnerAdapter cardsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ADHocLanguageBugFixer.fixLanguageBug(this);
        setContentView(R.layout.activity_account_administration);
        context = this;
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        identificator = sharedPreferences.getString(Constants.IDENTIFICATOR, null);
        lang = LocaleHelper.getLanguage(this);
        apiService = ServiceGenerator.getServiceGenerator().getApiService();

        name = (TextView) findViewById(R.id.account_name);
        email = (EditText) findViewById(R.id.account_email);
        oldPassword = (EditText) findViewById(R.id.account_old_password);
        newPassword = (EditText) findViewById(R.id.account_new_password);
        phone = (EditText) findViewById(R.id.account_phone);
        proxy = (EditText) findViewById(R.id.account_proxy);
        newsletter = (Switch) findViewById(R.id.account_newsletter);
        notifications = (Switch) findViewById(R.id.account_notifications);
        fingerprint = (Switch) findViewById(R.id.account_fingerprint);
        keepLogged = (Switch) findViewById(R.id.account_keep_logged);
        cardsSpinner = (Spinner) findViewById(R.id.account_cards);

        notifications.setChecked(SharedPreferencesHelper.getShowNotifs(this));
        fingerprint.setChecked(sharedPreferences.getBoolean(Constants.IS_FINGERPRINT_ACTIVE, false));
        // When nothing is saved yet, staying logged in defaults to on and fingerprint login
        // defaults to off.
        keepLogged.setChecked(sharedPreferences.getBoolean(Constants.KEEP_LOGGED_IN, true));
        RadioGroup language = (RadioGroup) findViewById(R.id.language);
        // Any language other than "en" checks the Romanian button.
        language.check(lang.equals("en") ? R.id.language_en : R.id.language_ro);
        // The listener is attached after check(), so setting the first button does not call
        // onCheckedChanged, which would recreate the screen again and again.
        language.setOnCheckedChangeListener(this);
        // Taps only: the switches set from the saved values and the server call nothing.
        int[] buttons = {R.id.account_change_email, R.id.account_change_password, R.id.account_change_phone,
                R.id.account_newsletter, R.id.account_notifications, R.id.account_fingerprint,
                R.id.account_keep_logged, R.id.account_hide_card, R.id.account_add_card, R.id.account_delete};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }

        // The spinner stays empty until WidgetCardsRequest answers through one of the three
        // onWidgetCards callbacks below.
        cardsAdapter = new SettingsCardsSpinnerAdapter(this, cards);
        cardsSpinner.setAdapter(cardsAdapter);
        // The request reports back to this activity, as listener, through onWidgetCardsSuccess,
        // onWidgetCardsError or onWidgetCardsFatal.
        new WidgetCardsRequest(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Again on return, so a phone number confirmed by SMS shows.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels calls still pending before the views they would update are gone.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The three settings switches save their new state at once and log it to analytics. The
        // newsletter switch instead waits for the server, which may turn it back.
        switch (v.getId()) {
            case R.id.account_change_email:
                changeEmail();
                break;
            case R.id.account_change_password:
                changePassword();
                break;
            case R.id.account_change_phone:
                changePhone();
                break;
            case R.id.account_newsletter:
                subscribeNewsletter(newsletter.isChecked());
                break;
            case R.id.account_notifications:
                SharedPreferencesHelper.saveShowNotifs(this, notifications.isChecked());
                sendEvent(Analytics.CATEGORY_NOTIFICARI, notifications.isChecked());
                break;
            case R.id.account_fingerprint:
                sharedPreferences.edit().putBoolean(Constants.IS_FINGERPRINT_ACTIVE, fingerprint.isChecked()).apply();
                sendEvent(Analytics.CATEGORY_LOGAT_CU_AMPRENTA, fingerprint.isChecked());
                break;
            case R.id.account_keep_logged:
                sharedPreferences.edit().putBoolean(Constants.KEEP_LOGGED_IN, keepLogged.isChecked()).apply();
                sendEvent(Analytics.CATEGORY_LOGAT_IN_APP, keepLogged.isChecked());
                break;
            case R.id.account_hide_card:
                // With no cards there is no selected card for onSendHideRequest to read, so the
                // dialog is not offered.
                if (!cards.isEmpty()) {
                    Dialogs.hideCardDialog(this, this);
                }
                break;
            case R.id.account_add_card:
                activateProxy();
                break;
            case R.id.account_delete:
                requestDeleteAccount();
                break;
        }
    }

    private void sendEvent(String category, boolean on) {
        // Analytics is initialized on every call, then the setting's category is logged with an on
        // or off action under the settings screen.
        Analytics.initalize(this);
        Analytics.sendEvent(category, on ? Analytics.ACTION_ON : Analytics.ACTION_OFF, Analytics.SCREEN_SETARI);
    }

    /**
     * The language: stored and applied, then the screen is rebuilt in it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any button other than English stores "ro".
        LocaleHelper.setLocale(this, checkedId == R.id.language_en ? "en" : "ro");
        langChanged = true;
        // recreate rebuilds this activity so every string loads in the new locale.
        recreate();
    }

    /**
     * One call's answer: the end of the session is handled here, every other code by answered.
     */
    abstract class Answer<T extends BaseResponse> implements Observer<T> {
        /**
         * Set from the response in onNext and read in onCompleted, which runs after it.
         */
        String message, userMessage;

        abstract void answered(String message, String userMessage);

        @Override
        public void onCompleted() {
            // The loading dialog opened before each call closes both here and in onError, so
            // subclasses that override onError call super to keep that.
            LoadingDialog.getInstance().hide();
            switch (message) {
                case ServerResponses.HASH_NOT_FOUND:
                case ServerResponses.EMPTY_HASH:
                    // An unknown or empty hash means the session is no longer valid. It is ended
                    // with SharedPreferencesHelper.logout and the screen closes, and answered is
                    // not called.
                    SharedPreferencesHelper.logout(context);
                    finish();
                    break;
                default:
                    answered(message, userMessage);
            }
        }

        @Override
        public void onError(Throwable e) {
            LoadingDialog.getInstance().hide();
            // Any failure of the call shows one generic retry message, and answered is not called.
            ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
        }

        @Override
        public void onNext(T response) {
            message = response.getMessage();
            userMessage = response.getUserMessage();
        }
    }

    private <T> void call(Observable<T> observable, Observer<T> observer) {
        // The request runs on a new thread and its answer arrives on the main thread, where views
        // may be touched. The subscription is kept so onDestroy can cancel it.
        compositeSubscription.add(observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer));
    }

    /**
     * Does not use Answer because a success needs the whole response, not only its messages. No
     * loading dialog is shown, and answers other than success or a hash error change nothing.
     */
    void getUserInfo() {
        // The signature covers only the "hash" field, the one value this request sends.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash"), Encryptor.createValues(identificator));
        call(apiService.user_info(identificator, signature), new Observer<UserInfoResponse>() {
            UserInfoResponse response;

            @Override
            public void onCompleted() {
                switch (response.getMessage()) {
                    case ServerResponses.SUCCES:
                        // First and last name are joined with one space.
                        name.setText(response.getFirst_name() + " " + response.getLast_name());
                        email.setText(response.getEmail());
                        phone.setText(response.getPhone());
                        // Setting the switch from code does not fire onClick, so loading the saved
                        // state sends no newsletter request.
                        newsletter.setChecked(response.getNl());
                        break;
                    case ServerResponses.HASH_NOT_FOUND:
                    case ServerResponses.EMPTY_HASH:
                        SharedPreferencesHelper.logout(context);
                        finish();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
            }

            @Override
            public void onNext(UserInfoResponse userInfoResponse) {
                response = userInfoResponse;
            }
        });
    }

    void changeEmail() {
        // Trimmed, so spaces typed around the address are neither sent nor counted. An address
        // made only of spaces stops here with an error and no request.
        final String newEmail = email.getText().toString().trim();
        if (newEmail.isEmpty()) {
            email.setError(getString(R.string.error_empty_email));
            return;
        }
        AccountChangeEmailRequest request = new AccountChangeEmailRequest(identificator, newEmail);
        // The key names are listed in the same order as the values they sign.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang", "new_email"),
                Encryptor.createValues(request.getHash(), lang, request.getNew_email()));
        LoadingDialog.getInstance().show(this);
        call(apiService.account_chage_email(request.getHash(), lang, request.getNew_email(), signature), new Answer<AccountChangeEmailResponse>() {
            @Override
            void answered(String message, String userMessage) {
                // Known rejections of the address show as an error on the field itself. Any other
                // message shows the server's own text in a pop-up.
                switch (message) {
                    case ServerResponses.SUCCES:
                        // The fingerprint login signs in with the saved address.
                        sharedPreferences.edit().putString(Constants.LOGIN_EMAIL, newEmail).apply();
                        ServerResponses.showPopUp(context, "", getString(R.string.account_email_changed));
                        break;
                    case ServerResponses.SAME_EMAIL:
                        email.setError(getString(R.string.account_error_same_email));
                        break;
                    case ServerResponses.EMAIL_EXISTS:
                        email.setError(getString(R.string.account_error_email_exists));
                        break;
                    case ServerResponses.INVALID_EMAIL:
                        email.setError(getString(R.string.error_invalid_email));
                        break;
                    default:
                        ServerResponses.showPopUp(context, "", userMessage);
                }
            }
        });
    }

    void changePassword() {
        // Unlike the e-mail, passwords are not trimmed, so spaces count as characters.
        final String oldPass = oldPassword.getText().toString();
        final String newPass = newPassword.getText().toString();
        // The old password is checked first, so at most one field shows an error at a time.
        if (oldPass.isEmpty()) {
            oldPassword.setError(getString(R.string.error_empty_password));
            return;
        }
        if (newPass.isEmpty()) {
            newPassword.setError(getString(R.string.error_empty_password));
            return;
        }
        AccountChangePasswordRequest request = new AccountChangePasswordRequest(identificator, newPass, oldPass);
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "new_password", "old_password"),
                Encryptor.createValues(request.getHash(), request.getNew_password(), request.getOld_password()));
        LoadingDialog.getInstance().show(this);
        call(apiService.account_change_password(request.getHash(), request.getNew_password(), request.getOld_password(), signature), new Answer<AccountChangePasswordResponse>() {
            @Override
            void answered(String message, String userMessage) {
                switch (message) {
                    case ServerResponses.SUCCES:
                        // The saved login password is replaced through FingerCryptoHelper.seal,
                        // keeping it in step with the server just as changeEmail keeps the saved
                        // address.
                        sharedPreferences.edit().putString(Constants.LOGIN_PASS, FingerCryptoHelper.seal(newPass)).apply();
                        // Both fields are cleared only on success, so a rejected attempt can be
                        // corrected where it stands.
                        oldPassword.setText("");
                        newPassword.setText("");
                        ServerResponses.showPopUp(context, "", getString(R.string.success_password_changed));
                        break;
                    case ServerResponses.WRONG_OLD_PASSWORD:
                        oldPassword.setError(getString(R.string.account_error_wrong_old_password));
                        break;
                    default:
                        ServerResponses.showPopUp(context, "", userMessage);
                }
            }
        });
    }

    /**
     * The new number is confirmed by SMS code, then saved, by SendSMSActivity and InsertSMSActivity.
     */
    void changePhone() {
        // Nothing is sent to the server from here. The trimmed number goes to SendSMSActivity,
        // with a flag marking the request as coming from settings.
        String newPhone = phone.getText().toString().trim();
        if (newPhone.isEmpty()) {
            phone.setError(getString(R.string.error_empty_phone));
            return;
        }
        Intent intent = new Intent(this, SendSMSActivity.class);
        intent.putExtra(Constants.VALIDATE_FROM_SETTINGS, true);
        intent.putExtra(Constants.PREFS_PHONE, newPhone);
        startActivity(intent);
    }

    void subscribeNewsletter(final boolean subscribe) {
        // The switch has already flipped when this runs, so subscribe is its new state, sent as
        // "1" for on and "0" for off.
        String value = subscribe ? "1" : "0";
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang", "value"), Encryptor.createValues(identificator, lang, value));
        LoadingDialog.getInstance().show(this);
        call(apiService.subscribeNewsletter(identificator, lang, value, signature), new Answer<BaseResponse>() {
            @Override
            void answered(String message, String userMessage) {
                if (message.equals(ServerResponses.SUCCES)) {
                    // Only a confirmed change moves the push subscription tag to the new state.
                    PushManager.subscribeNewsletterTag(subscribe);
                } else {
                    // On any rejection the switch goes back to its state before the tap, so it
                    // keeps matching the server.
                    newsletter.setChecked(!subscribe);
                    ServerResponses.showPopUp(context, "", userMessage);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed call also turns the switch back; super then hides the loading dialog
                // and shows the retry message.
                newsletter.setChecked(!subscribe);
                super.onError(e);
            }
        });
    }

    void requestDeleteAccount() {
        // Only asks the server for deletion. The user stays logged in here and sees either the
        // confirmation text or the server's own message.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang"), Encryptor.createValues(identificator, lang));
        LoadingDialog.getInstance().show(this);
        call(apiService.requestDeletAccount(identificator, lang, signature), new Answer<BaseResponse>() {
            @Override
            void answered(String message, String userMessage) {
                ServerResponses.showPopUp(context, "", message.equals(ServerResponses.SUCCES) ? getString(R.string.account_delete_requested) : userMessage);
            }
        });
    }

    /**
     * Adds a card to the account by its proxy number, or shows a hidden one again.
     */
    void activateProxy() {
        // Trimmed and checked for emptiness the same way as the e-mail.
        String number = proxy.getText().toString().trim();
        if (number.isEmpty()) {
            proxy.setError(getString(R.string.error_empty_proxy));
            return;
        }
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "proxy"), Encryptor.createValues(identificator, number));
        LoadingDialog.getInstance().show(this);
        call(apiService.activateProxy(identificator, number, signature), new Answer<BaseResponse>() {
            @Override
            void answered(String message, String userMessage) {
                switch (message) {
                    case ServerResponses.SUCCES:
                        proxy.setText("");
                        // On success the field empties and the cards are fetched again, so the
                        // spinner shows the card just added.
                        new WidgetCardsRequest(context, AccountAdministrationActivity.this);
                        break;
                    case ServerResponses.WRONG_PROXY:
                        proxy.setError(getString(R.string.error_wrong_proxy));
                        break;
                    case ServerResponses.PROXY_NOT_FOUND:
                    // Both not-found codes show the same field error.
                    case ServerResponses.PROXY_NOT_FOUND_2:
                        proxy.setError(getString(R.string.error_proxy_not_found));
                        break;
                    default:
                        ServerResponses.showPopUp(context, "", userMessage);
                }
            }
        });
    }

    /**
     * The hide-card dialog's confirmation: the card picked in the list leaves the account's cards.
     */
    @Override
    public void onSendHideRequest(final Dialog dialog, final ViewSwitcher loading) {
        // Uses the card at the spinner's selected position. onClick opens the dialog only while
        // cards is non-empty.
        String number = cards.get(cardsSpinner.getSelectedItemPosition()).proxy;
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "proxy"), Encryptor.createValues(identificator, number));
        // The dialog's switcher moves to its loading view. answered and onError move it back.
        loading.showNext();
        call(apiService.hideProxy(identificator, number, signature), new Answer<BaseResponse>() {
            @Override
            void answered(String message, String userMessage) {
                loading.showPrevious();
                // The dialog closes on every server answer, success or not; a failure shows the
                // server's message afterwards.
                dialog.dismiss();
                if (message.equals(ServerResponses.SUCCES)) {
                    new WidgetCardsRequest(context, AccountAdministrationActivity.this);
                } else {
                    ServerResponses.showPopUp(context, "", userMessage);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a failed call the dialog stays open, back on its content view, so the user
                // can try again.
                loading.showPrevious();
                super.onError(e);
            }
        });
    }

    @Override
    public void onWidgetCardsSuccess(ArrayList<Card> list) {
        // The list is cleared and refilled in place because cardsAdapter holds this same list.
        cards.clear();
        cards.addAll(list);
        cardsAdapter.notifyDataSetChanged();
    }

    /**
     * Also the answer when no card is left.
     */
    @Override
    public void onWidgetCardsError() {
        // An empty list leaves the spinner blank, and the hide button then opens no dialog.
        cards.clear();
        cardsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWidgetCardsFatal() {
        // The current list is kept unchanged; only a retry message shows.
        ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
    }
}
