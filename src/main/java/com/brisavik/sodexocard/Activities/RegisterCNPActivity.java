/*
 * Registers an account in up to three steps on one screen plus one other activity. The first
 * button sends check_cnp; on success, an account type of "cu_card" opens RegisterProxyActivity for
 * a result, and any other type goes straight to the form step. A RESULT_OK from that activity
 * stores its "proxy" extra and shows the form. The send button builds a ProcessRegisterRequest
 * from the form, the checked CNP and the proxy, signs it with the current language, and sends
 * process_register. Both observers write the response into the shared message fields, and
 * onCompleted either moves on or sets an error on the field the server reported.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Requests.CheckCNPRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.ProcessRegisterRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckCNPResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ProcessRegisterResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registration: step 1 checks the CNP; an account with a card then confirms its card number in
 * RegisterProxyActivity; the last step is the form sent with process_register.
 */
public class RegisterCNPActivity extends AppCompatActivity {

    /**
     * Request code for RegisterProxyActivity; onActivityResult acts only when it matches.
     */
    static final int PROXY_REQUEST = 1;

    EditText cnpEdit, firstName, lastName, email, phone, password;
    CheckBox terms, newsletter;
    View cnpStep, formStep;
    /**
     * proxy starts as "", so a registration that skipped the card step sends an empty proxy;
     * accountType is set only by the check_cnp observer.
     */
    String cnp, proxy = "", message, userMessage, accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cnp);

        cnpStep = findViewById(R.id.register_cnp_step);
        formStep = findViewById(R.id.register_form_step);
        cnpEdit = findViewById(R.id.register_cnp);
        firstName = findViewById(R.id.register_first_name);
        lastName = findViewById(R.id.register_last_name);
        email = findViewById(R.id.register_email);
        phone = findViewById(R.id.register_phone);
        password = findViewById(R.id.register_password);
        terms = findViewById(R.id.register_terms);
        newsletter = findViewById(R.id.register_newsletter);

        findViewById(R.id.register_cnp_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics is initialized on each click, right before its event is sent.
                Analytics.initalize(RegisterCNPActivity.this);
                Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_PASUL_URMATOR, Analytics.SCREEN_INRG_1);
                checkCNP();
            }
        });
        findViewById(R.id.register_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.initalize(RegisterCNPActivity.this);
                Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_PASUL_URMATOR, Analytics.SCREEN_INREG_3);
                register();
            }
        });
    }

    void checkCNP() {
        CheckCNPRequest request = new CheckCNPRequest(cnpEdit.getText().toString());
        // The CNP is kept when the check is sent, so register uses the checked value even if the
        // field is edited later; it is kept even when the check fails.
        cnp = request.getCnp();
        LoadingDialog.getInstance().show(this);
        String signature = Encryptor.encrypt(Encryptor.createKeys("cnp"), Encryptor.createValues(request.getCnp()));

        ServiceGenerator.getServiceGenerator().getApiService().check_cnp(request.getCnp(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckCNPResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // message is shared with register's observer and holds whichever response
                        // arrived last.
                        switch (message) {
                            case ServerResponses.SUCCES:
                                // Calling equals on the literal makes a null account type fall
                                // through to showForm instead of throwing.
                                if ("cu_card".equals(accountType)) {
                                    Intent intent = new Intent(RegisterCNPActivity.this, RegisterProxyActivity.class);
                                    intent.putExtra(Constants.CNP, cnp);
                                    intent.putExtra("tip", 1);
                                    // The form stays hidden until the activity returns RESULT_OK.
                                    startActivityForResult(intent, PROXY_REQUEST);
                                } else {
                                    showForm();
                                }
                                break;
                            case ServerResponses.EMPTY_CNP:
                                cnpEdit.setError(getString(R.string.error_empty_cnp));
                                break;
                            case ServerResponses.INVALID_CNP:
                                cnpEdit.setError(getString(R.string.register_error_invalid_cnp));
                                break;
                            case ServerResponses.CNP_EXISTS:
                                ServerResponses.showPopUp(RegisterCNPActivity.this, "", getString(R.string.register_error_cnp_exists));
                                break;
                            default:
                                ServerResponses.showPopUp(RegisterCNPActivity.this, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(RegisterCNPActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(CheckCNPResponse checkCNPResponse) {
                        message = checkCNPResponse.getMessage();
                        userMessage = checkCNPResponse.getUserMessage();
                        accountType = checkCNPResponse.account_type;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROXY_REQUEST && resultCode == RESULT_OK) {
            // Any other result, such as Back, leaves the CNP step visible and proxy unchanged.
            proxy = data.getStringExtra("proxy");
            showForm();
        }
    }

    /**
     * Only swaps visibility; nothing entered in either step is cleared.
     */
    void showForm() {
        cnpStep.setVisibility(View.GONE);
        formStep.setVisibility(View.VISIBLE);
    }

    void register() {
        // Checkboxes become strings: terms sends "1" or "", newsletter "1" or "0", so an unticked
        // terms box reaches the server as an empty value.
        final ProcessRegisterRequest request = new ProcessRegisterRequest(cnp, email.getText().toString(),
                terms.isChecked() ? "1" : "", firstName.getText().toString(), lastName.getText().toString(),
                newsletter.isChecked() ? "1" : "0", password.getText().toString(), phone.getText().toString(), proxy);
        // The language is not part of the request object; it is read here and slotted into the
        // signature and the call by position.
        String lang = LocaleHelper.getLanguage(this);
        LoadingDialog.getInstance().show(this);
        // Keys are alphabetical and each value sits at its key's position, with lang fifth between
        // first_name and last_name; moving one without the other changes the signature.
        String signature = Encryptor.encrypt(
                Encryptor.createKeys("cnp", "email", "empty_terms", "first_name", "lang", "last_name", "nl", "password", "phone", "proxy"),
                Encryptor.createValues(request.getCnp(), request.getEmail(), request.getEmpty_terms(), request.getFirst_name(), lang,
                        request.getLast_name(), request.getNl(), request.getPassword(), request.getPhone(), request.getProxy()));

        ServiceGenerator.getServiceGenerator().getApiService().process_register(request.getCnp(), request.getEmail(),
                request.getEmpty_terms(), request.getFirst_name(), lang, request.getLast_name(), request.getNl(),
                request.getPassword(), request.getPhone(), request.getProxy(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProcessRegisterResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // One error message per response, so at most one field is marked on each
                        // send.
                        switch (message) {
                            case ServerResponses.SUCCES:
                                // Finishing means Back from the confirmation screen does not
                                // return to the filled-in form.
                                startActivity(new Intent(RegisterCNPActivity.this, RegisterConfirmActivity.class));
                                finish();
                                break;
                            case ServerResponses.EMPTY_FIRST_NAME:
                                firstName.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_LAST_NAME:
                                lastName.setError(getString(R.string.error_required_field));
                                break;
                            case ServerResponses.EMPTY_EMAIL:
                                email.setError(getString(R.string.error_empty_email));
                                break;
                            case ServerResponses.INVALID_EMAIL:
                                email.setError(getString(R.string.error_invalid_email));
                                break;
                            case ServerResponses.EMAIL_EXISTS:
                                email.setError(getString(R.string.register_error_email_exists));
                                break;
                            case ServerResponses.EMPTY_PHONE:
                                phone.setError(getString(R.string.error_empty_phone));
                                break;
                            case ServerResponses.INVALID_PHONE:
                                phone.setError(getString(R.string.error_invalid_phone));
                                break;
                            case ServerResponses.EMPTY_PASSWORD:
                                password.setError(getString(R.string.error_empty_password));
                                break;
                            case ServerResponses.EMPTY_TERMS:
                                // CheckBox extends TextView, so setError shows the error icon on
                                // the box's label.
                                terms.setError(getString(R.string.register_error_terms));
                                break;
                            default:
                                // Any message not listed above shows the server's text for the
                                // person.
                                ServerResponses.showPopUp(RegisterCNPActivity.this, "", userMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted does not follow an error, so the dialog is hidden here as
                        // well.
                        LoadingDialog.getInstance().hide();
                        ServerResponses.showPopUp(RegisterCNPActivity.this, "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(ProcessRegisterResponse processRegisterResponse) {
                        // accountType is not touched here and keeps the value from the CNP check.
                        message = processRegisterResponse.getMessage();
                        userMessage = processRegisterResponse.getUserMessage();
                    }
                });
    }
}
