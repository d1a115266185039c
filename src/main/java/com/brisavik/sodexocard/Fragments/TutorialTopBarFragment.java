/*
 * Top bar for the tutorial screen with a single menu button. The button hides the soft keyboard
 * when some view holds focus, then posts a SHOW_DRAWER event on the default EventBus.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class TutorialTopBarFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_top_bar_fragment, container, false);
        Button btnMenu = v.findViewById(R.id.menu_button);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                View focus = getActivity().getCurrentFocus();
                // Without a focused view there is no window token to pass, so the keyboard step is
                // skipped and the drawer event is still posted.
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });
        return v;
    }
}
