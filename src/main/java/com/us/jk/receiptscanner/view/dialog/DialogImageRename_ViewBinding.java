/*
 * Connects a DialogImageRename to its inflated views. The constructor finds btSave, tvName and
 * btClose by id in source, stores btSave and tvName on the dialog, and routes clicks on btSave and
 * btClose to onClickSave and onClickClose. unbind undoes this once: it nulls the two fields and
 * detaches both listeners.
 */
package com.us.jk.receiptscanner.view.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class DialogImageRename_ViewBinding implements Unbinder {
  private DialogImageRename target;

  private View btSaveView;

  private View btCloseView;

  public DialogImageRename_ViewBinding(final DialogImageRename target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btSave, "field 'btSave' and method 'onClickSave'");
    target.btSave = Utils.castView(view, R.id.btSave, "field 'btSave'", TextView.class);
    btSaveView = view;
    // The debouncing listener ignores a second click in the same main-thread cycle, so a double
    // tap on Save cannot report the name twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSave();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClickClose'");
    btCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    DialogImageRename target = this.target;
    // A repeated unbind throws here rather than touching views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btSave = null;
    target.tvName = null;

    btSaveView.setOnClickListener(null);
    btSaveView = null;
    btCloseView.setOnClickListener(null);
    btCloseView = null;
  }
}
