/*
 * Supplies the contact screen's pager pages: position 0 gets a new ContactFormFragment and any
 * other position a new ContactInformationFragment. The page count is the tabs_num given to the
 * constructor, so with more than two tabs every page after the first shows contact information.
 */
package com.brisavik.sodexocard.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brisavik.sodexocard.Fragments.ContactFormFragment;
import com.brisavik.sodexocard.Fragments.ContactInformationFragment;

public class ContactPagerAdapter extends FragmentStatePagerAdapter {

    int tabs_num;

    public ContactPagerAdapter(FragmentManager fm, int tabs_num) {
        super(fm);
        this.tabs_num=tabs_num;

    }

    @Override
    public Fragment getItem(int position) {

        if (position==0)
            return new ContactFormFragment();
        else
            return new ContactInformationFragment();
    }

    @Override
    public int getCount() {
        return tabs_num;
    }

}
