/*
 * Builds the map screen's top bar with a menu button and a recommend-location area. The menu icon
 * switches to its unread version when the saved unread_messages count is not zero, read once when
 * the view is built. A menu press hides the keyboard and posts SHOW_DRAWER on the EventBus. A
 * recommend press logs an analytics click and opens LocationFormActivity with zero coordinates,
 * and refreshTexts reloads the two labels from resources.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.LocationFormActivity;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

/**
 * Map top bar fragment
 */

public class MapTopBarFragment extends BaseFragment {

    /* Declaring the view */
    View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.map_top_bar_fragment, container, false);
        final Button menuButton = (Button)v.findViewById(R.id.menu_button);
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Read only here, so a later change to the count shows up only when the view is built
        // again.
        int unreadMessages = sharedPref.getInt("unread_messages", 0);
        if(unreadMessages != 0) {
            menuButton.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus, and hiding the keyboard
                // needs a focused view's window token.
                View focus = getActivity().getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }


                // The bar does not open the drawer itself; whoever receives the event on the
                // default bus does.
                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });
        RelativeLayout recommendLocationWrapper = (RelativeLayout)v.findViewById(R.id.add_location_wrapper);
        recommendLocationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.initalize(getContext());
                Analytics.sendEvent(
                        Analytics.CATEGORY_CLICK,
                        Analytics.ACTION_RECOMANDA_LOCATIE,
                        Analytics.SCREEN_UNDE_POTI_PLATI
                );
                Intent intent = new Intent(getContext(), LocationFormActivity.class);
                // Both coordinates are passed as the double 0d, so the extras are stored with type
                // double.
                intent.putExtra("latitude", 0d);
                intent.putExtra("longitude", 0d);
                startActivity(intent);

            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        final Resources r = getResources();

        TextView menuText = (TextView)v.findViewById(R.id.menu_text);
        TextView recommendText = (TextView)v.findViewById(R.id.recommend_tv);

        menuText.setText(r.getString(R.string.title_locatoins));
        recommendText.setText(r.getString(R.string.locations_add));
    }
}
