package com.brisavik.sodexocard.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Base of the app's screens. Once the view exists (again after a language change re-attaches the
 * screen) it calls refreshTexts, where each screen sets its texts and loads its data.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can rely on their bound views inside
        // refreshTexts.
        refreshTexts();
    }

    /**
     * Does nothing by default. Screens without texts need not override it.
     */
    protected void refreshTexts() {
    }
}
