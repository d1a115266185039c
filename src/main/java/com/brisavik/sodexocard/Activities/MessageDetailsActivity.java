/*
 * Shows one message from its intent extras and marks it read on the server as soon as the screen
 * opens. Title and date come straight from extras, and the body is rendered as HTML when present.
 * The back and delete buttons get listener classes given this activity. markAsRead sends
 * message_action with MARK_AS_READ, the stored identificator and the message id, signed; the
 * response is checked only for a missing or unknown hash, which posts a LOGIN event, logs out and
 * closes the screen, while every other answer and any error is ignored.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Fragments.MessageFragment;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Requests.MessageActionRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.MessageActionResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One inbox message (from the message list or a push): shows it, marks it read on the server, and
 * deletes it from the delete button.
 */
public class MessageDetailsActivity extends AppCompatActivity {

    /**
     * identificator is null when none is stored; service_message is set in onNext and read in
     * onCompleted.
     */
    String identificator, id, service_message;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        context = this;
        identificator = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE).getString(Constants.IDENTIFICATOR, null);
        // Null when the intent has no "id"; it is passed to the request as it is.
        id = getIntent().getStringExtra("id");

        // A push outside the known ids brings only its text, under "message_notif".
        String text = getIntent().hasExtra("text") ? getIntent().getStringExtra("text") : getIntent().getStringExtra("message_notif");
        ((TextView) findViewById(R.id.message_details_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.message_details_date)).setText(getIntent().getStringExtra("date"));
        // With neither "text" nor "message_notif" the body keeps its layout text; from API 24 the
        // flagged fromHtml is used, older versions take the single-argument form.
        if (text != null) {
            ((TextView) findViewById(R.id.message_details_text)).setText(Build.VERSION.SDK_INT >= 24
                    ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
        }

        findViewById(R.id.message_details_back).setOnClickListener(new MessageDetailsActivityBackListener(this));
        findViewById(R.id.message_details_delete).setOnClickListener(new MessageDetailsActivityDeleteListener(this));

        // Runs on every onCreate, so an activity recreated, for example on rotation, sends the
        // request again.
        markAsRead();
    }

    void markAsRead() {
        MessageActionRequest request = new MessageActionRequest(MessageFragment.MARK_AS_READ, identificator, id);
        // The action is signed as its String.valueOf text, in the same alphabetical key order as
        // the values.
        String signature = Encryptor.encrypt(Encryptor.createKeys("action", "hash", "m_id"),
                Encryptor.createValues(String.valueOf(request.getAction()), request.getHash(), request.getM_id()));

        ServiceGenerator.getServiceGenerator().getApiService()
                .message_action(request.getAction(), request.getHash(), request.getM_id(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageActionResponse>() {
                    @Override
                    public void onCompleted() {
                        // No default: success and every other answer do nothing, and a null
                        // message would throw here.
                        switch (service_message) {
                            case ServerResponses.EMPTY_HASH:
                            case ServerResponses.HASH_NOT_FOUND:
                                // The LOGIN event is posted before logging out and finishing, so a
                                // listener hears of it while this screen is still open.
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(MessageDetailsActivity.this);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MessageActionResponse response) {
                        service_message = response.getMessage();
                    }
                });
    }
}
