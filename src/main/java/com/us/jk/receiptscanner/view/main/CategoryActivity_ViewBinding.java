/*
 * Connects a CategoryActivity to its inflated layout. Each of btBack, tvTitle, btSave, btAdd and
 * recyclerView is found by id in source, cast to its field type and stored on the activity. The
 * three buttons get click listeners that call onClickBack, onClickSave and onClickAdd. unbind
 * undoes this exactly once, nulling all five fields and detaching the three listeners.
 */
package com.us.jk.receiptscanner.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  private View btBackView;

  private View btSaveView;

  private View btAddView;

  public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw an exception carrying this description, so the
    // layout and the fields must match.
    view = Utils.findRequiredView(source, R.id.btBack, "field 'btBack' and method 'onClickBack'");
    target.btBack = Utils.castView(view, R.id.btBack, "field 'btBack'", ImageView.class);
    btBackView = view;
    // Debounced: a second tap in the same main-thread cycle is ignored, so tapping Back and Save
    // together runs only one of them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btSave, "field 'btSave' and method 'onClickSave'");
    target.btSave = Utils.castView(view, R.id.btSave, "field 'btSave'", TextView.class);
    btSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btAdd, "field 'btAdd' and method 'onClickAdd'");
    target.btAdd = Utils.castView(view, R.id.btAdd, "field 'btAdd'", ImageView.class);
    btAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAdd();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CategoryActivity target = this.target;
    // Calling unbind twice throws rather than touching views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBack = null;
    target.tvTitle = null;
    target.btSave = null;
    target.btAdd = null;
    target.recyclerView = null;

    btBackView.setOnClickListener(null);
    btBackView = null;
    btSaveView.setOnClickListener(null);
    btSaveView = null;
    btAddView.setOnClickListener(null);
    btAddView = null;
  }
}
