/*
 * Lists the signed-in user's virtual cards and lets them add a card through a form with a name, a
 * number, extra info and an optional photo. onCreateView wires the views and the form, and
 * onViewCreated fetches the list from the API. A card number can be typed or scanned, and the
 * number field feeds a live Codabar preview. Every request is signed by Encryptor with the session
 * hash read from preferences. The cards list is shared by reference with the adapter, and
 * backFromCamera with the three text fields carries typed form text across a view rebuild after
 * the camera returns.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.brisavik.sodexocard.Activities.SimpleScannerActivity;
import com.brisavik.sodexocard.Adapters.VirtualCardAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.ADHocLanguageBugFixer;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.ImagePicker;
import com.brisavik.sodexocard.Helpers.KeyboardUtils;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.VirtualCard;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetVirtualCardsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class VirtualCardFragment extends BaseFragment {

    /**
     * Renders the same cards list object this fragment fills, so a refill only needs
     * notifyDataSetChanged.
     */
    VirtualCardAdapter adapter;
    RecyclerView listView;
    ImageView ivCard;
    ImageView barImg;
    TextView barTxt;
    Button btnAdd;
    RelativeLayout rlAddCard, rlNoElements, rlPictureTexts, rlTutorial;
    ImagePicker imagePicker;
    /**
     * Photo as Base64 of a PNG, or null when none is picked. saveCard turns null into an empty
     * string before sending.
     */
    String base64image;
    EditText etCardName, etCardNumber, etCardInfo;
    RelativeLayout progress;
    RelativeLayout background;
    ScrollView srollViewTutorial;

    MultiFormatWriter multiFormatWriter;

    /**
     * Used both as the startActivityForResult code and as the permission request code.
     * onActivityResult treats every other code as an image-picker result.
     */
    public static final int SCAN_REQUEST_CODE = 53;
    public static final int CAMERA_REQUEST_CODE = 55;

    SharedPreferences sharedPreferences;
    /**
     * Session token from preferences, passed with and signed into every request. It is null when
     * nothing is stored.
     */
    private String hash;

    /**
     * Snapshot of the form taken when a picture returns. onCreateView puts it back into the fields
     * only while backFromCamera is set.
     */
    String numeCard = "", numarCard = "", infoCard = "";
    boolean backFromCamera = false;

    /**
     * Message from the last getCards onNext, read later by onCompleted to pick the screen state.
     */
    String message = null;
    /**
     * Cleared and refilled in place, never replaced, so the adapter keeps pointing at live data.
     */
    List<VirtualCard> cards = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.virtual_card_fragment, null);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + VirtualCardFragment.class.getSimpleName()));

        progress = (RelativeLayout) rootView.findViewById(R.id.progress);
        listView = (RecyclerView) rootView.findViewById(R.id.rv_virtual_cards);
        background = (RelativeLayout) rootView.findViewById(R.id.background);
        sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);

        srollViewTutorial = (ScrollView) rootView.findViewById(R.id.tutorialSV);

        // Built before any response arrives, so it starts on the empty list.
        adapter = new VirtualCardAdapter(cards, getActivity());
        // Two cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        rlAddCard = (RelativeLayout) rootView.findViewById(R.id.rl_add_cards);
        ivCard = (ImageView) rootView.findViewById(R.id.iv_virtual_card);
        rlNoElements = (RelativeLayout) rootView.findViewById(R.id.rl_no_elements);
        btnAdd = (Button) rootView.findViewById(R.id.btn_vritual_card_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorial();
            }
        });

        rlPictureTexts = (RelativeLayout) rootView.findViewById(R.id.rl_vc_texts);
        rlTutorial = (RelativeLayout) rootView.findViewById(R.id.rl_tutorial);

        barImg = (ImageView) rootView.findViewById(R.id.barImg);
        barTxt = (TextView) rootView.findViewById(R.id.barTxt);
        barImg.setVisibility(GONE);
        barTxt.setVisibility(GONE);

        setupTutorial(rootView);

        imagePicker = new ImagePicker(this);

        //button scan
        rootView.findViewById(R.id.btn_scan_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // Must run before the backFromCamera block below, which writes into the EditTexts this
        // creates.
        initializeInputFields(rootView);
        initializeHash();
        // Empty state is the default until getCards' onCompleted decides otherwise.
        rlNoElements.setVisibility(VISIBLE);
        listView.setVisibility(GONE);

        // The view may be rebuilt after a picture is taken. The retained fields reopen the form
        // with the saved text, then clear it so a later rebuild does not refill it.
        if (backFromCamera) {
            hideTutorial();

            rlAddCard.setVisibility(VISIBLE);
            btnAdd.setVisibility(INVISIBLE);
            backFromCamera = false;
            etCardName.setText(numeCard);
            etCardNumber.setText(numarCard);
            etCardInfo.setText(infoCard);

            numeCard = "";
            numarCard = "";
            infoCard = "";
        }


        // Keeps this instance, and with it backFromCamera and the saved form text, across
        // configuration changes such as rotation.
        setRetainInstance(true);

        return rootView;

    }

    /**
     * Wires the two tutorial buttons: one goes to the scanner through a permission check, the
     * other opens the form for typing. Both attach the barcode preview to the number field.
     */
    private void setupTutorial(View rootView) {
        Button btnScan = (Button) rootView.findViewById(R.id.btn_tutorial_scan_card);
        Button btnAddScan = (Button) rootView.findViewById(R.id.btn_tutorial_add_scan_card);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
                scanCode();
                // The watcher is attached right away while the scanner runs in another activity,
                // so the scanned code written into etCardNumber later redraws the preview.
                generateBarcode();
            }
        });

        btnAddScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();

                rlAddCard.setVisibility(VISIBLE);
                rlPictureTexts.setVisibility(VISIBLE);
                btnAdd.setVisibility(INVISIBLE);
                generateBarcode();
            }
        });


    }

    /**
     * Each call registers one more watcher on etCardNumber. Every text change re-encodes the full
     * field as Codabar at 350x120 px, so typing "1234" draws that number's bars with "1234" shown
     * under them.
     */
    private void generateBarcode() {
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field, as hidePopup does, hides both preview views.
                if (s.length() != 0) {
                    multiFormatWriter = new MultiFormatWriter();
                    try {
                        // If the encoder rejects the contents, the generic catch below shows a
                        // toast and the previous preview stays on screen.
                        BitMatrix bitMatrix = multiFormatWriter.encode(etCardNumber.getText().toString(), BarcodeFormat.CODABAR, 350, 120);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        barTxt.setVisibility(VISIBLE);
                        barTxt.setText(etCardNumber.getText().toString());
                        barImg.setVisibility(VISIBLE);
                        barImg.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Numarul cardului contine litere", Toast.LENGTH_LONG).show();
                    }
                } else {
                    barImg.setVisibility(GONE);
                    barTxt.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Switches the background color, shows the tutorial panel and hides the add button so it
     * cannot be pressed again while the panel is up.
     */
    private void showTutorial() {
        background.setBackgroundColor(Color.parseColor("#35368b"));
        srollViewTutorial.setVisibility(VISIBLE);
        rlTutorial.setVisibility(VISIBLE);
        btnAdd.setVisibility(GONE);
    }

    /**
     * Sets btnAdd back to VISIBLE, so callers that open the form set it INVISIBLE afterwards.
     */
    private void hideTutorial() {
        background.setBackgroundColor(Color.parseColor("#EEEEEE"));
        srollViewTutorial.setVisibility(GONE);
        rlTutorial.setVisibility(GONE);
        btnAdd.setVisibility(VISIBLE);
    }

    /**
     * Runs after onCreateView has set hash and the progress and list views that getCards uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getCards();

    }

    /**
     * Needs both camera and storage permission. Without them it asks, and
     * onRequestPermissionsResult continues with showScanner on a grant.
     */
    private void scanCode() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showScanner();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SCAN_REQUEST_CODE);
        }
    }

    /**
     * Opens the form before the scanner starts, so the scanned number lands in a visible field.
     */
    private void showScanner() {
        rlAddCard.setVisibility(VISIBLE);
        btnAdd.setVisibility(INVISIBLE);
        Intent scanIntent = new Intent(getActivity(), SimpleScannerActivity.class);
        startActivityForResult(scanIntent, SCAN_REQUEST_CODE);

    }

    /**
     * Same permission pair as scanCode. A grant reaches the picker through
     * onRequestPermissionsResult with CAMERA_REQUEST_CODE.
     */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            imagePicker.dispatchTakePictureIntent();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_REQUEST_CODE);
        }
    }

    private void initializeHash() {
        SharedPreferences preferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        hash = preferences.getString("token_identificator", null);
    }

    /**
     * The three input blocks reuse the same child ids, so each title and EditText lookup is scoped
     * to its own container.
     */
    private void initializeInputFields(View view) {
        RelativeLayout cardName, cardNumber, cardInfo;

        cardName = (RelativeLayout) view.findViewById(R.id.vc_card_name);
        cardNumber = (RelativeLayout) view.findViewById(R.id.vc_card_number);
        cardInfo = (RelativeLayout) view.findViewById(R.id.vc_card_additional_info);

        ((TextView) cardName.findViewById(R.id.tv_virtual_card_input_view_title)).setText(getActivity()
                .getResources().getString(R.string.virtual_card_name_title));
        ((TextView) cardNumber.findViewById(R.id.tv_virtual_card_input_view_title)).setText(getActivity()
                .getResources().getString(R.string.virtual_card_card_number_title));
        ((TextView) cardInfo.findViewById(R.id.tv_virtual_card_input_view_title)).setText(getActivity()
                .getResources().getString(R.string.virtual_card_other_information_title));

        etCardName = ((EditText) cardName.findViewById(R.id.et_virtual_card_input_view_edit_text));
        {
            etCardNumber = ((EditText) cardNumber.findViewById(R.id.et_virtual_card_input_view_edit_text));
            // Number keyboard for the card number, which also limits what reaches the Codabar
            // encoder.
            etCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        etCardInfo = ((EditText) cardInfo.findViewById(R.id.et_virtual_card_input_view_edit_text));

        etCardName.setHint(R.string.virtual_card_name_placeholder);
        etCardNumber.setHint(R.string.virtual_card_card_number_placeholder);
        etCardInfo.setHint(R.string.virtual_card_other_information_placeholder);

        view.findViewById(R.id.btn_virtual_card_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areFieldsValid()) {
                    saveCard();
                }
            }
        });
    }

    /**
     * The form counts as open exactly when rlAddCard is visible.
     */
    public boolean isPopUpVisible() {
        return rlAddCard.getVisibility() == VISIBLE;
    }

    /**
     * Closes the form and resets it. Clearing etCardNumber fires any registered barcode watcher
     * with empty text, which hides the preview.
     */
    public void hidePopup() {
        rlAddCard.setVisibility(GONE);
        btnAdd.setVisibility(VISIBLE);
        backFromCamera = false;
        etCardName.setText("");
        etCardNumber.setText("");
        etCardInfo.setText("");

        // The photo goes with the form: a closed form (a saved card among them) keeps none for
        // the next card.
        ivCard.setImageBitmap(null);
        base64image = null;
        KeyboardUtils.hideSoftKeyboard(getActivity());
    }

    private boolean areFieldsValid() {
        return true;
    }

    /**
     * Keys and values are listed in the same order and must stay aligned for the token. The
     * loading dialog is hidden in onError or onNext.
     */
    private void saveCard() {
        // A card without a photo is sent with an empty image string.
        if (base64image == null) {
            base64image = "";
        }
        LoadingDialog.getInstance().show(getActivity());
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        String keys = Encryptor.createKeys("card_image", "card_name", "card_number", "hash", "other_info");
        String values = Encryptor.createValues(base64image, etCardName.getText().toString(), etCardNumber.getText()
                .toString(), hash, etCardInfo.getText().toString());
        String token = Encryptor.encrypt(keys, values);

        // The request runs on a new thread and callbacks return to the main thread because they
        // touch views.
        apiService.sendVirtualCard(base64image, etCardName.getText().toString(), etCardNumber.getText().toString(), hash, etCardInfo.getText().toString(), token)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                // The photo stays while the form is open (a refused save is corrected and sent
                // again with it); hidePopup drops it with the form.
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.getInstance().hide();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                LoadingDialog.getInstance().hide();
                // On "success" the form closes and the list reloads. Session errors send the user
                // to login. The empty-field codes show an error and leave the form open with its
                // photo. Any other message does nothing.
                switch (baseResponse.getMessage()) {
                    case "success":

                        hidePopup();
                        getCards();

                        break;

                    case "empty_hash":

                        // Posts the LOGIN screen change first, then clears the stored login data.
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());

                        break;
                    case "hash_not_found":

                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());

                        break;
                    case "empty_card_number":

                        ServerResponses.showPopUp(getActivity(), getResources().getString(R.string.error), getResources()
                                .getString(R.string.virtual_card_error_no_number));

                        break;

                    case "empty_card_name":

                        ServerResponses.showPopUp(getActivity(), getResources().getString(R.string.error), getResources()
                                .getString(R.string.virtual_card_error_no_name));

                        break;

                    case "empty_other_info":

                        ServerResponses.showPopUp(getActivity(), getResources().getString(R.string.error), getResources()
                                .getString(R.string.virtual_card_error_no_info));

                        break;
                }
            }
        });
    }

    /**
     * Shows progress and signs the request with the hash alone. onNext stores the message and
     * copies the cards, and onCompleted refreshes the adapter and picks between the list and the
     * empty state.
     */
    private void getCards() {

        progress.setVisibility(VISIBLE);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        String keys = Encryptor.createKeys("hash");
        String values = Encryptor.createValues(hash);
        String token = Encryptor.encrypt(keys, values);

        apiService.getVirtualCards(hash, token).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetVirtualCardsResponse>() {
            @Override
            public void onCompleted() {
                progress.setVisibility(GONE);
                adapter.notifyDataSetChanged();
                // "success" with, say, 3 cards shows the grid and hides the tutorial. "success"
                // with 0 cards looks the same as "no_virtual_cards_added". Session errors send the
                // user to login.
                switch (message) {
                    case "no_virtual_cards_added":
                        rlNoElements.setVisibility(VISIBLE);
                        listView.setVisibility(GONE);
                        break;

                    case "success":
                        if (cards != null && cards.size() != 0) {
                            rlNoElements.setVisibility(GONE);
                            listView.setVisibility(VISIBLE);
                            srollViewTutorial.setVisibility(GONE);
                        } else {
                            rlNoElements.setVisibility(VISIBLE);
                            listView.setVisibility(GONE);
                        }
                        break;

                    case "empty_hash":
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());
                        break;

                    case "hash_not_found":
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
                progress.setVisibility(GONE);
            }

            @Override
            public void onNext(GetVirtualCardsResponse getUserCardsResponse) {
                message = getUserCardsResponse.getMessage();

                try {
                    // If the response has no card list, the loop throws and the catch leaves cards
                    // empty.
                    cards.clear();
                    for (VirtualCard card : getUserCardsResponse.cards) {
                        cards.add(card);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


    /*
     *
     *
     * -------------------------------Image picker----------------------------------
     *
     *
     */

    private void setPicture(final Bitmap bitmap) {
        // A null result from the picker keeps the current photo and form state.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The Base64 string holds
        // the full-size encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] theByteArray = stream.toByteArray();
        base64image = Base64.encodeToString(theByteArray, Base64.DEFAULT);
        // Posted to the view's queue so the bitmap is set on the UI thread.
        ivCard.post(new Runnable() {
            @Override
            public void run() {
                ivCard.setImageBitmap(bitmap);
            }
        });

        // Hides the hint texts so they do not cover the photo, while keeping their space in the
        // layout.
        rlPictureTexts.setVisibility(INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan writes the "code" extra into the number field, which fires the barcode
        // watcher.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("code")) {
                        String code = data.getStringExtra("code");
                        etCardNumber.setText(code);
                    }
                }
            }
            if (resultCode != Activity.RESULT_OK) {
                // Any non-OK scan result, a cancel included, calls
                // ADHocLanguageBugFixer.fixLanguageBug.
                ADHocLanguageBugFixer.fixLanguageBug(getActivity());
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // The scale factor is set before either getter decodes the picture.
                imagePicker.setScaleFactor(5);
                // Saves the typed text with the flag so onCreateView can restore it if the view is
                // rebuilt.
                backFromCamera = true;
                numarCard = etCardNumber.getText().toString();
                numeCard = etCardName.getText().toString();
                infoCard = etCardInfo.getText().toString();

                // 1: picture from camera, 2: picture from gallery
                if (requestCode == ImagePicker.REQUEST_IMAGE_CAPTURE) {
                    setPicture(imagePicker.getPictureFromCamera());
                }
                if (requestCode == ImagePicker.REQUEST_IMAGE_PIC) {
                    setPicture(imagePicker.getPictureFromGallery(data));
                }
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first requested permission, CAMERA, is checked. An empty result array, as from
        // a cancelled request, does nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {

                case CAMERA_REQUEST_CODE:
                    imagePicker.dispatchTakePictureIntent();
                    break;
                case SCAN_REQUEST_CODE:
                    showScanner();
                    break;

            }
        }
    }

}
