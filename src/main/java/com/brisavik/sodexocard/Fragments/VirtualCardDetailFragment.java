/*
 * Edits an existing virtual card. The card arrives as a Parcelable argument, and its number, name,
 * extra info and image fill the form; a CODABAR barcode of the number is redrawn on every edit. A
 * new picture comes from the camera or gallery through ImagePicker and onActivityResult, and is
 * kept as a Base64 PNG in base64image. Saving signs the fields together with the session hash read
 * from shared preferences, then sends them with ApiService.editVirtualCard on a background thread
 * and handles the reply on the main thread.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.brisavik.sodexocard.EventBus.BackEvent;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.ImagePicker;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.VirtualCard;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VirtualCardDetailFragment extends BaseFragment {
    /**
     * Card being edited, read from the "card" argument; saveCard uses its id when building and
     * sending the request.
     */
    private VirtualCard card;

    ImagePicker imagePicker;

    ImageView ivCard;
    EditText etCardName;
    EditText etCardInfo;
    EditText etCardNumber;
    RelativeLayout rlPictureTexts;

    ImageView barImg;
    TextView barTxt;
    MultiFormatWriter multiFormatWriter;

    /**
     * Base64 PNG of the card picture. It stays null until setPicture or saveCard fills it, and
     * saveCard sends an empty string when no image is shown.
     */
    String base64image;

    /**
     * Session token read from the "token_identificator" preference; it is null when no value is
     * stored, and it is signed and sent with the save request.
     */
    private String hash;

    /**
     * Passes the card through arguments so it is restored with the fragment; onCreateView reads it
     * back under the same "card" key.
     */
    public static VirtualCardDetailFragment newInstance(VirtualCard card) {
        VirtualCardDetailFragment virtualCardDetailFragment = new VirtualCardDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("card", card);
        virtualCardDetailFragment.setArguments(args);

        return virtualCardDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.virtual_card_detail_fragment, null);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + VirtualCardDetailFragment.class.getSimpleName()));
        if (getArguments() != null) {
            card = getArguments().getParcelable("card");
        }
        imagePicker = new ImagePicker(this);

        Button button_scan_card = view.findViewById(R.id.btn_scan_card);
        button_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualCardDetailFragment.this.takePicture();
            }
        });

        // The input fields and the barcode watcher are created here, so they exist before
        // onViewCreated fills them from the card.
        initializeInputFields(view);
        initializeHash();
        return view;
    }

    private void takePicture() {
        // Both camera and external-storage write permissions are required. If either is missing,
        // both are requested with request code 55 and no picture intent is dispatched on this tap.
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 55);
        } else {
            imagePicker.dispatchTakePictureIntent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so the fields and the barcode watcher already exist.
        // Setting the number text here fires the watcher and draws the barcode for the stored
        // number.
        if (card != null) {
            etCardNumber.setText(card.id != null? card.number : "");
            etCardName.setText(card.name != null? card.name : "");
            etCardInfo.setText(card.otherInfo != null? card.otherInfo : "");

            try {
                Glide.with(getContext())
                        .load(card.cardImage)
                        .centerCrop()
                        .into(ivCard);
            } catch (Exception e) {

            }

            // The placeholder texts over the picture are hidden once the card has an image, just
            // as setPicture does for a new photo.
            if(card.cardImage != null){
                rlPictureTexts.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initializeHash()
    {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        hash = sharedPreferences.getString("token_identificator", null);
    }

    private void initializeInputFields(View view) {
        // load the three views
        RelativeLayout inputViewCardName = (RelativeLayout) view.findViewById(R.id.vc_card_name);
        RelativeLayout inputViewCardNumber = (RelativeLayout) view.findViewById(R.id.vc_card_number);
        RelativeLayout inputViewAdditionalInfo = (RelativeLayout) view.findViewById(R.id.vc_card_additional_info);

        // set title for each of input views
        TextView cardNameTitle = (TextView) inputViewCardName.findViewById(R.id.tv_virtual_card_input_view_title);
        cardNameTitle.setText(getActivity().getResources().getString(R.string.virtual_card_name_title));

        TextView cardNumberTitle = (TextView) inputViewCardNumber.findViewById(R.id.tv_virtual_card_input_view_title);
        cardNumberTitle.setText(getActivity().getResources().getString(R.string.virtual_card_card_number_title));

        TextView additionalInfo = (TextView) inputViewAdditionalInfo.findViewById(R.id.tv_virtual_card_input_view_title);
        additionalInfo.setText(getActivity().getResources().getString(R.string.virtual_card_other_information_title));

        ivCard = (ImageView) view.findViewById(R.id.iv_virtual_card);
        // All three input rows share the same child ids, so each EditText is found inside its own
        // row rather than in the whole view.
        etCardName = (EditText) inputViewCardName.findViewById(R.id.et_virtual_card_input_view_edit_text);
        etCardNumber=(EditText) inputViewCardNumber.findViewById(R.id.et_virtual_card_input_view_edit_text);
        // Number-only keyboard for the card number, which also feeds the barcode.
        etCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCardInfo = (EditText) inputViewAdditionalInfo.findViewById(R.id.et_virtual_card_input_view_edit_text);
        etCardName.setHint(R.string.virtual_card_name_placeholder);
        etCardNumber.setHint(R.string.virtual_card_card_number_placeholder);
        etCardInfo.setHint(R.string.virtual_card_other_information_placeholder);

        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualCardDetailFragment.this.takePicture();
            }
        });

        rlPictureTexts=(RelativeLayout) view.findViewById(R.id.rl_vc_texts);

        Button btnVirtualCardSave = view.findViewById(R.id.btn_virtual_card_save);
        btnVirtualCardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // areFieldsValid always returns true, so every tap sends the save request.
                if (areFieldsValid()) {
                    saveCard();
                }
            }
        });

        barImg=view.findViewById(R.id.barImg);
        barTxt=view.findViewById(R.id.barTxt);
        // The barcode and its caption stay hidden until the number field has text.
        barImg.setVisibility(View.GONE);
        barTxt.setVisibility(View.GONE);
        generateBarcode();

    }

    /**
     * Only attaches a TextWatcher to the number field; the barcode itself is drawn on each text
     * change.
     */
    private void generateBarcode(){

       etCardNumber.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Empty text hides the barcode and its caption. Any non-empty text is encoded as
               // CODABAR into a 350 by 120 pixel matrix and shown with the number printed under
               // it.
               if(s.length() != 0)
               {
                   multiFormatWriter=new MultiFormatWriter();
                   try
                   {
                       BitMatrix bitMatrix = multiFormatWriter.encode(etCardNumber.getText().toString(), BarcodeFormat.CODABAR,350,120);
                       BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                       Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                       barTxt.setVisibility(View.VISIBLE);
                       barTxt.setText(etCardNumber.getText().toString());
                       barImg.setVisibility(View.VISIBLE);
                       barImg.setImageBitmap(bitmap);
                   }
                   catch (WriterException e)
                   {
                       e.printStackTrace();
                   }
                   catch (Exception e)
                   {
                       // Any other exception thrown while encoding or drawing shows a long toast
                       // and leaves the previous barcode on screen.
                       Toast.makeText(getActivity(),"Numarul cardului contine litere",Toast.LENGTH_LONG).show();
                   }
               }
               else
               {
                   barImg.setVisibility(View.GONE);
                   barTxt.setVisibility(View.GONE);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
    }

    private boolean areFieldsValid() {
        return true;
    }

    private void saveCard() {

        // When setPicture has not run, the picture shown is the one Glide loaded from the card, so
        // it is re-encoded from the ImageView. With no drawable, the image is sent as an empty
        // string.
        if (base64image == null) {
            GlideBitmapDrawable bitmapDrawable = ((GlideBitmapDrawable) ivCard.getDrawable());
            if (bitmapDrawable != null) {
                Bitmap image = bitmapDrawable.getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                base64image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                base64image = "";
            }
        }


        LoadingDialog.getInstance().show(getActivity());
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        // Key names and values are listed in the same order, card_id through other_info, so each
        // value lines up with its key when Encryptor builds the signature. The request then sends
        // the same values plus that signature.
        final String keys = Encryptor.createKeys("card_id", "card_image", "card_name", "card_number", "hash", "other_info");
        final String values = Encryptor.createValues(card.id, base64image, etCardName.getText().toString(), etCardNumber.getText().toString(), hash, etCardInfo.getText().toString());
        String signature = Encryptor.encrypt(keys, values);

        // The call runs on a new thread and its result is delivered on the main thread, where the
        // dialog is hidden and UI events are posted.
        apiService.editVirtualCard(card.id, base64image, etCardName.getText().toString(), etCardNumber.getText().toString(), hash, etCardInfo.getText().toString(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the loading dialog, and the form stays open
                        // for another try.
                        LoadingDialog.getInstance().hide();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LoadingDialog.getInstance().hide();
                        String message = baseResponse.getMessage();
                        switch (message) {
                            case "success":
                                EventBus.getDefault().post(new BackEvent());
                                break;
                            // An unknown or empty hash sends the user to the login screen and logs
                            // them out.
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            // Any other message leaves the form as it is, with the dialog already
                            // hidden.
                            default:
                                break;
                        }
                    }
                });
    }

    private void setPicture(final Bitmap bitmap) {

        // A null bitmap leaves the current picture and base64image untouched.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // Storing the Base64 string here makes saveCard send this new picture instead of reading
        // it back from the ImageView.
        base64image = Base64.encodeToString(byteArray, Base64.DEFAULT);

        // The bitmap is set through a post on the view's message queue, while the placeholder
        // texts are hidden straight away.
        ivCard.post(new Runnable() {
            @Override
            public void run() {
                ivCard.setImageBitmap(bitmap);
            }
        });
        rlPictureTexts.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks return early and keep the current picture.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The scale factor is set on the picker before either picture is read.
        imagePicker.setScaleFactor(5);

        // 1: photo taken with the camera, 2: photo picked from the gallery
        if (requestCode == ImagePicker.REQUEST_IMAGE_CAPTURE) {
            setPicture(imagePicker.getPictureFromCamera());
        }

        if (requestCode == ImagePicker.REQUEST_IMAGE_PIC) {
            setPicture(imagePicker.getPictureFromGallery(data));
        }
    }
}
