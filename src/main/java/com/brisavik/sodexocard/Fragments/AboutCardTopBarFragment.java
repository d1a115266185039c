/*
 * Builds the top bar for the about-cards screen. onCreateView inflates the layout and switches the
 * menu button to an unread icon when shared preferences report unread messages. It then wires the
 * button to request the drawer. A click first hides the soft keyboard if a view has focus, then
 * posts a ChangeTopBarFragmentEvent carrying Events.SHOW_DRAWER on the default EventBus.
 * refreshTexts finds its label through the field v, so it depends on onCreateView having set v
 * first.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class AboutCardTopBarFragment extends BaseFragment {

    /**
     * Root view saved by onCreateView; refreshTexts looks up the label through it.
     */
    View v;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.about_card_top_bar_fragment, container, false);
        final Button menuBtn = (Button)v.findViewById(R.id.menu_button);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // A missing key yields 0 and keeps the default icon, while any non-zero value, such as 3
        // or even -1, switches to the unread icon.
        int unread_messages = sharedPreferences.getInt("unread_messages", 0);
        if (unread_messages != 0) {
            menuBtn.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus; then there is no keyboard to
                // hide.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The fragment opens nothing itself; whichever subscriber handles this event
                // decides what showing the drawer means.
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });


        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources resources = getResources();

        // The string is read from resources on every refresh, so a change in resources or locale
        // appears the next time this runs.
        TextView topLabel=(TextView)v.findViewById(R.id.menu_text);
        topLabel.setText(resources.getString(R.string.topbar_about_cards));
    }
}
