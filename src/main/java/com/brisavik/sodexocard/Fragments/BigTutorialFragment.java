/*
 * Builds one full-screen image page for the onboarding pager, with the image resource chosen by
 * the caller through newInstance.
 */
package com.brisavik.sodexocard.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisavik.sodexocard.R;

/**
 * One page of the onboarding pager: a full-screen image.
 */
public class BigTutorialFragment extends BaseFragment {

    /**
     * The id goes into the arguments bundle rather than a field, so it survives the system
     * recreating the fragment.
     */
    public static Fragment newInstance(int imageResId) {
        BigTutorialFragment fragment = new BigTutorialFragment();
        Bundle args = new Bundle();
        args.putInt("image_res_id", imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.big_tutorial_fragment, container, false);
        ImageView image = (ImageView) v.findViewById(R.id.big_tutorial_image);
        // This reads the key written by newInstance; a fragment built without newInstance has no
        // arguments and would fail here.
        image.setImageResource(getArguments().getInt("image_res_id"));
        return v;
    }
}
