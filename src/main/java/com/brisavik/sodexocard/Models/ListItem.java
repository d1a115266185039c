/*
 * One navigation list entry: label, email, image id, the fragment to show, a top bar fragment, an
 * action and an int active flag.
 */
package com.brisavik.sodexocard.Models;

import android.support.v4.app.Fragment;

public class ListItem {
    /**
     * The action marks items that need handling besides showing their fragment; NONE means there
     * is none.
     */
    public enum SpecialAction {
        NONE, //No action
        LOGOUT,
        LOGIN,
        ACCOUNT,
        INTENT,
        MESSAGE,
        VIRTUAL_CARD,
        REACT_MAP
    }

    public String name;
    public String email;
    public int image_id;
    public Fragment fragment;
    public Fragment top_bar_fragment;
    public SpecialAction action;
    public int active;

    public ListItem(String name, String email, int image_id, Fragment fragment, Fragment top_bar_fragment,
                    SpecialAction action, int active) {
        this.name = name;
        this.email = email;
        this.image_id = image_id;
        this.fragment = fragment;
        this.top_bar_fragment = top_bar_fragment;
        this.action = action;
        this.active = active;
    }
}
