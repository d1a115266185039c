/*
 * Top bar for promotion details: the menu icon reflects the stored unread count at creation, the
 * menu button hides the keyboard and requests the drawer, and the feedback button posts a
 * DialogEvent asking for the feedback dialog. It is not registered with EventBus, so the icon only
 * changes when the view is recreated.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.DialogEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class PromotionDetailsTopBarFragment extends BaseFragment {

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.promotion_details_top_bar_fragment, null);

        Button menu = (Button) v.findViewById(R.id.menu_button);

        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // A stored unread count of 0, or no stored value, keeps the default icon.
        int unread_msgs = sp.getInt("unread_messages", 0);
        if (unread_msgs != 0) {
            menu.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }


        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Keyboard is hidden first so it does not stay over the opened drawer.
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));

            }
        });


        ImageButton feedback = (ImageButton) v.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // The string "show_feedback" is the identifier the receiver of DialogEvent checks.
                EventBus.getDefault().post(new DialogEvent("show_feedback"));

            }
        });


        return v;
    }

    @Override
    protected void refreshTexts() {

        // Uses v from onCreateView, so must run after it.
        super.refreshTexts();

        Resources res = getResources();

        ((TextView) v.findViewById(R.id.menu_text)).setText(res.getString(R.string.topbar_promotion_details));

    }
}
