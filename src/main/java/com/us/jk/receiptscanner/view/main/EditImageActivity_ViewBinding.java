/*
 * Connects an EditImageActivity to its inflated layout. All eight annotated fields are found by id
 * in source and assigned, but only btBack and btToolbarShare get click listeners, which call
 * onClickBack and onClickShare. unbind runs once: it nulls the eight fields and detaches the two
 * listeners it kept.
 */
package com.us.jk.receiptscanner.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.us.jk.receiptscanner.R;

public class EditImageActivity_ViewBinding implements Unbinder {
  private EditImageActivity target;

  private View btBackView;

  private View btToolbarShareView;

  public EditImageActivity_ViewBinding(final EditImageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btBack, "field 'btBack' and method 'onClickBack'");
    target.btBack = Utils.castView(view, R.id.btBack, "field 'btBack'", ImageView.class);
    btBackView = view;
    // Debounced, so a quick second tap in the same main-thread cycle is ignored and does not call
    // finish or share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btToolbarShare, "field 'btToolbarShare' and method 'onClickShare'");
    target.btToolbarShare = Utils.castView(view, R.id.btToolbarShare, "field 'btToolbarShare'", ImageView.class);
    btToolbarShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // Cast to PhotoView; if the layout holds a view of another type, this fails with the given
    // description.
    target.lvTouchImageView = Utils.findRequiredViewAsType(source, R.id.lvTouchImageView, "field 'lvTouchImageView'", PhotoView.class);
    // btCrop, btDelete, btShare and btRename are stored as plain View, so any view type in the
    // layout satisfies them.
    target.btCrop = Utils.findRequiredView(source, R.id.btCrop, "field 'btCrop'");
    target.btDelete = Utils.findRequiredView(source, R.id.btDelete, "field 'btDelete'");
    target.btShare = Utils.findRequiredView(source, R.id.btShare, "field 'btShare'");
    target.btRename = Utils.findRequiredView(source, R.id.btRename, "field 'btRename'");
  }

  @Override
  public void unbind() {
    EditImageActivity target = this.target;
    // A repeated unbind throws instead of nulling fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.btToolbarShare = null;
    target.tvTitle = null;
    target.lvTouchImageView = null;
    target.btCrop = null;
    target.btDelete = null;
    target.btShare = null;
    target.btRename = null;

    // Only the two views that received listeners are kept, so only they are detached here.
    btBackView.setOnClickListener(null);
    btBackView = null;
    btToolbarShareView.setOnClickListener(null);
    btToolbarShareView = null;
  }
}
