/*
 * Top bar for the about screen: a menu button that asks for the drawer through the default
 * EventBus, and a title set from string resources.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class AboutTopBarFragment extends BaseFragment {
    View v;
    public AboutTopBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.about_top_bar_fragment, null);
        Button menuButton = (Button)v.findViewById(R.id.menu_button);

        // Checked once, when the view is created: a nonzero unread_messages count in shared
        // preferences switches the button to the unread icon, and later changes to the count are
        // not read here.
        if (getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).getInt("unread_messages", 0) != 0) {
            menuButton.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts SHOW_DRAWER for any subscribers to ChangeTopBarFragmentEvent to act on.
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources resources = getResources();

        TextView menuText = (TextView)v.findViewById(R.id.menu_text);
        menuText.setText(resources.getString(R.string.menu_about));
    }

}
