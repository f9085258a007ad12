/*
 * Connects CameraOpenActivity's annotated fields and click handlers to views in a given layout,
 * and undoes that in unbind. The constructor finds each required view by id and casts it to the
 * field's type. For the two buttons it also installs listeners that forward to onBackPress and
 * onClickCategory. unbind clears the fields and listeners and may run once; a second call throws
 * IllegalStateException.
 */
package com.us.jk.receiptscanner.view.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class CameraOpenActivity_ViewBinding implements Unbinder {
  private CameraOpenActivity target;

  /**
   * Kept so that unbind can remove the listener after the target's field has been cleared.
   */
  private View btBackView;

  private View btCategoryView;

  public CameraOpenActivity_ViewBinding(final CameraOpenActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the layout lacks the id, so a renamed
    // or removed view surfaces here.
    view = Utils.findRequiredView(source, R.id.btBack, "field 'btBack' and method 'onBackPress'");
    target.btBack = Utils.castView(view, R.id.btBack, "field 'btBack'", ImageView.class);
    btBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.btCategory, "field 'btCategory' and method 'onClickCategory'");
    target.btCategory = Utils.castView(view, R.id.btCategory, "field 'btCategory'", ImageView.class);
    btCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCategory();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraOpenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.btCategory = null;
    target.tvTitle = null;

    btBackView.setOnClickListener(null);
    btBackView = null;
    btCategoryView.setOnClickListener(null);
    btCategoryView = null;
  }
}
