/*
 * Runs the forgot-password step: the user types an email, and the next button sends it to the
 * forgot_password call along with the app language and a signature. The request runs on a new
 * thread and its results are handled on the main thread. onNext copies the response's message,
 * user message, account type and cnp into fields, and onCompleted reads them to choose what to
 * show. A success posts a "save_pswd" ChangeFragmentEvent, an inactive account opens a dialog to
 * resend activation or change the email, and any other result shows the server's message.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.RegisterProxyActivity;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.ForgotRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.ForgotResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPswdEmailFragment extends BaseFragment {
    View v;
    Context context;
    RelativeLayout progress;
    /**
     * onNext writes these four fields, and onCompleted and the dialog listeners read them, so they
     * hold the last response received.
     */
    String userMessage;
    String account_type;
    String cnp;
    String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.forgot_pswd_email_fragment, container, false);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + ForgotPswdEmailFragment.class.getSimpleName()));

        context = getContext();
        progress = (RelativeLayout) v.findViewById(R.id.progress);

        Button next_button = (Button) v.findViewById(R.id.next_button);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's view is reached explicitly because the click parameter v, the
                // button itself, shadows the field.
                EditText email_et = (EditText) ForgotPswdEmailFragment.this.v.findViewById(R.id.email);
                String email = email_et.getText().toString();
                checkEmail(email);
            }
        });

        return v;
    }

    /**
     * email is final so the dialog's listeners can pass the same address to the resend and
     * change-email actions.
     */
    public void checkEmail(final String email) {
        ForgotRequest user = new ForgotRequest(email);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // Shown before the call and hidden in both onCompleted and onError, so a finished request
        // clears it either way.
        progress.setVisibility(View.VISIBLE);

        String signatureKeys, signatureValues, signature;

        // The signature is built from the key names and from the same email and language values
        // that are sent in the call, in the same order.
        signatureKeys = com.brisavik.sodexocard.Helpers.Encryptor.createKeys("email", "lang");
        signatureValues = com.brisavik.sodexocard.Helpers.Encryptor.createValues(user.getEmail(), LocaleHelper.getLanguage(context));

        signature = Encryptor.encrypt(signatureKeys, signatureValues);
        // By the Rx contract, onNext delivers the response before onCompleted, so the fields are
        // set by the time the switch reads them; a failure goes to onError instead.
        apiService.forgot_password(user.getEmail(), LocaleHelper.getLanguage(context), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ForgotResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE); // hide progress view.

                        // The server's message code picks the outcome: "success",
                        // "inactive_account", or any other value, which falls through to the
                        // default popup.
                        switch (message) {
                            case "success": {
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.confirm_reset_pswd));

                                ChangeFragmentEvent event = new ChangeFragmentEvent("save_pswd");
                                EventBus.getDefault().post(event);
                                break;
                            }

                            case "inactive_account": {
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.inactive_account_dialog);

                                TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);

                                // The server's text is placed in the dialog only while the
                                // fragment is attached; otherwise the layout's own text remains.
                                if(isAdded()) {
                                    dialog_content.setText(userMessage);
                                }

                                TextView dialog_resend = (TextView) dialog.findViewById(R.id.dialog_resend);
                                dialog_resend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoginPart1Fragment.resendActivationEmail(email);
                                        dialog.dismiss();
                                    }
                                });

                                TextView dialog_change_email = (TextView) dialog.findViewById(R.id.dialog_change_email);
                                dialog_change_email.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An account_type of "cu_card" opens the registration
                                        // activity with the cnp, the email and a tip of 2. Any
                                        // other type posts a "change_email" ChangeFragmentEvent
                                        // carrying the cnp, so another fragment can take over.
                                        if (account_type.equals("cu_card")) {
                                            Intent intent = new Intent(context, RegisterProxyActivity.class);
                                            intent.putExtra("CNP", cnp);
                                            intent.putExtra("email", email);
                                            intent.putExtra("tip", 2);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        } else {
                                            ChangeFragmentEvent event = new ChangeFragmentEvent("change_email", cnp);
                                            EventBus.getDefault().post(event);
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                dialog.show();
                                break;
                            }

                            default:
                                ServerResponses.showPopUp(context, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE); // hide progress view.
                        // Any error the call reports shows the generic try-again text rather than
                        // a server message.
                        ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(ForgotResponse response) {
                        message = response.getMessage();
                        userMessage = response.getUserMessage();
                        account_type = response.account_type;
                        cnp = response.cnp;
                    }
                });

    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources resources = getResources();
        // Resets the title, description and button text from the current resources.
        TextView title = (TextView) v.findViewById(R.id.textView2);
        TextView description = (TextView) v.findViewById(R.id.textView5);
        Button button = (Button) v.findViewById(R.id.next_button);

        title.setText(resources.getString(R.string.forgot_pswd_title));
        description.setText(resources.getString(R.string.forgot_pswd_description));
        button.setText(resources.getString(R.string.forgot_pswd_button));
    }
}
