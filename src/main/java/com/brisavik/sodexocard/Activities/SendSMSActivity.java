/*
 * Shows the phone number this screen was started with and sends an SMS code to it through a signed
 * sendCodeSms request for the stored account hash. The static sendCodeSms builds the request and
 * returns it ready to subscribe, taking any Context. sendSMS subscribes to it and, on success,
 * forwards this screen's extras plus the current phone and changedPhone to InsertSMSActivity. The
 * two click listeners are separate classes, each given this activity.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Phone check, step 1: shows the number (from login, or the new one from the account screen), lets
 * the person change it, and sends the SMS code; InsertSMSActivity takes the code.
 */
public class SendSMSActivity extends AppCompatActivity {

    /**
     * phone starts as the PREFS_PHONE extra. message and userMessage carry the response from
     * onNext to onCompleted.
     */
    String phone, message, userMessage;
    TextView savedPhone;
    /**
     * Defaults to false. Its value at the moment of success is forwarded as "changed_phone".
     */
    boolean changedPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);

        phone = getIntent().getStringExtra(Constants.PREFS_PHONE);
        savedPhone = findViewById(R.id.sms_phone);
        savedPhone.setText(phone);
        findViewById(R.id.sms_change_phone).setOnClickListener(new SendSMSActivityChangePhoneListener(this));
        findViewById(R.id.sms_send).setOnClickListener(new SendSMSActivitySendListener(this));
    }

    /**
     * sendCodeSms for the logged-in user, answered on the main thread.
     */
    static Observable<BaseResponse> sendCodeSms(Context context, String phone) {
        // The hash is null when no identifier is stored. The signature covers hash, lang and phone
        // in the same order as the request's arguments.
        String hash = context.getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).getString(Constants.IDENTIFICATOR, null);
        String lang = LocaleHelper.getLanguage(context);
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash", "lang", "phone"), Encryptor.createValues(hash, lang, phone));
        return ServiceGenerator.getServiceGenerator().getApiService().sendCodeSMS(hash, lang, phone, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    void sendSMS() {
        LoadingDialog.getInstance().show(this);
        sendCodeSms(this, phone).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                LoadingDialog.getInstance().hide();
                switch (message) {
                    case ServerResponses.SUCCES:
                        Intent intent = new Intent(SendSMSActivity.this, InsertSMSActivity.class);
                        // All the original extras are copied first, so the PREFS_PHONE put next
                        // overwrites the started number with the current one, which may differ.
                        intent.putExtras(getIntent());
                        intent.putExtra(Constants.PREFS_PHONE, phone);
                        intent.putExtra("changed_phone", changedPhone);
                        startActivity(intent);
                        // This screen finishes once the code is sent, so going back does not
                        // return to it.
                        finish();
                        break;
                    case ServerResponses.EMPTY_PHONE:
                        ServerResponses.showPopUp(SendSMSActivity.this, "", getString(R.string.error_empty_phone));
                        break;
                    case ServerResponses.INVALID_PHONE:
                        ServerResponses.showPopUp(SendSMSActivity.this, "", getString(R.string.error_invalid_phone));
                        break;
                    case ServerResponses.PHONE_EXISTS:
                        ServerResponses.showPopUp(SendSMSActivity.this, "", getString(R.string.sms_error_phone_exists));
                        break;
                    // A missing or unknown session hash ends the stored session locally and closes
                    // this screen.
                    case ServerResponses.HASH_NOT_FOUND:
                    case ServerResponses.EMPTY_HASH:
                        SharedPreferencesHelper.logout(SendSMSActivity.this);
                        finish();
                        break;
                    default:
                        // Any other message shows the server's user text as given.
                        ServerResponses.showPopUp(SendSMSActivity.this, "", userMessage);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.getInstance().hide();
                ServerResponses.showPopUp(SendSMSActivity.this, "", getString(R.string.error_try_again));
            }

            @Override
            public void onNext(BaseResponse response) {
                message = response.getMessage();
                userMessage = response.getUserMessage();
            }
        });
    }
}
