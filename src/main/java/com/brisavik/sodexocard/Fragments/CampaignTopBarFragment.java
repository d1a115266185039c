/*
 * Top bar for the campaigns list. Its menu button shows an unread-messages icon when the saved
 * unread count is not zero. Tapping it hides the keyboard, if a view has focus, and posts a
 * SHOW_DRAWER event. refreshTexts sets the campaigns title.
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

public class CampaignTopBarFragment extends BaseFragment {
    View v;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the container's layout params apply
        // to the root and the fragment manager adds the view itself.
        v = inflater.inflate(R.layout.campaign_top_bar_fragment,container,false);

        final Button menu_button = (Button) v.findViewById(R.id.menu_button);
        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences",Context.MODE_PRIVATE);
        // Missing key reads as 0, which keeps the normal icon.
        int unread_messages = sp.getInt("unread_messages",0);
        if(unread_messages!= 0)
            menu_button.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus; the keyboard is hidden only in
                // the other case, and the drawer event is posted either way.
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

        // Title is read from resources on each refreshTexts call.
        menu_text.setText(res.getString(R.string.topbar_campaigns));
    }
}
