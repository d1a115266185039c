/*
 * Builds the top bar of the questions screen, which switches between a title and a search field
 * and turns typing into search events. The menu button hides the keyboard and posts SHOW_DRAWER.
 * The search button swaps the title for the field and raises the keyboard. Every text change then
 * posts a SearchQuestionsEvent with the whole current text, which QuestionsFragment uses to filter
 * its list. The close button clears the field, restores the title and posts "back" so the full
 * list returns.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.SearchQuestionsEvent;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class QuestionsTopBarFragment extends BaseFragment {

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.questions_top_bar_fragment, null);

        // open side menu button
        Button menu_button = (Button) v.findViewById(R.id.menu_button);
        //verify for the unread messages
        SharedPreferences settings = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Any non-zero count from the private preferences file (default 0) shows the
        // unread-message icon. It is checked only when the view is created.
        int unread_messages = settings.getInt("unread_messages", 0);
        if(unread_messages != 0) {
            menu_button.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });
        // search button
        final Button search = (Button) v.findViewById(R.id.menu_search_button);
        final Button close = (Button) v.findViewById(R.id.menu_x_button);
        final EditText edit = (EditText) v.findViewById(R.id.search_key);
        final TextView menu_text = (TextView) v.findViewById(R.id.menu_text);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                menu_text.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                // Focus is requested first because showSoftInput acts on the focused view.
                // SHOW_IMPLICIT lets the system decline to show the keyboard.
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires onTextChanged, which posts an empty search that keeps
                // every question, before the explicit "back" below.
                edit.setText(null);
                search.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                menu_text.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                EventBus.getDefault().post(new SearchQuestionsEvent("back"));
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The event carries the whole field text rather than the single edit, so the
                // subscriber filters from scratch each time, for example "ca" and then "car".
                EventBus.getDefault().post(new SearchQuestionsEvent(s.toString()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources resources = getResources();
        TextView titleTextView = (TextView) v.findViewById(R.id.menu_text);
        titleTextView.setText(resources.getString(R.string.topbar_questions));
    }

}
