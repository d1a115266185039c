/*
 * Shows a contact form that the user fills in and sends to the web service, together with an
 * optional photo. When a login token is stored, the form is first filled from the user's profile,
 * and a twelve-character proxy number is split across the three proxy fields, which are then
 * locked. Both web calls run on a new thread and report back on the main thread: their onNext
 * stores the server's message code in the shared message field, and onCompleted then branches on
 * that code. A photo from the gallery or the camera is kept as Base64 text in base64Image and is
 * sent with every later submission. The call button opens the dialer with the contact number once
 * the phone permission is granted.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.ImagePicker;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.ContactFormRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserInfoRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.ContactFormResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The layout is built in onCreateView, and refreshTexts from BaseFragment is overridden so the
 * labels can be reset from current resources.
 */
public class ContactFormFragment extends BaseFragment {

    /**
     * The proxy number is typed in three parts, proxy_edit1 to proxy_edit3, and the parts are
     * joined with no separator when the form is sent.
     */
    EditText name_edit;
    EditText proxy_edit1;
    EditText proxy_edit2;
    EditText proxy_edit3;
    EditText phone_edit;
    EditText email_edit;
    EditText subject_edit;
    EditText message_edit;
    /**
     * These form values are written by the send button's listener and also by the profile response
     * in getUserProfile, so they hold whichever wrote last.
     */
    String name;
    String proxy;
    String phone;
    String email;
    String subject;
    String form_message;
    /**
     * Holds the last message code from either web call. It is set in onNext and read in the
     * following onCompleted.
     */
    String message;
    /**
     * The login token from shared preferences. Null means no user is logged in: the profile load
     * is skipped, and a successful send also clears the personal fields.
     */
    String identificator;
    /**
     * The contact number read from resources. Both the call button and the permission result dial
     * this number.
     */
    String phone_num;
    Context context;
    RelativeLayout progress;
    Button btnLoadImage;
    ImageView ivPhoto;
    ScrollView scrollView;
    /**
     * Base64 text of the most recently picked image. It is empty until an image is picked, and
     * each new pick replaces it.
     */
    String base64Image = "";
    View rootView;
    RelativeLayout rlCameraDetails;
    ImagePicker imagePicker;
    /**
     * GALLERY and CAMERA tag activity results, and PERMISSIONS tags the storage-and-camera
     * permission request. Request code 0 is used separately for the phone permission.
     */
    public static final int GALLERY = 1000;
    public static final int CAMERA = 1001;
    public static final int PERMISSIONS = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field because refreshTexts looks up its labels later.
        rootView = inflater.inflate(R.layout.contact_form_fragment, null);
        context = getContext();

        // Logs a content-view event to Answers, named after this class.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + ContactFormFragment.class.getSimpleName()));

        SharedPreferences preferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // A missing token gives null, which later decides both whether the profile loads and which
        // fields a successful send clears.
        identificator = preferences.getString("token_identificator", null);
        name_edit = (EditText) rootView.findViewById(R.id.contact_name);
        proxy_edit1 = (EditText) rootView.findViewById(R.id.contact_proxy1);
        proxy_edit2 = (EditText) rootView.findViewById(R.id.contact_proxy2);
        proxy_edit3 = (EditText) rootView.findViewById(R.id.contact_proxy3);
        phone_edit = (EditText) rootView.findViewById(R.id.contact_phone);
        email_edit = (EditText) rootView.findViewById(R.id.contact_email);
        subject_edit = (EditText) rootView.findViewById(R.id.contact_subject);
        message_edit = (EditText) rootView.findViewById(R.id.contact_message);
        proxy_edit1 = (EditText) rootView.findViewById(R.id.contact_proxy1);
        proxy_edit2 = (EditText) rootView.findViewById(R.id.contact_proxy2);
        proxy_edit3 = (EditText) rootView.findViewById(R.id.contact_proxy3);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        rlCameraDetails = (RelativeLayout) rootView.findViewById(R.id.rl_camera_details);
        progress = (RelativeLayout)  rootView.findViewById(R.id.progress);

        // This call must come after progress and the edit fields are bound, because getUserProfile
        // shows progress at once and its callbacks fill those fields.
        if (identificator != null) {
            getUserProfile();
        }

