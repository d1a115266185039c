/*
 * Declares one callback that receives the view for closing the keyboard.
 */
package com.brisavik.sodexocard.Helpers;

import android.view.View;

public interface ICloseKeyboard {
    void closeKeyboard(View view);
}
