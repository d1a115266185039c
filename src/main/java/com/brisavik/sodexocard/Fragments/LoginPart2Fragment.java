/*
 * Collects a new e-mail address for the cnp passed in through the fragment arguments, checks its
 * format on the device, and sends it to the change_email web call together with a key that
 * Encryptor builds from the cnp, e-mail and language. The call runs on a new thread and reports
 * back on the main thread. onNext stores the server's message, and onCompleted hides the loading
 * dialog and turns that message into a popup or a screen change. Screen changes go out as
 * ChangeFragmentEvent posts on the default EventBus, and the subscription field keeps the call so
 * onDestroy can unsubscribe it.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.ChangeEmailRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.ChangeEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login fragment
 */
public class LoginPart2Fragment extends BaseFragment {
    /**
     * Read from the arguments in onCreateView; stays null when the fragment has no arguments.
     */
    String cnp;
    /**
     * Captured in onCreateView so the response callbacks can build popups and dialogs with it.
     */
    Context context;
    /**
     * Overwritten with the field's current text on each button press, before validation.
     */
    String email;
    /**
     * Loading view
     */
    RelativeLayout progress;
    /**
     * Written by onNext and read by onCompleted, which RxJava calls after the values, to choose
     * the outcome shown to the user.
     */
    String message;
    /**
     * The e-mail change in flight, released when the screen goes away.
     */
    Subscription subscription;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * travels through the arguments set in newInstance instead.
     */
    public LoginPart2Fragment() {
    }

    /**
     * Puts cnp in the arguments bundle under "cnp", so it survives the fragment being recreated
     * and is read back in onCreateView.
     */
    public static LoginPart2Fragment newInstance(String cnp) {
        Bundle arguments = new Bundle();
        LoginPart2Fragment frg = new LoginPart2Fragment();
        arguments.putString("cnp", cnp);
        frg.setArguments(arguments);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        /* Set layout */
        final View v = inflater.inflate(R.layout.login_part2_fragment, container, false);
        // Records a content view named "Fragment LoginPart2Fragment" each time the view is built.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + LoginPart2Fragment.class.getSimpleName()));

        context = getContext();

        /* Set loading view */
        progress = (RelativeLayout) v.findViewById(R.id.progress);

        if (getArguments() != null) {
            // A bundle without the "cnp" key gives an empty string rather than null.
            cnp = getArguments().getString("cnp", "");
        }

        /* Set click on button */
        Button confirmButton = (Button) v.findViewById(R.id.conf_new_email);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics is initialised on every press, just before the click event is sent.
                Analytics.initalize(getContext());
                Analytics.sendEvent(
                        Analytics.CATEGORY_CLICK,
                        Analytics.ACTION_CONFIRMA,
                        Analytics.SCREEN_EMAIL_NOU_LA_CONT_INACTIV
                );

                // The field is looked up at click time, so the text is whatever the user has typed
                // by then.
                EditText campEmail = (EditText) v.findViewById(R.id.camp_email);
                email = campEmail.getText().toString();

                // An empty field fails this pattern too, so no request is sent and only the
                // invalid-email popup appears.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_invalid_email));
                } else {

                    // The request object only carries cnp and email to the getters used below.
                    final ChangeEmailRequest request = new ChangeEmailRequest(cnp, email);
                    ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
                    // Shown before the call starts and hidden in both onCompleted and onError, so
                    // it closes whether the call succeeds or fails.
                    LoadingDialog.getInstance().show(getActivity());

                    String lang = LocaleHelper.getLanguage(context);
                    // Names and values are given in the same order, cnp, email, lang, as the first
                    // three arguments of change_email.
                    String key = Encryptor.encrypt(Encryptor.createKeys("cnp", "email", "lang"),
                            Encryptor.createValues(request.getCnp(), request.getEmail(), lang));

                    // subscribeOn keeps the network call off the main thread; observeOn brings the
                    // callbacks back to it so they can show dialogs.
                    subscription = apiService.change_email(request.getCnp(), request.getEmail(), LocaleHelper.getLanguage(context), key)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ChangeEmailResponse>() {
                                @Override
                                public void onCompleted() {
                                    LoadingDialog.getInstance().hide();
                                    // "empty_email" and "empty_cnp" show a required-field popup,
                                    // "active_account" offers login or password recovery,
                                    // "success" confirms and goes to login, and any other text
                                    // does nothing beyond hiding the loading dialog.
                                    switch (message) {
                                        case "empty_email":
                                            ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field),
                                                    getResources().getString(R.string.error_empty_email));
                                            break;
                                        case "empty_cnp":
                                            ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field),
                                                    getResources().getString(R.string.error_empty_cnp));
                                            break;
                                        case "active_account":
                                            // The dialog cannot be cancelled, so it closes only
                                            // through one of its two buttons, each posting a
                                            // ChangeFragmentEvent.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage(context.getResources().getString(R.string.error_active_account))
                                                    .setCancelable(false)
                                                    .setPositiveButton(context.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            //Login
                                                            EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                                        }
                                                    })
                                                    .setNegativeButton(context.getResources().getString(R.string.forgot_password), new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            //Forgot
                                                            EventBus.getDefault().post(new ChangeFragmentEvent(Events.FORGOT));
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();
                                            alert.show();

                                            break;
                                        case "success":

                                            ServerResponses.showPopUp(context, "", getResources().getString(R.string.email_change_success));

                                            // The success popup is shown first, then the event
                                            // asks for the login screen.
                                            EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onError(final Throwable e) {
                                    // The user sees the change failed and can press the button
                                    // again.
                                    LoadingDialog.getInstance().hide();
                                    // After onError RxJava does not call onCompleted, so the
                                    // message switch is not run for a failed call.
                                    ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_try_again));
                                }

                                @Override
                                public void onNext(final ChangeEmailResponse response) {
                                    // If several responses arrive, only the last message is kept
                                    // for onCompleted.
                                    message = response.getMessage();
                                }
                            });

                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null when no valid address was ever submitted; unsubscribing stops the callbacks
        // from running after the fragment is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
