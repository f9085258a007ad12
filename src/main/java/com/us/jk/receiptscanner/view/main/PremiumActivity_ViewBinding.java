/*
 * Links PremiumActivity's close and upgrade buttons to the layout. Taps on them go through
 * debounced listeners to onClickBack and onClickUpgrade. unbind nulls the activity fields, removes
 * both listeners and throws if it is called again.
 */
package com.us.jk.receiptscanner.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class PremiumActivity_ViewBinding implements Unbinder {
  private PremiumActivity target;

  /**
   * The close and upgrade views are kept here so unbind can remove their listeners after the
   * activity fields are nulled.
   */
  private View viewClose;

  private View viewUpgrade;

  public PremiumActivity_ViewBinding(final PremiumActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btClose, "field 'btClose' and method 'onClickBack'");
    target.btClose = Utils.castView(view, R.id.btClose, "field 'btClose'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    // castView throws if btUpgrade is not a TextView, which matches the field type PremiumActivity
    // declares.
    view = Utils.findRequiredView(source, R.id.btUpgrade, "field 'btUpgrade' and method 'onClickUpgrade'");
    target.btUpgrade = Utils.castView(view, R.id.btUpgrade, "field 'btUpgrade'", TextView.class);
    viewUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUpgrade();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumActivity target = this.target;
    // target doubles as the cleared flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btClose = null;
    target.btUpgrade = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewUpgrade.setOnClickListener(null);
    viewUpgrade = null;
  }
}
