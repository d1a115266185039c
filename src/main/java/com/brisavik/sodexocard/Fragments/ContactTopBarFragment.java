/*
 * Shows the contact screen's top bar, with a menu button and a title. The button switches to the
 * unread icon when the stored "unread_messages" count is non-zero at creation. The fragment
 * registers for no event, so the icon is not updated afterwards. A click hides the keyboard and
 * posts a SHOW_DRAWER event on the default EventBus for whichever subscriber opens the drawer.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Activity;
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

public class ContactTopBarFragment extends BaseFragment {
    View v;

    public ContactTopBarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.contact_top_bar_fragment, null);

        Button draw = (Button) v.findViewById(R.id.menu_button);

        // A missing key reads as 0, so the plain icon stays; any non-zero count, including a
        // negative one, picks the unread icon.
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
                // getCurrentFocus can be null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                ChangeTopBarFragmentEvent event = new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER);
                EventBus.getDefault().post(event);
            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources resources = getResources();

        TextView textView = (TextView) v.findViewById(R.id.menu_text);
        textView.setText(resources.getString(R.string.topbar_contact));

    }
}
