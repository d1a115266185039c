/*
 * Top bar for the messages screen. The menu button hides the keyboard and asks for the drawer. The
 * search button reveals a text field, and every edit posts a FilterMessageListEvent that
 * MessageFragment uses to filter its list. The close button hides the field and posts "back" so
 * the full list returns. The menu icon starts from the "unread_messages" preference and then
 * follows NewMessagesEvent and NoMessagesEvent while registered.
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
import com.brisavik.sodexocard.EventBus.FilterMessageListEvent;
import com.brisavik.sodexocard.EventBus.NewMessagesEvent;
import com.brisavik.sodexocard.EventBus.NoMessagesEvent;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class MessageTopBarFragment extends BaseFragment {

    View v;

    /**
     * Static, so each onCreateView overwrites them with the newest view's buttons, and onPause
     * acts on those.
     */
    public static Button close;
    public static Button search;


    Button menu;
    EditText edit;

    TextView text;

    @Override
    public void onPause() {

        super.onPause();

        // Leaving the screen resets the bar to its idle state. Clearing the field fires
        // onTextChanged with "", which matches every title and so shows the whole list again.
        close.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);

        edit.setText(null);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.message_top_bar_fragment, container, false);

        //move the cursor to the end of the search text
        EditText txt = (EditText)v.findViewById(R.id.search_key);
        // Places the cursor after any existing text in the search field.
        txt.setSelection(txt.getText().length());

        menu = (Button) v.findViewById(R.id.menu_button);

        // Registration makes the two onEvent methods below receive unread-state changes; it is
        // undone in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        int unread_msgs = sp.getInt("unread_messages", 0);
        // Any nonzero stored count shows the unread icon when the bar is first drawn.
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


                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));

            }
        });


        // Same view as the txt variable above.
        edit = (EditText)v.findViewById(R.id.search_key);
        text = (TextView)v.findViewById(R.id.text);

        search = (Button)v.findViewById(R.id.menu_search_button);
        close = (Button)v.findViewById(R.id.menu_x_button);

        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter the message list by the typed text

                EventBus.getDefault().post(new FilterMessageListEvent(s.toString()));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                search.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);

                edit.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);

                // Reposts the text already in the field so the list matches it when search is
                // reopened.
                String txt = edit.getText().toString();

                //Show keyboard
                edit.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

                EventBus.getDefault().post(new FilterMessageListEvent(txt));

            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                edit.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);

                //Hide keyboard
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // "back" tells MessageFragment to restore the unfiltered list.
                EventBus.getDefault().post(new FilterMessageListEvent("back"));

            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {

        // Sets the localized title through v, so it depends on onCreateView having run.
        super.refreshTexts();

        Resources res = getResources();

        ((TextView) v.findViewById(R.id.text)).setText(res.getString(R.string.topbar_messages));

    }

    /**
     * Plain icon once no unread messages remain.
     */
    public void onEvent(NoMessagesEvent event) {
            menu.setBackgroundResource(R.mipmap.menu_icon_white);
    }

    public void onEvent(NewMessagesEvent event) {
        menu.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
    }
}
