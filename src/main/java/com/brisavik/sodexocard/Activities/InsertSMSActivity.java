/*
 * Verifies a phone number with the SMS code the person types. confirmCodeSms signs the code,
 * stored hash, language and phone and sends them; on success it goes either straight to
 * phoneVerified or first through savePhone, depending on the savePhone flag taken from the intent.
 * All three server calls, including the resend in sendSMS, share ResultObserver, which stores the
 * response's messages in activity fields in onNext and branches on them in onCompleted, so each
 * call overwrites what the previous one left there. phoneVerified writes the number to shared
 * preferences and closes the screen, and resendSmsTimer re-enables the resend button after
 * RESEND_DELAY.
 */
package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Phone check, step 2: the 4-digit SMS code (confirmCodeSms). A number new to the account (from
 * the account screen, or changed on the way) is then saved with account_change_phone_verified.
 */
public class InsertSMSActivity extends AppCompatActivity {

    /**
     * Milliseconds, as postDelayed expects: 30000 ms keeps the resend button off for 30 seconds.
     */
    static final long RESEND_DELAY = 30000;

    View pinError, resendSMSDesc, resendSms;
    EditText pinEntryEditText;
    /**
     * message and userMessage are written by ResultObserver.onNext and read in its onCompleted;
     * hash is null when no identificator is stored, and is signed and sent as it is.
     */
    String phone, hash, lang, message, userMessage;
    boolean savePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_sms);

        phone = getIntent().getStringExtra(Constants.PREFS_PHONE);
        // Either flag being true routes a confirmed code through savePhone; both default to false,
        // so an intent with neither extra skips account_change_phone_verified.
        savePhone = getIntent().getBooleanExtra(Constants.VALIDATE_FROM_SETTINGS, false)
                || getIntent().getBooleanExtra("changed_phone", false);
        hash = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).getString(Constants.IDENTIFICATOR, null);
        lang = LocaleHelper.getLanguage(this);

        pinError = findViewById(R.id.sms_pin_error);
        resendSMSDesc = findViewById(R.id.sms_resend_desc);
        resendSms = findViewById(R.id.sms_resend);
        pinEntryEditText = findViewById(R.id.sms_pin);
        pinEntryEditText.addTextChangedListener(new InsertSMSActivityPinWatcher(this));
        resendSms.setOnClickListener(new InsertSMSActivityResendListener(this));
        requestFocus(pinEntryEditText);
    }

    void requestFocus(EditText editText) {
        // The keyboard is forced open only when the field actually took focus.
        if (editText.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only re-enables the button and hides its description after the delay; nothing in this method
     * disables them, so that must already have happened when it is called.
     */
    void resendSmsTimer() {
        resendSms.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendSMSDesc.setVisibility(View.GONE);
                resendSms.setClickable(true);
                resendSms.setEnabled(true);
            }
        }, RESEND_DELAY);
    }

    void sendSMS() {
        // onSuccess is empty, so a successful resend changes nothing on screen, while the other
        // answers are still handled by ResultObserver: a wrong or empty code shows the pin error,
        // an ended session logs out, anything else shows a popup.
        SendSMSActivity.sendCodeSms(this, phone).subscribe(new ResultObserver() {
            @Override
            void onSuccess() {
            }
        });
    }

    void confirmCodeSms() {
        String code = pinEntryEditText.getText().toString();
        LoadingDialog.getInstance().show(this);
        // Keys and values are matched by position, so the two lists must keep the same order; here
        // both follow the alphabetical key order.
        String signature = Encryptor.encrypt(Encryptor.createKeys("code", "hash", "lang", "phone"),
                Encryptor.createValues(code, hash, lang, phone));

        ServiceGenerator.getServiceGenerator().getApiService().confirmCodeSMS(code, hash, lang, phone, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    void onSuccess() {
                        // A number that must be saved to the account is only marked verified
                        // locally after the second call also succeeds.
                        if (savePhone) {
                            savePhone();
                        } else {
                            phoneVerified();
                        }
                    }
                });
    }

    void savePhone() {
        LoadingDialog.getInstance().show(this);
        // Same signing as the code check, without the code, since only the number is saved.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang", "phone"), Encryptor.createValues(hash, lang, phone));

        ServiceGenerator.getServiceGenerator().getApiService().account_change_phone_verified(hash, lang, phone, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    void onSuccess() {
                        phoneVerified();
                    }
                });
    }

    void phoneVerified() {
        // apply writes asynchronously, so finish does not wait for the write to reach disk.
        getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).edit().putString(Constants.PREFS_PHONE, phone).apply();
        finish();
    }

    /**
     * The answers the three calls share: success goes on, a wrong code is shown under the field,
     * an ended session logs out.
     */
    abstract class ResultObserver implements Observer<BaseResponse> {

        abstract void onSuccess();

        @Override
        public void onCompleted() {
            LoadingDialog.getInstance().hide();
            // Relies on onNext having set message first; a switch on a null String throws a
            // NullPointerException.
            switch (message) {
                case ServerResponses.SUCCES:
                    onSuccess();
                    break;
                case ServerResponses.INVALID_CODE:
                case ServerResponses.EMPTY_CODE:
                    pinError.setVisibility(View.VISIBLE);
                    break;
                case ServerResponses.HASH_NOT_FOUND:
                case ServerResponses.EMPTY_HASH:
                    // Logging out before finish leaves no session behind when the server no longer
                    // knows or received no hash.
                    SharedPreferencesHelper.logout(InsertSMSActivity.this);
                    finish();
                    break;
                default:
                    // Any other answer shows the server's own text for the person.
                    ServerResponses.showPopUp(InsertSMSActivity.this, "", userMessage);
            }
        }

        @Override
        public void onError(Throwable e) {
            LoadingDialog.getInstance().hide();
            ServerResponses.showPopUp(InsertSMSActivity.this, "", getString(R.string.error_try_again));
        }

        @Override
        public void onNext(BaseResponse response) {
            // These are the activity's fields, not the observer's, so every ResultObserver writes
            // to the same two values.
            message = response.getMessage();
            userMessage = response.getUserMessage();
        }
    }
}
