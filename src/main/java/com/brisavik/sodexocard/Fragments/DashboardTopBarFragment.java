/*
 * Shows the dashboard top bar with a menu button. A click hides the keyboard and posts a
 * SHOW_DRAWER event on the default EventBus. The icon switches to the unread variant at creation
 * when the stored "unread_messages" count is non-zero. It also switches later when a
 * NewMessagesEvent arrives through the bus subscription made in onCreateView.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.NewMessagesEvent;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class DashboardTopBarFragment extends BaseFragment {

    /**
     * Kept as a field so onEvent can change the icon of the button built in onCreateView.
     */
    Button draw;

    public DashboardTopBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_top_bar_fragment, container, false);

        draw = (Button) v.findViewById(R.id.menu_button);

        // onCreateView can run more than once for one instance, and EventBus throws when an
        // already registered subscriber registers again, so this check comes first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        SharedPreferences messages = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        int unreadMessages = messages.getInt("unread_messages", 0);
        if (unreadMessages != 0) {
            draw.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }
        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                ChangeTopBarFragmentEvent event = new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER);
                EventBus.getDefault().post(event);
            }
        });

        return v;
    }

    /**
     * EventBus finds and calls this method by its onEvent name; it only ever sets the unread icon
     * and never restores the plain one.
     */
    public void onEvent(NewMessagesEvent event) {
        draw.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
    }
}
