/*
 * Shows the holiday card's information as a fixed set of texts. The texts are bound in
 * onCreateView and then filled from string resources in refreshTexts. That second step runs each
 * time BaseFragment calls refreshTexts after the activity exists, so a language change shows up
 * when the screen is re-attached.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brisavik.sodexocard.R;

/**
 * Information page of the holiday card; its texts follow the app language.
 */
public class AboutTuristCardFragment extends BaseFragment {

    // bound by AboutTuristCardFragment_ViewBinding
    TextView beneficiiTextView;
    TextView text1TextView;
    TextView text2TextView;
    TextView text3TextView;
    TextView text4TextView;
    TextView text5TextView;
    TextView text6TextView;
    TextView text7TextView;
    TextView text8TextView;

    /**
     * Holds the bindings so they can be released in onDestroyView.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_turist_card_fragment, container, false);
        // The fields used in refreshTexts are only set after this call, so binding must happen
        // here, before onActivityCreated.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        // Reading the resources once and reusing them gives every text the same current
        // configuration.
        Resources resources = getResources();
        beneficiiTextView.setText(resources.getString(R.string.info_turist_beneficii));
        text1TextView.setText(resources.getString(R.string.info_turist_text1));
        text2TextView.setText(resources.getString(R.string.info_turist_text2));
        text3TextView.setText(resources.getString(R.string.info_turist_text3));
        text4TextView.setText(resources.getString(R.string.info_turist_text4));
        text5TextView.setText(resources.getString(R.string.info_turist_text5));
        text6TextView.setText(resources.getString(R.string.info_turist_text6));
        text7TextView.setText(resources.getString(R.string.info_turist_text7));
        text8TextView.setText(resources.getString(R.string.info_turist_text8));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super lets go of the views, so refreshTexts must not run after this
        // point.
        unbinder.unbind();
    }
}
