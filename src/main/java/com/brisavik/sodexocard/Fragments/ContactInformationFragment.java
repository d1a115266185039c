/*
 * Shows the contact details page and wires three actions: a button that opens the location
 * activity, a call button and an email button. The call button checks the CALL_PHONE permission
 * and either dials at once or requests it with code 0. The answer arrives in
 * onRequestPermissionsResult, which dials or shows an error popup. phone_num is read from
 * resources in onCreateView and kept in a field so both paths dial the same number. refreshTexts
 * rewrites every label and value from the current resources.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.BrisavikLocationActivity;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.R;

public class ContactInformationFragment extends BaseFragment {
    View v;
    /**
     * Set in onCreateView; the permission callback reads it, so it is filled before the call
     * button can be used.
     */
    String phone_num;

    public ContactInformationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.contact_information_fragment, null);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + ContactInformationFragment.class.getSimpleName()));


        Button location_button = (Button) v.findViewById(R.id.location);
        location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BrisavikLocationActivity.class);
                startActivity(intent);
            }
        });


        //Call Brisavik
        View button_call = v.findViewById(R.id.btn_call);

        // Comes from the same string that refreshTexts puts in the tel_brisavik text, so the
        // dialed number matches the displayed one.
        phone_num = getResources().getString(R.string.contact_info_phone);

        // If the layout has no such view, this action is simply not wired.
        if (button_call != null) {
            button_call.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The fragment's own requestPermissions is used so the result comes back
                        // to this fragment's onRequestPermissionsResult, where code 0 is the case
                        // handled.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);

                    } else {
                        callBrisavik(phone_num);
                    }
                }
            });
        }

        //Send Email
        View button_email = v.findViewById(R.id.btn_email);
        String recipient = getResources().getString(R.string.contact_info_email);

        if (button_email != null) {
            button_email.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The message/rfc822 type narrows the chooser to apps that handle email;
                    // EXTRA_EMAIL takes an array, here holding only the recipient from resources.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact");

                    try {
                        // If no activity can be started, the ActivityNotFoundException is caught
                        // and a short toast is shown.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return v;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled: a grant dials, while a denial or an empty result shows
        // the no-permission popup.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBrisavik(phone_num);
                } else {
                    ServerResponses.showPopUp(getContext(), "", getResources().getString(R.string.error_no_permission_granted));
                }
            }
        }
    }

    /**
     * Builds a tel: URI from the given number, e.g. 0211234567 becomes tel:0211234567, and opens
     * the dialer with it filled in through ACTION_DIAL.
     */
    public void callBrisavik(String phone_num) {
        //Call Brisavik
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone_num));
        startActivity(intent);
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources resources = getResources();
        // text1 works as a marker for the whole layout: if it is missing, none of the fields are
        // set, and once it is found the other lookups are assumed to exist.
        TextView text1 = (TextView) v.findViewById(R.id.text1);
        if(text1 == null) {
            return;
        }
        TextView text2 = (TextView) v.findViewById(R.id.text2);
        TextView text3 = (TextView) v.findViewById(R.id.text3);
        TextView text4 = (TextView) v.findViewById(R.id.text4);
        TextView text_sodex = (TextView) v.findViewById(R.id.tel_brisavik);
        TextView text5 = (TextView) v.findViewById(R.id.text5);
        TextView text6 = (TextView) v.findViewById(R.id.text6);
        TextView text7 = (TextView) v.findViewById(R.id.text7);
        TextView text8 = (TextView) v.findViewById(R.id.text8);
        TextView text10 = (TextView) v.findViewById(R.id.text10);
        TextView text11 = (TextView) v.findViewById(R.id.text11);
        TextView text12 = (TextView) v.findViewById(R.id.text12);
        TextView text13 = (TextView) v.findViewById(R.id.text13);
        TextView text14 = (TextView) v.findViewById(R.id.text14);
        TextView text15 = (TextView) v.findViewById(R.id.text15);
        TextView text17 = (TextView) v.findViewById(R.id.text17);
        TextView text18 = (TextView) v.findViewById(R.id.text18);
        TextView text19 = (TextView) v.findViewById(R.id.text19);

        Button placeButton = (Button) v.findViewById(R.id.location);
        placeButton.setText(resources.getString(R.string.contact_info_map));

        // Views are filled as headings followed by label and value pairs: each label_ string is
        // followed by its contact_info_ value, under title1 and then title2.
        text1.setText(resources.getString(R.string.contact_info_title1));
        text2.setText(resources.getString(R.string.label_address));
        text3.setText(resources.getString(R.string.contact_info_address));
        text4.setText(resources.getString(R.string.label_phone));
        text_sodex.setText(resources.getString(R.string.contact_info_phone));
        text5.setText(resources.getString(R.string.label_fax));
        text6.setText(resources.getString(R.string.contact_info_fax));
        text7.setText(resources.getString(R.string.label_email));
        text8.setText(resources.getString(R.string.contact_info_email));
        text10.setText(resources.getString(R.string.contact_info_title2));
        text11.setText(resources.getString(R.string.label_den_juridica));
        text12.setText(resources.getString(R.string.contact_info_den_juridica));
        text13.setText(resources.getString(R.string.label_nr_inregistrare));
        text14.setText(resources.getString(R.string.contact_info_nr_inregistrare));
        text15.setText(resources.getString(R.string.label_cod));
        text17.setText(resources.getString(R.string.contact_info_cod));
        text18.setText(resources.getString(R.string.label_cont));
        text19.setText(resources.getString(R.string.contact_info_cont));
    }
}
