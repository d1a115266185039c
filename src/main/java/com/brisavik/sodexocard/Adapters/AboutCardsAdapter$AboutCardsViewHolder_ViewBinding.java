/*
 * Binds an AboutCardsViewHolder's itemInfoTextView to the tv_item_info view of its item layout and
 * clears it again on unbind; the target is dropped after the first unbind, so a second call
 * throws.
 */
package com.brisavik.sodexocard.Adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brisavik.sodexocard.R;

public class AboutCardsAdapter$AboutCardsViewHolder_ViewBinding implements Unbinder {
  private AboutCardsAdapter.AboutCardsViewHolder target;

  @UiThread
  public AboutCardsAdapter$AboutCardsViewHolder_ViewBinding(AboutCardsAdapter.AboutCardsViewHolder target,
      View source) {
    this.target = target;

    // Fails with an exception naming the field if tv_item_info is missing or is not a TextView.
    target.itemInfoTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_info, "field 'itemInfoTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutCardsAdapter.AboutCardsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemInfoTextView = null;
  }
}
