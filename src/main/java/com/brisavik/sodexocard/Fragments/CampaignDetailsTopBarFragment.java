/*
 * Top bar for the campaign details screen. Its menu button switches to an unread-messages icon
 * when the saved unread count is not zero. Tapping it hides the soft keyboard, if a view has
 * focus, and posts a SHOW_DRAWER event. refreshTexts sets the bar's title.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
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

public class CampaignDetailsTopBarFragment extends BaseFragment {

    View v;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.campaign_details_top_bar_fragment,null);

        final Button menu_button = (Button) v.findViewById(R.id.menu_button);
        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences",Context.MODE_PRIVATE);
        // Missing key reads as 0, so the plain icon stays.
        int unread_messages = sp.getInt("unread_messages",0);
        // Checked only when the view is created, so a count that changes later does not update the
        // icon until the next inflation.
        if(unread_messages!= 0)
            menu_button.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus; the drawer event is posted
                // either way.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });
        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources res = getResources();
        TextView menu_text = (TextView) v.findViewById(R.id.menu_text);

        // Title text comes from resources on each refreshTexts call, so a language change shows
        // after a refresh.
        menu_text.setText(res.getString(R.string.topbar_campaign_details));
    }

}
