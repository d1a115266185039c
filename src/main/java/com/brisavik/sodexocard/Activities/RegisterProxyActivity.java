/*
 * Joins the three card-number boxes into one string, sends it to one of two signed server calls
 * chosen by tip, and turns the answer into a field error, a pop-up or the next screen. onCreate
 * reads the extras and wires the boxes and buttons. sendProxy and resendProxyEmail each subscribe
 * an Observer: its onNext stores the server's message and userMessage in shared fields, and its
 * onCompleted switches on them, so the answer is read only after it has been stored. proxyAccepted
 * holds what each tip does on success. The loading dialog is shown before each request and hidden
 * in both onCompleted and onError.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CheckProxyRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.ConfirmProxyRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.ResendProxyEmailRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The card number (proxy) in three boxes of four digits. "tip" 0: the account confirms its card
 * (confirm_proxy mails a link, resend_proxy_email sends it again); 1: registration step 2, the number goes back to RegisterCNPActivity;
 * 2: an inactive account with card proves it before changing its e-mail (check_proxy by CNP).
 */
public class RegisterProxyActivity extends AppCompatActivity {

    /**
     * The three boxes of the card number, concatenated in the order proxy1, proxy2, proxy3 to form
     * the value sent.
     */
    EditText proxy1, proxy2, proxy3;
    /**
     * cnp and email come from the launching intent. message and userMessage are written by onNext
     * of the request that ran last and read in its onCompleted.
     */
    String cnp, email, message, userMessage;
    /**
     * Defaults to 0 when the extra is missing. It picks the request, the analytics event, whether
     * the resend button shows, and the outcome on success.
     */
    int tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_proxy);

        cnp = getIntent().getStringExtra(Constants.CNP);
        email = getIntent().getStringExtra("email");
        tip = getIntent().getIntExtra("tip", 0);

        proxy1 = findViewById(R.id.register_proxy1);
        proxy2 = findViewById(R.id.register_proxy2);
        proxy3 = findViewById(R.id.register_proxy3);
        // Only the first two boxes get a watcher, each given the box after it; the third box has
        // no next box.
        proxy1.addTextChangedListener(new RegisterProxyActivityNextFieldWatcher(this, proxy2));
        proxy2.addTextChangedListener(new RegisterProxyActivityNextFieldWatcher(this, proxy3));

        findViewById(R.id.register_proxy_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent only for registration step 2, before the request
                // starts.
                if (tip == 1) {
                    Analytics.initalize(RegisterProxyActivity.this);
                    Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_PASUL_URMATOR, Analytics.SCREEN_INRG_2);
                }
                sendProxy();
            }
        });

        View resend = findViewById(R.id.register_proxy_resend);
        // The resend button appears only for tip 0, the flow whose success mails a link. GONE also
        // removes the space the button would take.
        resend.setVisibility(tip == 0 ? View.VISIBLE : View.GONE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendProxyEmail();
            }
        });
    }

    void sendProxy() {
        // No length check is made here, so an empty or partial number is still sent; for example
        // "1234" + "5678" + "9012" gives "123456789012".
        final String proxy = proxy1.getText().toString() + proxy2.getText().toString() + proxy3.getText().toString();
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        LoadingDialog.getInstance().show(this);

        Observable<? extends BaseResponse> observable;
        // Tip 0 confirms by email. Tips 1 and 2 both check the number against the CNP. Each
        // signature is built from keys and values in the same order as the request's arguments.
        if (tip == 0) {
            ConfirmProxyRequest request = new ConfirmProxyRequest(email, proxy);
            observable = service.confirm_proxy(request.getEmail(), request.getProxy(),
                    Encryptor.encrypt(Encryptor.createKeys("email", "proxy"), Encryptor.createValues(request.getEmail(), request.getProxy())));
        } else {
            CheckProxyRequest request = new CheckProxyRequest(cnp, proxy);
            observable = service.check_proxy(request.getCnp(), request.getProxy(),
                    Encryptor.encrypt(Encryptor.createKeys("cnp", "proxy"), Encryptor.createValues(request.getCnp(), request.getProxy())));
        }

        // The request runs on a new thread and the callbacks run on the main thread, so they can
        // touch the views and the dialog.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        switch (message) {
                            case ServerResponses.SUCCES:
                                proxyAccepted(proxy);
                                break;
                            // The proxy errors are all shown on the first box, since the number
                            // has no single field.
                            case ServerResponses.EMPTY_PROXY:
                                proxy1.setError(getString(R.string.error_empty_proxy));
                                break;
                            case ServerResponses.WRONG_PROXY:
                                proxy1.setError(getString(R.string.error_wrong_proxy));
                                break;
                            case ServerResponses.PROXY_NOT_FOUND:
                                proxy1.setError(getString(R.string.error_proxy_not_found));
                                break;
                            case ServerResponses.PROXY_ALREADY_CONFIRMED:
                                // The card is already the account's: what the change of e-mail asks to show.
                                if (tip == 2) {
                                    proxyAccepted(proxy);
                                } else {
                                    ServerResponses.showPopUp(RegisterProxyActivity.this, "", getString(R.string.register_error_proxy_confirmed));
                                }
                                break;
                            // For any other message, the server's own userMessage is shown as
                            // given.
                            default:
                                ServerResponses.showPopUp(RegisterProxyActivity.this, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(RegisterProxyActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        message = response.getMessage();
                        userMessage = response.getUserMessage();
                    }
                });
    }

    /**
     * Only tip 0 keeps the screen open. Tip 1 returns the joined number to the caller, and tip 2
     * opens the tutorial in "change" mode with the CNP; both then finish.
     */
    void proxyAccepted(String proxy) {
        if (tip == 0) {
            // The server mails a link that confirms the card; the screen stays for a resend.
            ServerResponses.showPopUp(this, "", getString(R.string.register_proxy_email_sent));
            return;
        } else if (tip == 1) {
            // The caller reads the number from the "proxy" extra of the RESULT_OK intent.
            setResult(RESULT_OK, new Intent().putExtra("proxy", proxy));
        } else {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("action", "change");
            intent.putExtra("cnp", cnp);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Unlike sendProxy, this request sends only the email from the intent and no signature. Its
     * answers share the message fields with sendProxy.
     */
    void resendProxyEmail() {
        ResendProxyEmailRequest request = new ResendProxyEmailRequest(email);
        LoadingDialog.getInstance().show(this);

        ServiceGenerator.getServiceGenerator().getApiService().resend_proxy_email(request.getEmail())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        switch (message) {
                            case ServerResponses.SUCCES:
                                ServerResponses.showPopUp(RegisterProxyActivity.this, "", getString(R.string.register_proxy_email_sent));
                                break;
                            // An email that does not match an account gets its own text; other
                            // failures show the server's userMessage.
                            case ServerResponses.EMAIL_NOT_FOUND:
                                ServerResponses.showPopUp(RegisterProxyActivity.this, "", getString(R.string.error_email_not_found));
                                break;
                            default:
                                ServerResponses.showPopUp(RegisterProxyActivity.this, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(RegisterProxyActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        message = response.getMessage();
                        userMessage = response.getUserMessage();
                    }
                });
    }
}
