/*
 * Top bar for the virtual cards screen. The menu button hides any open soft keyboard and then
 * posts SHOW_DRAWER on the event bus. Its icon switches to the unread variant when preferences
 * hold a nonzero unread_messages count, and refreshTexts sets the title.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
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

public class VirtualCardTopBarFragment extends BaseFragment {

    /**
     * Kept so refreshTexts can find the title view after creation.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.virtual_card_top_bar_fragment, container, false);

        Button menu = (Button) v.findViewById(R.id.menu_button);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Read once per view creation. A missing key defaults to 0 and keeps the default icon.
        int unreadMsg = sharedPreferences.getInt("unread_messages", 0);
        if (unreadMsg != 0) {
            menu.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Null when no view has focus, in which case there is no keyboard window to hide.
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });

        return v;
    }

    /**
     * Reloads the title from resources so it follows the current language. It reads v, so
     * onCreateView must have run first.
     */
    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        TextView tv = (TextView) v.findViewById(R.id.menu_text);
        tv.setText(getResources().getString(R.string.menu_virtual_cards));
    }
}
