/*
 * Builds a top bar with a title and a menu button that opens the side drawer. onCreateView
 * inflates the layout and wires the button. refreshTexts later fills the title from string
 * resources through the view kept in v, so it needs onCreateView to have run first.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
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

public class PromotionsTopBarFragment extends BaseFragment {

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.promotions_top_bar_fragment, null);

        // open side menu button
        Button menu_button = (Button) v.findViewById(R.id.menu_button);
        //verify for the unread messages
        SharedPreferences settings = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // The count comes from the app's private preferences file and defaults to 0. Any non-zero
        // value, negative included, swaps in the unread-message icon. It is read once per view
        // creation, so later changes don't show until the view is rebuilt.
        int unread_messages = settings.getInt("unread_messages", 0);
        if(unread_messages != 0) {
            menu_button.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus, and hiding the keyboard needs a
                // window token, so the keyboard is hidden only when something is focused.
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
        titleTextView.setText(resources.getString(R.string.topbar_promotions));
    }
}