        // ivPhoto is used only in onActivityResult, so binding it after the profile request starts
        // does no harm.
        ivPhoto = (ImageView) rootView.findViewById(R.id.iv_picture);

        // move to the next proxy field once the fourth character is typed
        proxy_edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is the index where the change begins. Typing "1234" one key at a time
                // gives start 3 on the fourth key, which moves focus. Pasting a whole block starts
                // at index 0 and does not move focus.
                if (start == 3) {
                    proxy_edit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same jump goes from the second field to the third. The third field has no watcher,
        // so focus stays there.
        proxy_edit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 3) {
                    proxy_edit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button send_form = (Button) rootView.findViewById(R.id.send_form);
        send_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = name_edit.getText().toString();
                // Fields holding "1234", "5678" and "9012" give the proxy "123456789012".
                proxy = proxy_edit1.getText().toString() + proxy_edit2.getText().toString() + proxy_edit3.getText().toString();
                phone = phone_edit.getText().toString();
                email = email_edit.getText().toString();
                subject = subject_edit.getText().toString();
                form_message = message_edit.getText().toString();

                // Values are read only at click time, so any edit made before pressing send is
                // included.
                sendForm(email, form_message, name, phone, proxy, subject);
            }
        });

        View call_button = rootView.findViewById(R.id.btn_call);
        // The number is read once here and shared with the permission result path through
        // phone_num.
        phone_num = getResources().getString(R.string.contact_info_phone);
        // The listener is attached only when the inflated layout contains a call button.
        if(call_button != null){
            call_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is not yet held, no call is placed here. Dialing
                        // happens in onRequestPermissionsResult under request code 0 once the user
                        // grants it.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                    } else {
                        callBrisavik(phone_num);
                    }
                }
            });
        }

        btnLoadImage = (Button)rootView.findViewById(R.id.btn_incarca_poza);
        btnLoadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incarcaPoze();
            }
        });

        // The picker is created with this fragment and is used only to turn a gallery result into
        // a bitmap.
        imagePicker = new ImagePicker(this);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty grantResults array counts as a denial, so the popup is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBrisavik(phone_num);
                } else {
                    ServerResponses.showPopUp(getContext(), "", getResources().getString(R.string.error_no_permission_granted));
                }
                break;
            }
            case PERMISSIONS: {
                // Only the first and last entries are checked. With the two permissions requested
                // in checkPermissions, these are storage and camera. An empty grantResults array
                // (an interrupted request) opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled pick, are ignored, so the previous
        // image and base64Image stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY:
                    Log.d("tag", "gallery");
                    // If the picker returns null, nothing is changed.
                    Bitmap img = imagePicker.getPictureFromGallery(data);
                    if (img != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Gallery images are compressed to JPEG at quality 50 before encoding,
                        // which keeps the sent text smaller than the raw bitmap.
                        img.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Base64.DEFAULT inserts line breaks into the output, and the text is sent
                        // in that form.
                        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        ivPhoto.setImageBitmap(img);
                        // INVISIBLE hides the camera hints but keeps their space in the layout.
                        rlCameraDetails.setVisibility(ScrollView.INVISIBLE);
                        // Posting the scroll lets it run after the new bitmap has been laid out,
                        // so the scroll reaches the real bottom, including the image.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                    break;
                case CAMERA:
                    Log.d("tag", "camera");
                    // A capture intent started without an output file returns only a small
                    // thumbnail bitmap in the "data" extra.
                    Bundle extras = data.getExtras();
                    Bitmap imgv = (Bitmap) extras.get("data");
                    if (imgv != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect here.
                        imgv.compress(Bitmap.CompressFormat.PNG, 100,byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        ivPhoto.setImageBitmap(imgv);
                        rlCameraDetails.setVisibility(ScrollView.INVISIBLE);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                    break;
            }
        }
    }

    private void incarcaPoze() {
        // The dialog lists camera first and gallery second. The click handler matches the chosen
        // label text, not its index.
        final CharSequence[] items = {getString(R.string.camera), getString(R.string.galerie)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.select_file);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.galerie))) {
                    // The pick intent is wrapped in a chooser, and its result comes back to
                    // onActivityResult under GALLERY.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), GALLERY);
                } else if (items[item].equals(getString(R.string.camera))) {
                    // When checkPermissions returns false, it has already started a request, and
                    // the camera is opened later from onRequestPermissionsResult.
                    if(checkPermissions()){
                        openCamera();
                    }
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and no result arrives.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }

    private boolean checkPermissions() {
        // Both storage and camera must already be granted to return true. Otherwise both are
        // requested together under PERMISSIONS.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSIONS);
            return false;
        }
    }

    public void callBrisavik(String phone){
        // ACTION_DIAL opens the dialer with the number filled in, for example "tel:" followed by
        // the resource number, and the user still has to start the call.
        Intent call_phone_intent = new Intent(Intent.ACTION_DIAL);
        call_phone_intent.setData(Uri.parse("tel:" + phone));
        startActivity(call_phone_intent);
    }

    private void getUserProfile(){
        // The request is built from the stored token. Its hash is sent both as a plain parameter
        // and as the only value in the encrypted parameter string.
        UserInfoRequest userInfoRequest = new UserInfoRequest(identificator);

        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(RelativeLayout.VISIBLE);

        // Encryptor.encrypt receives a key list and a value list built separately. Each key and
        // its value must be at the same position in the two lists.
        String encrypted_params = Encryptor.encrypt(Encryptor.createKeys("hash"),
                Encryptor.createValues(userInfoRequest.getHash()));

        Observable<UserInfoResponse> observable = service.user_info(userInfoRequest.getHash(), encrypted_params);

        // The network call runs on a new thread, and the results are delivered on the main thread,
        // because the callbacks change views.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(RelativeLayout.GONE);

                        // Only the codes listed here act. Any other code just leaves progress
                        // hidden.
                        switch (message) {
                            case "empty_hash":
                            case "hash_not_found":
                                // An unknown or missing hash switches to the login screen through
                                // the event bus and then clears the stored session.
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "success":
                                if(name != null){
                                    name_edit.setText(name);
                                }
                                if(phone != null){
                                    phone_edit.setText(phone);
                                }
                                if(email != null){
                                    email_edit.setText(email);
                                }
                                if(proxy != null){
                                    // Only a twelve-character proxy is split and locked. For
                                    // example, "123456789012" becomes "1234", "5678" and "9012".
                                    // Any other length leaves the proxy fields editable and
                                    // unchanged.
                                    if(proxy.length() == 12){
                                        proxy_edit1.setText(proxy.substring(0, 4));
                                        proxy_edit2.setText(proxy.substring(4, 8));
                                        proxy_edit3.setText(proxy.substring(8, 12));
                                        proxy_edit1.setEnabled(false);
                                        proxy_edit2.setEnabled(false);
                                        proxy_edit3.setEnabled(false);
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden, so the form stays open for manual
                        // entry.
                        progress.setVisibility(RelativeLayout.GONE);
                    }

                    @Override
                    public void onNext(final UserInfoResponse user_info_response) {
                        message = user_info_response.getMessage();
                        // The display name joins the first and last names with a single space.
                        name = user_info_response.getFirst_name() + " " + user_info_response.getLast_name();
                        phone = user_info_response.getPhone();
                        email = user_info_response.getEmail();
                        proxy = user_info_response.getProxy_number();
                    }
                });
    }

    /**
     * The message parameter hides the field of the same name, so the callbacks below write the
     * response code through ContactFormFragment.this.message.
     */
    public void sendForm(String email, String message, String name, String phone, String proxy, String subject) {

        ContactFormRequest contactFormRequest = new ContactFormRequest(email, message, name, phone, proxy, subject);

        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(RelativeLayout.VISIBLE);

        // The keys are in alphabetical order, and the values follow the same order. The image
        // value comes from base64Image, not from the request object.
        String params = Encryptor.createKeys("email","image","message","name","phone","proxy","subject");
        String vals = Encryptor.createValues(contactFormRequest.getEmail(),base64Image,contactFormRequest.getMessage(),contactFormRequest.getName(),contactFormRequest.getPhone(),contactFormRequest.getProxy(),contactFormRequest.getSubject());
        String encrypted_params = Encryptor.encrypt(params, vals);

        // The same values go out as plain parameters and also inside encrypted_params, in the
        // argument order the service method defines.
        Observable<ContactFormResponse> observable = service.contact(contactFormRequest.getEmail(),
                base64Image,
                contactFormRequest.getMessage(),
                contactFormRequest.getName(),
                contactFormRequest.getPhone(),
                contactFormRequest.getProxy(),
                contactFormRequest.getSubject(),
                encrypted_params);

        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactFormResponse>() {
                    @Override
                    public void onCompleted() {

                        progress.setVisibility(RelativeLayout.GONE);

                        switch (ContactFormFragment.this.message) {

                            // Codes for missing fields show a popup titled with the required-field
                            // text. The invalid-phone and invalid-email codes show a popup with an
                            // empty title.
                            case "proxy_not_found":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_proxy_not_found));
                                break;
                            case "empty_name":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_name));
                                break;
                            case "empty_email":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_email));
                                break;
                            case "empty_phone":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_phone));
                                break;
                            case "invalid_phone":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_invalid_phone));
                                break;
                            case "invalid_email":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.error_invalid_email));
                                break;
                            case "empty_proxy":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_proxy));
                                break;
                            case "empty_subject":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_subject));
                                break;
                            case "empty_message":
                                ServerResponses.showPopUp(context, context.getResources().getString(R.string.error_required_field), context.getResources().getString(R.string.error_empty_message));
                                break;
                            case "success":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.succes_contact));

                                // The keyboard is hidden only when some view has focus, because a
                                // window token is needed to hide it.
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (getActivity().getCurrentFocus() != null) {
                                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                // For a logged-in user, name, proxy, phone and email came from the
                                // profile and are kept. Only subject and message are cleared for
                                // every user.
                                if (identificator == null) {
                                    name_edit.setText("");
                                    proxy_edit1.setText("");
                                    proxy_edit2.setText("");
                                    proxy_edit3.setText("");
                                    phone_edit.setText("");
                                    email_edit.setText("");
                                }
                                subject_edit.setText("");
                                message_edit.setText("");
                                break;
                            // An unrecognised code shows nothing, and the form keeps its contents.
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        progress.setVisibility(RelativeLayout.GONE);
                        // Network or parsing failures are only logged, and the user sees no popup.
                        Log.e(ContactFormFragment.class.getSimpleName(), e.getMessage());

                    }

                    @Override
                    public void onNext(final ContactFormResponse contact_form_response) {

                        // Only the message code is kept from the response. onCompleted then acts
                        // on it.
                        ContactFormFragment.this.message = contact_form_response.getMessage();

                    }
                });
    }

    @Override
    protected void refreshTexts() {

        // The base behaviour runs before this fragment's own labels are reset.
        super.refreshTexts();

        Resources res = getResources();

        TextView text1 = (TextView) rootView.findViewById(R.id.text1);
        TextView text2 = (TextView) rootView.findViewById(R.id.text2);
        TextView text3 = (TextView) rootView.findViewById(R.id.text3);
        TextView text4 = (TextView) rootView.findViewById(R.id.text4);
        TextView text5 = (TextView) rootView.findViewById(R.id.text5);
        TextView text6 = (TextView) rootView.findViewById(R.id.text6);
        TextView text7 = (TextView) rootView.findViewById(R.id.text7);
        TextView text8 = (TextView) rootView.findViewById(R.id.text8);
        TextView text9 = (TextView) rootView.findViewById(R.id.text9);
        Button btn_text = (Button) rootView.findViewById(R.id.send_form);

        // If text1 is not found, no label is updated. Only text1 is checked before the rest are
        // set.
        if(text1  == null) return;

        text1.setText(res.getString(R.string.contact_form_title));
        text2.setText(res.getString(R.string.contact_form_description1));
        text3.setText(res.getString(R.string.contact_form_description2));
        text4.setText(res.getString(R.string.label_name));
        text5.setText(res.getString(R.string.label_proxy));
        text6.setText(res.getString(R.string.label_phone));
        text7.setText(res.getString(R.string.label_email));
        text8.setText(res.getString(R.string.label_subject));
        text9.setText(res.getString(R.string.label_message));

        // The send button text is reset along with the labels.
        btn_text.setText(res.getString(R.string.contact_form_send_button));

    }
}
