/*
 * Lets a user set a new password, using a token passed in through the fragment arguments.
 * onCreateView inflates the layout, masks both password fields and wires the next button, which
 * compares the two entries and either shows a mismatch popup or calls changePassword.
 * changePassword shows the spinner, builds an encrypted string from the password and token with
 * Encryptor, and sends it together with the plain values through the ApiService. onNext stores the
 * server's message and onCompleted, on the main thread, maps that message to a popup and, on
 * success, posts a ChangeFragmentEvent on the EventBus.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.ChangePasswordRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.ChangePasswordResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPswdNewFragment extends BaseFragment{
    /**
     * Root of the inflated layout; the click listener finds the password fields through it.
     */
    View v;
    Context context;
    /**
     * Stays null if the fragment has no arguments, and is an empty string if the arguments lack
     * the "token" key.
     */
    private String token;
    /**
     * Written by onNext and read by onCompleted. It is never cleared, so it keeps the last message
     * received across requests.
     */
    private String message;

    //spinner
    RelativeLayout progress;

    /**
     * Stores the token under the "token" key, which onCreateView reads back from the arguments.
     */
    public static ForgotPswdNewFragment newInstance(String token) {
        ForgotPswdNewFragment forgotPswdNewFragment = new ForgotPswdNewFragment();
        Bundle args = new Bundle();
        args.putString("token",token);
        forgotPswdNewFragment.setArguments(args);
        return forgotPswdNewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.forgot_pswd_new_fragment, container, false);

        //crashlytics log
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment "+ForgotPswdNewFragment.class.getSimpleName()));

        // Cached so the observer callbacks can reach resources and show popups.
        context = getContext();

        progress = (RelativeLayout)v.findViewById(R.id.progress);

        if (getArguments() != null) {
            // The second argument makes the token "" when the key is absent.
            token = getArguments().getString("token", "");
        }

        EditText newPwsd = (EditText)v.findViewById(R.id.new_pswd);
        // The typeface is set to the default and the transformation method masks the typed
        // characters, so the field hides input without changing font.
        newPwsd.setTypeface(Typeface.DEFAULT);
        newPwsd.setTransformationMethod(new PasswordTransformationMethod());

        EditText confNewPwsd = (EditText)v.findViewById(R.id.conf_new_pswd);
        confNewPwsd.setTypeface(Typeface.DEFAULT);
        confNewPwsd.setTransformationMethod(new PasswordTransformationMethod());

        //set button listener
        Button nextButton = (Button)v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click parameter v shadows the field, so the root view is reached through the
                // outer instance to look up the fields again.
                EditText newPwsd = (EditText) ForgotPswdNewFragment.this.v.findViewById(R.id.new_pswd);
                EditText confNewPwsd = (EditText) ForgotPswdNewFragment.this.v.findViewById(R.id.conf_new_pswd);

                String new_pswd = newPwsd.getText().toString();
                String conf_new_pswd = confNewPwsd.getText().toString();

                //parola noua si confirmarea parolei sa fie identice
                if (new_pswd.equals(conf_new_pswd))
                    changePassword(new_pswd,token);
                else
                    ServerResponses.showPopUp(ForgotPswdNewFragment.this.getContext(),"",ForgotPswdNewFragment.this.context.getResources().getString(R.string.error_diffrent_password_desc));
            }
        });

        return v;
    }

    /**
     * The password and token are sent twice: as plain parameters and inside the encrypted JSON
     * string.
     */
    public void changePassword(String password,String token){
        final ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(password,token);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // Shown before the request starts; only onCompleted or onError hides it again.
        this.progress.setVisibility(View.VISIBLE);

        //encrypt the parameters
        String keys = Encryptor.createKeys("password","token");
        // Values are given in the same order as the keys above, password first and then token.
        String values = Encryptor.createValues(changePasswordRequest.getPassword(),changePasswordRequest.getToken());

        String jsonStr = Encryptor.encrypt(keys,values);

        // subscribeOn runs the network call on a new thread, and observeOn brings the callbacks
        // back to the main thread so they can change views and show popups.
        apiService.change_password(changePasswordRequest.getPassword(), changePasswordRequest.getToken(), jsonStr)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChangePasswordResponse>() {
                    @Override
                    public void onCompleted() {
                        ForgotPswdNewFragment.this.progress.setVisibility(View.GONE);

                        // message is only set in onNext; a Java switch on a null String throws
                        // NullPointerException, so this relies on onNext having run before
                        // onCompleted.
                        // "empty_token" and "token_not_found" both show the same generic retry
                        // text, because neither is something the user can correct.
                        // Any message not listed below shows no popup; only the spinner is hidden.
                        switch (ForgotPswdNewFragment.this.message){
                            case "empty_password":
                                ServerResponses.showPopUp(ForgotPswdNewFragment.this.context,ForgotPswdNewFragment.this.context.getResources().getString(R.string.error_required_field),ForgotPswdNewFragment.this.context.getResources().getString(R.string.error_empty_password));
                                break;
                            case "empty_token":
                                ServerResponses.showPopUp(ForgotPswdNewFragment.this.context,"","A aparut o eroare.Te rugam sa mai incerci o data!");
                                break;
                            case "token_not_found":
                                ServerResponses.showPopUp(ForgotPswdNewFragment.this.context,"","A aparut o eroare.Te rugam sa mai incerci o data!");
                                break;
                            case "expired_token":
                                ServerResponses.showPopUp(ForgotPswdNewFragment.this.context,"",ForgotPswdNewFragment.this.context.getResources().getString(R.string.error_expired_token));
                                break;
                            case "success":
                                //Closes the virtual keyboard
                                final InputMethodManager inputManager = (InputMethodManager) ForgotPswdNewFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus returns null when no view holds focus, and in
                                // that case hiding the keyboard is skipped.
                                if (ForgotPswdNewFragment.this.getActivity().getCurrentFocus() != null) {
                                    inputManager.hideSoftInputFromWindow(ForgotPswdNewFragment.this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                ServerResponses.showPopUp(ForgotPswdNewFragment.this.context,"",getResources().getString(R.string.success_password_changed));
                                // Posted on the default EventBus after the success popup is shown;
                                // "save_pswd" is the tag carried by the event.
                                EventBus.getDefault().post(new ChangeFragmentEvent("save_pswd"));
                        }
                    }

                    // Only hides the spinner. No popup is shown and message is left unchanged.
                    @Override
                    public void onError(Throwable e) {
                        //stop the spinner
                        ForgotPswdNewFragment.this.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ChangePasswordResponse changePasswordResponse) {
                        // Only records the message; the popup is chosen later, in onCompleted.
                        message = changePasswordResponse.getMessage();
                    }
                });
    }

    /**
     * Adds nothing to the base behaviour and only delegates to super.
     */
    @Override
    protected void refreshTexts() {
        super.refreshTexts();
    }
}
