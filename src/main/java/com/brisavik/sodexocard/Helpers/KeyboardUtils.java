/*
 * Hides the on-screen keyboard, either for the activity's focused view or for any given view,
 * through the system input method service.
 */
package com.brisavik.sodexocard.Helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the keyboard opened for the activity's focused view, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is done.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            hideSoftKeyboardView(focused, activity);
        }
    }

    public static void hideSoftKeyboardView(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window's token; flag 0 hides the keyboard whether it was
        // opened explicitly or implicitly.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
