/*
 * Runs the first login screen: it reads email and password, asks for location permission, and
 * sends a signed login request whose reply picks the next screen. Fingerprint login reuses the
 * credentials saved after an earlier successful login: FingerRecognitionHelper reports success
 * through the EventBus, and onEvent reads and unseals those credentials and calls the same login
 * method. Each web call stores reply fields in shared static fields in onNext and branches on them
 * in onCompleted. Calls go into a CompositeSubscription that getCompositeSubscription recreates
 * after onDestroy. The fragment registers on the default EventBus in onCreateView and unregisters
 * in onDestroyView.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.ConfirmCNPActivity;
import com.brisavik.sodexocard.Activities.RegisterCNPActivity;
import com.brisavik.sodexocard.Activities.RegisterProxyActivity;
import com.brisavik.sodexocard.Activities.SendSMSActivity;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.ClearBackstackEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.ShowTutorialEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.FingerPrint.FingerCryptoHelper;
import com.brisavik.sodexocard.Helpers.FingerPrint.FingerPrintAuthSuccessfulEvent;
import com.brisavik.sodexocard.Helpers.FingerPrint.FingerRecognitionHelper;
import com.brisavik.sodexocard.Helpers.KeyboardUtils;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Helpers.location.BackgroundLocationService;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.LoginRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.ResendActivationEmailRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserMessagesRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.LoginResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ResendActivationEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserMessagesResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginPart1Fragment extends BaseFragment {
    Button btnLogin;
    EditText etMail, etPass;
    /**
     * These are static so the static resendActivationEmail can reach them. message is written by
     * three observers (login, resend and unread messages), so each onCompleted switches on
     * whatever the latest onNext stored. If a call completes without emitting an item, message
     * keeps its previous value.
     */
    static String message, userMessage, identificator, account_type, cnp, hidden_email;
    static int unread_msg_num;
    TextView tvForgotPass, tvNewAcc;
    /**
     * Both come from the login reply. When shouldVerifyNumber is true, a successful login also
     * opens SendSMSActivity and passes phone to it.
     */
    private boolean shouldVerifyNumber;
    private String phone;

    // Variabile scannare amprenta
    FingerRecognitionHelper fingerRecognitionHelper;
    RelativeLayout scanLayout;
    /**
     * Set when a login succeeds. After that, canScanFingerPrint returns false for this instance,
     * so the fingerprint prompt is not armed again if the view is rebuilt.
     */
    private boolean stopScanningLikeMad = false;

    static RelativeLayout progress;
    /**
     * Assigned in onCreateView and shared by every instance. The static resendActivationEmail
     * depends on these fields because it has no instance to ask for an activity.
     */
    static SharedPreferences sharedpreferences;
    static Context context;

    /**
     * Request code sent with the coarse and fine location request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 0;
    /**
     * Holds the login and unread-message calls so that onDestroy can cancel them together. It is
     * set to null there, which is why several methods recreate it before use.
     */
    CompositeSubscription subscription;
    EventBus eventBus;

    private boolean someBoolean = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This preferences file holds the device token, the stored login email, the sealed
        // password, the fingerprint setting, the session identifier and the unread count used
        // below.
        sharedpreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        subscription = new CompositeSubscription();

        // Any exception from registering is swallowed. If registration fails, the fragment never
        // receives FingerPrintAuthSuccessfulEvent, and fingerprint login does nothing visible.
        try {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        } catch (Exception ex) {
            //ignored
        }

        KeyboardUtils.hideSoftKeyboard(getActivity());
        final View root = inflater.inflate(R.layout.login_part1_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment "+LoginPart1Fragment.class.getSimpleName()));

        context = getContext();
        progress = root.findViewById(R.id.progress);
        etMail = root.findViewById(R.id.login_email);
        etPass = root.findViewById(R.id.login_pswd);

        // Setting the default typeface before applying the transformation keeps the masked
        // password in the same font as the email field.
        etPass.setTypeface(Typeface.DEFAULT);
        etPass.setTransformationMethod(new PasswordTransformationMethod());
        Button button =  root.findViewById(R.id.eye_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText pswdEditText = root.findViewById(R.id.login_pswd);
                // The field shows its text only when the input type is exactly text plus password
                // variation. Every other value, including the visible-password variation set on a
                // previous tap, switches it back to masked.
                if (pswdEditText.getInputType() == (InputType.TYPE_CLASS_TEXT |
                                                                    InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    pswdEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                                                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pswdEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                                                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can change the field's font and cursor, so the email
                // field's typeface is copied back and the cursor is moved to the end of the text.
                pswdEditText.setTypeface(etMail.getTypeface());
                pswdEditText.setSelection(pswdEditText.getText().length());
            }
        });

        tvNewAcc = root.findViewById(R.id.new_account);
        tvNewAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics is initialised on every click before sending, here and in the dialog
                // handlers below.
                Analytics.initalize(getContext());
                Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_LOGIN_CONT_NOU, Analytics.SCREEN_LOGIN);
                Intent intent = new Intent(getContext(), RegisterCNPActivity.class);
                startActivity(intent);
            }
        });

        tvForgotPass = root.findViewById(R.id.forgot_pswd);
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftKeyboard(getActivity());
                // Navigation runs through an EventBus post that the hosting screen handles; the
                // fragment does not swap itself.
                EventBus.getDefault().post(new ChangeFragmentEvent(Events.FORGOT));
            }
        });

        /***** login button action *****/
        btnLogin = root.findViewById(R.id.login_button);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = etMail.getText().toString();
                final String password = etPass.getText().toString();

                // Permission counts as missing only when both coarse and fine are denied. For
                // example, with coarse granted and fine denied, the first check fails, the
                // condition is false, and login proceeds at once.
                boolean permissionGranted = true;
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }

                if (!permissionGranted) {
                    // The answer arrives in onRequestPermissionsResult, which logs in whether or
                    // not the user grants access.
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                         Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                } else {
                    // login returns as soon as the request is subscribed, so the location service
                    // starts while the login call is still in flight.
                    login(email, password);
                    getActivity().startService(new Intent(getActivity(), BackgroundLocationService.class));
                }
            }
        });

        // Setup amprenta
        scanLayout = root.findViewById(R.id.scan_layout);
        fingerRecognitionHelper = new FingerRecognitionHelper(getActivity());
        // The scan layout is shown and scanning starts only when stored credentials and the
        // setting allow it. A successful scan comes back later as FingerPrintAuthSuccessfulEvent.
        if (canScanFingerPrint()) {
            scanLayout.setVisibility(View.VISIBLE);
            fingerRecognitionHelper.startAuthentification();
        } else {
            scanLayout.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops pending replies, so no onCompleted from this fragment's login or
        // unread-message calls runs after destruction.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    private boolean canScanFingerPrint() {
        if (stopScanningLikeMad) {
            return false;
        }
        // An empty string means nothing was stored. Both values are written only in the logged
        // branch of login, so fingerprint login is possible only after one successful password
        // login.
        String email = sharedpreferences.getString("login_email", "");
        String pass = sharedpreferences.getString("login_pass", "");

        Boolean isEnabledSettings =
                sharedpreferences.getBoolean("pref_fingerprint",
                        false);

        // All four conditions must hold: the stored email and sealed password are non-empty, the
        // user setting is on, and the helper reports FullySupported.
        return !email.equals("") && !pass.equals("") && isEnabledSettings &&
                fingerRecognitionHelper.getFingerRecognitionState() ==
                        FingerRecognitionHelper.FingerRecognitionState.FullySupported;
    }

    /**
     * Sends the login request and, on the main thread, routes the user by the reply's message.
     * Both the button path and the fingerprint path end here with plain-text credentials.
     */
    private void login(final String email, final String password) {
        // The loading dialog is hidden in both onCompleted and onError, so every finished request
        // clears it.
        LoadingDialog.getInstance().show(getActivity());

        // Falls back to an empty token when no registration token has been stored yet.
        final String deviceToken = sharedpreferences.getString("regIdToken", "");
        final LoginRequest loginRequest = new LoginRequest(email, password, deviceToken);
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        // The email is saved before the request is sent, so it is stored even when login fails.
        sharedpreferences.edit().putString("email", email).apply();

        // Keys and values are paired by position, and the values must be the same ones passed to
        // service.login in the same order. If a parameter is added to one list and not the other,
        // the security key no longer matches the request.
        String[] auth_keys = {"app_version", "deviceToken", "email", "lang", "os", "password"};
        String[] auth_values = {"1.6.5", loginRequest.getToken(), loginRequest.getEmail(),
                LocaleHelper.getLanguage(context),
                loginRequest.getOs(), loginRequest.getPassword()};
        String request_securitykey = Encryptor.createKeys(auth_keys);
        String request_hash = Encryptor.createValues(auth_values);
        // The security key is derived from the combined key names and the combined values, and is
        // sent as the last argument of the call.
        String securitykey = Encryptor.encrypt(request_securitykey, request_hash);

        // The network work runs on the IO scheduler and callbacks come back on the main thread, so
        // the dialogs and intents in onCompleted touch views safely. The version string must match
        // the one in auth_values.
        getCompositeSubscription().add(service.login("1.6.5", loginRequest.getToken(), loginRequest.getEmail(),
                LocaleHelper.getLanguage(context),
                loginRequest.getOs(), loginRequest.getPassword(),securitykey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // Branches on the message that onNext stored: inactive_account shows a
                        // dialog, logged finishes login, the two proxy codes open the proxy
                        // registration screen, and any other code shows the server's userMessage.
                        switch (message) {
                            case "inactive_account":
                                // The inactive-account dialog offers two actions: resend the
                                // activation email, or change the address by a route chosen by
                                // account_type.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.inactive_account_dialog);
                                TextView dialog_content = dialog.findViewById(R.id.dialog_content);
                                dialog_content.setText(userMessage);
                                TextView dialog_resend = dialog.findViewById(R.id.dialog_resend);
                                dialog_resend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Analytics.initalize(getContext());
                                        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_RETRIMITERE_EMAIL, Analytics.SCREEN_LOGARE_CONT_INACTIV);
                                        resendActivationEmail(email);
                                        dialog.dismiss();
                                    }
                                });
                                TextView dialog_change_email = dialog.findViewById(R.id.dialog_change_email);
                                dialog_change_email.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Analytics.initalize(getContext());
                                        Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_SCHIMBARE_ADRESA, Analytics.SCREEN_LOGARE_CONT_INACTIV);
                                        // For account_type cu_card the user goes to
                                        // RegisterProxyActivity with tip 2 and the CNP and email.
                                        // Every other type goes to ConfirmCNPActivity with only
                                        // the CNP.
                                        if (account_type.equals("cu_card")) {
                                            Intent intent = new Intent(context, RegisterProxyActivity.class);
                                            intent.putExtra("CNP", cnp);
                                            intent.putExtra("email", email);
                                            intent.putExtra("tip", 2);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        } else {
                                            Intent intent = new Intent(getActivity(), ConfirmCNPActivity.class);
                                            intent.putExtra("cnp", cnp);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                                break;
                            case "logged":

                            {
                                // Set before anything else, so no later fingerprint attempt in
                                // this fragment is armed after a successful login.
                                stopScanningLikeMad = true;
                                // Starts a separate call that stores the unread count. It reads
                                // the static identificator filled by onNext just before.
                                hasUnreadMessages(identificator);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("token_identificator", identificator);
                                editor.putString("login_email", email);
                                // Only the sealed form of the password is stored. onEvent opens it
                                // again for fingerprint login.
                                editor.putString("login_pass", FingerCryptoHelper.seal(password));
                                editor.apply();
                                EventBus eventBus = EventBus.getDefault();

                                // Clearing the back stack first means the dashboard becomes the
                                // only screen, so Back does not return to login. The tutorial
                                // event follows the navigation.
                                eventBus.post(new ClearBackstackEvent());
                                eventBus.post(new ChangeFragmentEvent("dashboard"));

                                eventBus.post(new ShowTutorialEvent());
                                if (context != null && getActivity() != null) {
                                    InputMethodManager inputManager = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (getActivity().getCurrentFocus() != null &&
                                    getActivity().getCurrentFocus().getWindowToken() != null &&
                                    inputManager != null) {
                                        inputManager.hideSoftInputFromWindow(
                                        getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                    }

                                    // Phone verification opens on top of the dashboard, and the
                                    // flag tells that screen the request came from login.
                                    if (shouldVerifyNumber) {
                                        Intent intent = new Intent(context, SendSMSActivity.class);
                                        intent.putExtra("email", email);
                                        intent.putExtra(
                                                "prefs_phone",
                                                phone);
                                        intent.putExtra(
                                                "validate_phone_from_login",
                                                true);
                                        startActivity(intent);
                                    }
                                    break;
                                }
                                // without an attached context this falls through to the proxy screen
                            }
                            // Two spellings of the same reply share one branch; both open
                            // RegisterProxyActivity with tip 0 and the entered email.
                            case "proxy_confirm":
                            case "confirm_proxy": {
                                Intent intent = new Intent(context, RegisterProxyActivity.class);
                                intent.putExtra("email", email);
                                intent.putExtra("tip", 0);
                                startActivity(intent);
                                break;
                            }
                            default:
                                // Unknown codes, including wrong credentials, show the
                                // server-supplied userMessage with an empty title.
                                ServerResponses.showPopUp(context, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures give a generic retry message, not the server
                        // text.
                        Log.e("web", e.toString());
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        // Only copies the reply into fields; all branching waits for onCompleted
                        // so it runs once with the full reply.
                        message = loginResponse.getMessage();
                        userMessage = loginResponse.getUserMessage();
                        identificator = loginResponse.getIdentificator();
                        account_type = loginResponse.getAccountType();
                        cnp = loginResponse.cnp;
                        hidden_email = loginResponse.getHidden_email();
                        shouldVerifyNumber = loginResponse.shouldVerifyNumber();
                        phone = loginResponse.getPhone();
                    }
                }));
    }

    /**
     * Static, and it uses the static context. The call is not added to any CompositeSubscription,
     * so destroying the fragment does not cancel it.
     */
    public static void resendActivationEmail(final String email) {
        ResendActivationEmailRequest resendActivationEmailRequest = new ResendActivationEmailRequest(email);
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();

        LoadingDialog.getInstance().show(context);

        // Same signing scheme as login: key names and values are paired in the order email, lang,
        // matching the arguments of resend_activation_email.
        String[] auth_keys = {"email", "lang"};
        String[] auth_values = {resendActivationEmailRequest.getEmail(),
                                LocaleHelper.getLanguage(context)};
        String request_securitykey = Encryptor.createKeys(auth_keys);
        String request_hash = Encryptor.createValues(auth_values);
        String securitykey = Encryptor.encrypt(request_securitykey, request_hash);

        // Runs on a new thread rather than the IO scheduler, and observes on the main thread for
        // the dialogs.
        service.resend_activation_email(resendActivationEmailRequest.getEmail(),LocaleHelper.getLanguage(context),securitykey)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResendActivationEmailResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // success, email_not_found and empty_email show popups built from local
                        // strings. active_account offers a choice between returning to login and
                        // going to forgot password. Any other code shows nothing.
                        switch (message) {
                            case "success":
                                if(context != null) {
                                    ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.success_send_confirmation_email));
                                }
                                break;
                            case "email_not_found":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.error_email_not_found));
                                break;
                            case "empty_email":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_email));
                                break;
                            case "active_account":
                                // Not cancelable, so the user must pick one of the two navigation
                                // buttons.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(context.getResources().getString(R.string.error_active_account))
                                       .setCancelable(false)
                                       .setPositiveButton(context.getResources().getString(R.string.login),
                                                          new DialogInterface.OnClickListener() {
                                                               public void onClick(DialogInterface dialog, int id) {
                                                                      EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                                               }
                                                          })
                                       .setNegativeButton(context.getResources().getString(R.string.forgot_password),
                                                          new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                       EventBus.getDefault().post(new ChangeFragmentEvent(Events.FORGOT));
                                                                }
                                                          });
                                builder.create().show();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only clear the loading dialog; no message is shown.
                        LoadingDialog.getInstance().hide();
                    }

                    @Override
                    public void onNext(ResendActivationEmailResponse resendActivationEmailResponse) {
                        // Writes the same static message field that the login observer uses.
                        message = resendActivationEmailResponse.getMessage();
                    }
                });
    }

    /**
     * Fetches the unread message count for the session. The request is built from the static
     * identificator field, not from the parameter with the same name.
     */
    public void hasUnreadMessages(final String identificator) {
        UserMessagesRequest userMessagesRequest = new UserMessagesRequest(LoginPart1Fragment.identificator);
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();

        // Single-field signature over the hash, using the same Encryptor steps as the other calls.
        String[] auth_keys = {"hash"};
        String[] auth_values = {userMessagesRequest.getHash()};
        String request_securitykey = Encryptor.createKeys(auth_keys);
        String request_hash = Encryptor.createValues(auth_values);
        String securitykey = Encryptor.encrypt(request_securitykey, request_hash);
        getCompositeSubscription().add(service.user_messages(userMessagesRequest.getHash(), securitykey)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserMessagesResponse>() {
                    @Override
                    public void onCompleted() {
                        // A missing or empty hash means the session is not valid: the user is sent
                        // back to login and logged out. Only success stores the count, and 0
                        // changes nothing.
                        switch (message) {
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "0":
                                break;
                            case "success":
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                // unread_msg_num was stored by onNext before onCompleted runs, so
                                // the saved count belongs to this reply.
                                editor.putInt("unread_messages", unread_msg_num);
                                editor.apply();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNext(UserMessagesResponse userMessagesResponse) {
                        message = userMessagesResponse.getMessage();
                        unread_msg_num = userMessagesResponse.unread_nr;
                    }

                    @Override
                    public void onError(Throwable e) {}
                }));
    }

    /**
     * Called through EventBus (registered in onCreateView) after a successful fingerprint scan. It
     * logs in with the stored email and the unsealed stored password, exactly as if they had been
     * typed.
     */
    public void onEvent(FingerPrintAuthSuccessfulEvent event) {
        String email = sharedpreferences.getString("login_email", "");
        String pass = FingerCryptoHelper.open(sharedpreferences.getString("login_pass", ""));

        login(email, pass);
    }

    /*** on click login after location access callback ***/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The credentials are read from the fields at callback time, so text edited while the
        // permission dialog was open is what gets sent.
        final String email = etMail.getText().toString();
        final String password = etPass.getText().toString();
        // The subscription may have been nulled by onDestroy; login also recreates it through
        // getCompositeSubscription.
        if (subscription == null) {
            subscription = new CompositeSubscription();
        }
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                // Login still runs, but the location service does not start.
                if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login(email, password);
                    getActivity().startService(new Intent(getActivity(), BackgroundLocationService.class));

                }  // else - user did not allow to use location services
                else  {
                    login(email, password);
                }
            }
        }
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        // Recreated before the isAdded check, so a detached fragment still gets a usable
        // container.
        if (subscription == null){
            subscription = new CompositeSubscription();
        }
        // Returns before touching resources or views when the fragment is not attached, since
        // getResources needs a host.
        if (!isAdded()) return;
        Resources resources = getResources();
        etMail.setHint(resources.getString(R.string.hint_email));
        etPass.setHint(resources.getString(R.string.hint_pswd));
        tvForgotPass.setText(resources.getString(R.string.login_forgot_pswd));
        tvNewAcc.setText(resources.getString(R.string.login_new_account));
        btnLogin.setText(resources.getString(R.string.login));
    }

    public CompositeSubscription getCompositeSubscription() {
        // A CompositeSubscription that has been unsubscribed cancels anything added to it right
        // away, so a new one is built after onDestroy instead of reusing the old one.
        if (subscription == null || subscription.isUnsubscribed()){
            subscription = new CompositeSubscription();
        }
        return subscription;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checking registration first avoids unregistering an instance whose registration failed
        // in onCreateView.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

}
