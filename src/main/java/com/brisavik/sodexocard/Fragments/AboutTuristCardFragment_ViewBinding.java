/*
 * Connects nine TextView fields of AboutTuristCardFragment to views in a given layout and later
 * disconnects them. The constructor finds and assigns each view, and unbind clears the same fields
 * and the stored target, so a binding can be released only once.
 */
package com.brisavik.sodexocard.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brisavik.sodexocard.R;

public class AboutTuristCardFragment_ViewBinding implements Unbinder {
  private AboutTuristCardFragment target;

  /**
   * Each lookup throws if the id is missing or the view is not a TextView; the quoted field name
   * appears in that error.
   */
  public AboutTuristCardFragment_ViewBinding(AboutTuristCardFragment target, View source) {
    this.target = target;

    target.beneficiiTextView = Utils.findRequiredViewAsType(source, R.id.text_beneficii, "field 'beneficiiTextView'", TextView.class);
    target.text1TextView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1TextView'", TextView.class);
    target.text2TextView = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2TextView'", TextView.class);
    target.text3TextView = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3TextView'", TextView.class);
    target.text4TextView = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4TextView'", TextView.class);
    target.text5TextView = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5TextView'", TextView.class);
    target.text6TextView = Utils.findRequiredViewAsType(source, R.id.text6, "field 'text6TextView'", TextView.class);
    target.text7TextView = Utils.findRequiredViewAsType(source, R.id.text7, "field 'text7TextView'", TextView.class);
    target.text8TextView = Utils.findRequiredViewAsType(source, R.id.text8, "field 'text8TextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutTuristCardFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target and each field lets the fragment's views be released after unbind.
    this.target = null;

    target.beneficiiTextView = null;
    target.text1TextView = null;
    target.text2TextView = null;
    target.text3TextView = null;
    target.text4TextView = null;
    target.text5TextView = null;
    target.text6TextView = null;
    target.text7TextView = null;
    target.text8TextView = null;
  }
}
