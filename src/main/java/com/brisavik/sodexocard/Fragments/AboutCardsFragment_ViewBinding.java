/*
 * Connects an AboutCardsFragment to its inflated views in ButterKnife style. The constructor looks
 * up each required view by id and assigns it to the fragment's fields. It also attaches debounced
 * click listeners that forward taps on the two pass containers to onGustoPassPressed and
 * onTuristPassPressed. unbind undoes this by nulling every field the constructor set and removing
 * both listeners. It works once only, because a second call finds target null and throws.
 */
package com.brisavik.sodexocard.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brisavik.sodexocard.R;

public class AboutCardsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private AboutCardsFragment target;

  /**
   * Kept apart from the fragment's fields so that unbind can still detach the listeners after it
   * has nulled those fields.
   */
  private View gustoPassClickable;
  private View turistPassClickable;

  @UiThread
  public AboutCardsFragment_ViewBinding(final AboutCardsFragment target, View source) {
    this.target = target;

    // Reused for both containers: each is fetched as a plain View to attach its listener, then
    // cast for the typed fragment field.
    View view;
    // Throws if the id is absent or the view has a different type; the quoted description names
    // the field in that error.
    target.selectCardTextView = Utils.findRequiredViewAsType(source, R.id.tv_select_card, "field 'selectCardTextView'", TextView.class);
    target.selectCardInfoTextView = Utils.findRequiredViewAsType(source, R.id.tv_select_card_info, "field 'selectCardInfoTextView'", TextView.class);
    target.gustoRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_gusto_pass, "field 'gustoRecyclerView'", RecyclerView.class);
    target.turistRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_turist_pass, "field 'turistRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_gusto_pass, "field 'gustoPassContainer' and method 'onGustoPassPressed'");
    target.gustoPassContainer = Utils.castView(view, R.id.rl_gusto_pass, "field 'gustoPassContainer'", RelativeLayout.class);
    gustoPassClickable = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls
    // onGustoPassPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGustoPassPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_turist_pass, "field 'turistPassContainter' and method 'onTuristPassPressed'");
    target.turistPassContainter = Utils.castView(view, R.id.rl_turist_pass, "field 'turistPassContainter'", RelativeLayout.class);
    turistPassClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTuristPassPressed();
      }
    });
    target.gustoPassTitle = Utils.findRequiredViewAsType(source, R.id.tv_gusto_title, "field 'gustoPassTitle'", TextView.class);
    target.turistPassTitle = Utils.findRequiredViewAsType(source, R.id.tv_turist_title, "field 'turistPassTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutCardsFragment target = this.target;
    // target is cleared just below, so a second unbind reaches this check with null and fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectCardTextView = null;
    target.selectCardInfoTextView = null;
    target.gustoRecyclerView = null;
    target.turistRecyclerView = null;
    target.gustoPassContainer = null;
    target.turistPassContainter = null;
    target.gustoPassTitle = null;
    target.turistPassTitle = null;

    // Removing the listeners breaks the view-to-fragment link held by the anonymous classes, which
    // capture target, so the views no longer keep the fragment reachable.
    gustoPassClickable.setOnClickListener(null);
    gustoPassClickable = null;
    turistPassClickable.setOnClickListener(null);
    turistPassClickable = null;
  }
}
