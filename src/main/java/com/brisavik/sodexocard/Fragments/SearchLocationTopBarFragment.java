/*
 * Builds a top bar with a search field whose text filters a list of stores. It opens in search
 * mode: onCreateView stores the views in fields and then calls showSearch, which hides the title
 * and search button, shows the field and close button, and asks for the keyboard. Each text change
 * posts a FilterStoreListEvent with the whole field text. The close button clears the field,
 * returns to title mode and posts "back".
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
import com.brisavik.sodexocard.EventBus.FilterStoreListEvent;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class SearchLocationTopBarFragment extends BaseFragment {

    /**
     * These are fields so that showSearch and the listeners share them. They are assigned in
     * onCreateView before showSearch first runs.
     */
    Button search, close;
    EditText edit;
    TextView text;
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.search_location_top_bar_fragment, null);

        // open side menu button
        Button menu_button = (Button) v.findViewById(R.id.menu_button);
        //verify for the unread messages
        SharedPreferences settings = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        int unread_messages = settings.getInt("unread_messages", 0);
        // A non-zero unread count from the private preferences file (default 0) swaps in the
        // unread-message icon, once per view creation.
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
        search = (Button) v.findViewById(R.id.search_button);
        close = (Button) v.findViewById(R.id.finish_search_button);
        edit = (EditText) v.findViewById(R.id.shop_name);
        text = (TextView) v.findViewById(R.id.menu_text);


        // This must follow the four assignments above, since showSearch dereferences those fields.
        showSearch();

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                // Clearing the field fires onTextChanged, so an empty filter is posted before the
                // "back" event below.
                edit.setText(null);
                edit.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    // Without a focused view there is no window token to pass, so the keyboard is
                    // left alone.
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                EventBus.getDefault().post(new FilterStoreListEvent("back"));
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is posted on every change, for example "lid" after the
                // third letter is typed.
                EventBus.getDefault().post(new FilterStoreListEvent(s.toString()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    @Override
    protected void refreshTexts() {
        // The title goes into the text view that showSearch hid, so it appears only after the
        // search is closed.
        super.refreshTexts();
        Resources resources = getResources();
        TextView titleTextView = (TextView) v.findViewById(R.id.menu_text);
        titleTextView.setText(resources.getString(R.string.topbar_map));
    }

    /**
     * Switches to search mode. The field gets focus before showSoftInput, which acts on the
     * focused view, and SHOW_IMPLICIT lets the system decline.
     */
    private void showSearch() {
        search.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        edit.setVisibility(View.VISIBLE);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

}
