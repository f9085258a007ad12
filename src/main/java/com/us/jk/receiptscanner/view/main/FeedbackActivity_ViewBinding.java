/*
 * Connects FeedbackActivity's annotated fields and click handlers to views found under a root
 * view, then undoes this. The constructor looks up each required id and casts it to the field's
 * type. For each of the three clickable views it also keeps the view and attaches a debouncing
 * listener that calls the matching activity method. unbind clears the activity's fields, removes
 * those listeners and drops the kept views, and can run only once.
 */
package com.us.jk.receiptscanner.view.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Kept apart from target.btBack so that unbind can still remove the listener after it nulls the
   * activity's field.
   */
  private View btBackView;

  private View btSendView;

  private View lvAddImageView;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btBack, "field 'btBack' and method 'onClickBack'");
    target.btBack = Utils.castView(view, R.id.btBack, "field 'btBack'", ImageView.class);
    btBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack();
      }
    });
    target.imgFeedback = Utils.findRequiredViewAsType(source, R.id.imgFeedback, "field 'imgFeedback'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btSend, "field 'btSend' and method 'onClickSend'");
    target.btSend = Utils.castView(view, R.id.btSend, "field 'btSend'", TextView.class);
    btSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSend();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lvAddImage, "field 'lvAddImage' and method 'onClickAddImage'");
    target.lvAddImage = Utils.castView(view, R.id.lvAddImage, "field 'lvAddImage'", LinearLayout.class);
    lvAddImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddImage();
      }
    });
    target.edtFeedback = Utils.findRequiredViewAsType(source, R.id.edtFeedback, "field 'edtFeedback'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second call finds target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.imgFeedback = null;
    target.btSend = null;
    target.tvTitle = null;
    target.lvAddImage = null;
    target.edtFeedback = null;

    // Removing each listener drops the anonymous listener, which holds a reference to the
    // activity.
    btBackView.setOnClickListener(null);
    btBackView = null;
    btSendView.setOnClickListener(null);
    btSendView = null;
    lvAddImageView.setOnClickListener(null);
    lvAddImageView = null;
  }
}
