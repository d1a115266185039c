/*
 * Builds the contact screen: a form tab and an information tab sit above a pager and a child
 * container, and the container's content is swapped when a tab is picked. onCreateView creates the
 * tabs and the pager. onViewCreated must run after it because it uses the tabs field; it attaches
 * the selection listener and loads the form page first. The selected tab position is saved under
 * "tab" and read back into a static field when the fragment is recreated. Activity results are
 * passed on to the child fragments, and refreshTexts relabels the tabs.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.ContactPagerAdapter;
import com.brisavik.sodexocard.R;

import java.util.List;

public class ContactFragment extends BaseFragment {
    TabLayout contact_tabs;
    /**
     * Static, so every instance of this fragment shares one value; it is set from the saved "tab"
     * key and in onSaveInstanceState, and is otherwise only logged.
     */
    private static int tabpoz;
    ViewPager contact_viewpager;
    View v;


    public ContactFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.contact_fragment, container, false);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + ContactFragment.class.getSimpleName()));

        // The key is checked as well as the bundle, because a state saved while the tabs were null
        // has no "tab" entry; e.g. a saved tab 1 sets tabpoz to 1 here.
        if (savedInstanceState != null && savedInstanceState.containsKey("tab")) {
            tabpoz = savedInstanceState.getInt("tab");
        }

        Log.e("tabpoz:", "" + tabpoz);

        /* Set-up Toolbar */
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);

        //Set Up the tabs
        contact_tabs = (TabLayout) v.findViewById(R.id.tab_layout);

        // The order of these two calls fixes the positions: the form is 0 and the information tab
        // is 1, which the selection listener and refreshTexts rely on.
        contact_tabs.addTab(contact_tabs.newTab().setText(getResources().getString(R.string.contact_tab_form)));
        contact_tabs.addTab(contact_tabs.newTab().setText(getResources().getString(R.string.contact_tab_info)));
        // The same color is used for normal and selected text, so text color does not mark the
        // selected tab.
        contact_tabs.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        contact_tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        //Set up the viewpager
        contact_viewpager = (ViewPager) v.findViewById(R.id.contact_pager);
        // The count of 2 must match the two tabs added above; the pages belong to this fragment's
        // child manager, since the pager lives in this fragment's view.
        ContactPagerAdapter contactAdapter = new ContactPagerAdapter(getChildFragmentManager(), 2);
        contact_viewpager.setAdapter(contactAdapter);
        // A swipe moves the tab indicator, and selecting a tab that way also fires the listener
        // set in onViewCreated.
        contact_viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(contact_tabs));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Position 0 loads the form and any other position loads the information page. The
        // keyboard is hidden first in both cases so it does not stay open over the new page. An
        // IllegalArgumentException from the transaction is swallowed, and the current page stays
        // in place.
        contact_tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    if (tab.getPosition() == 0) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        getChildFragmentManager().beginTransaction().replace(R.id.tab_container, new ContactFormFragment()).commit();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        getChildFragmentManager().beginTransaction().replace(R.id.tab_container, new ContactInformationFragment()).commit();
                    }
                } catch (IllegalArgumentException ex) {
                    //silent
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Shows the form on first display, matching tab 0; unlike tab switches, this transaction
        // goes on the child back stack.
        try {
            getChildFragmentManager().beginTransaction().replace(R.id.tab_container, new ContactFormFragment()).addToBackStack(null).commit();
        } catch (IllegalArgumentException ex) {
            //silent
        }
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources resources = getResources();
        // Returns early when called before onCreateView has built both tabs, since getTabAt would
        // otherwise give null.
        if(contact_tabs == null || contact_tabs.getTabCount() < 2) {
            return;
        }
        TabLayout.Tab tab0 = contact_tabs.getTabAt(0);
        tab0.setText(resources.getString(R.string.contact_tab_form));

        TabLayout.Tab tab1 = contact_tabs.getTabAt(1);
        tab1.setText(resources.getString(R.string.contact_tab_info));
    }

    public void onSaveInstanceState(Bundle outState) {
        if (contact_tabs != null) {
            // When the tabs were never built, nothing is written and the static value stays as it
            // was.
            tabpoz = contact_tabs.getSelectedTabPosition();
            outState.putInt("tab", tabpoz);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to each child so a page that started an activity can react to it; null
        // slots in the list are skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
