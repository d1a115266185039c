/*
 * Builds the top bar of the support screen: a title set in refreshTexts and a menu button that
 * hides the keyboard and posts SHOW_DRAWER on the event bus. Unlike the other top bars shown, it
 * has no unread-message check, so its menu icon is never swapped.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class SupportTopBarFragment extends BaseFragment {

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflating against the container with attachToRoot false keeps the layout's root
        // parameters without attaching the view here.
        v = inflater.inflate(R.layout.support_top_bar_fragment, container, false);
        Button menu_button = (Button) v.findViewById(R.id.menu_button);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view has focus, since its window token is
                // needed.
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources resources = getResources();
        TextView titleTextView = (TextView) v.findViewById(R.id.menu_text);
        titleTextView.setText(resources.getString(R.string.menu_support));
    }
}
