/*
 * Shows a title-less dialog where the user types a category name. Save hands a non-empty name to
 * the listener given at construction and then closes the dialog; Close only dismisses it. Views
 * are bound in onCreate, so tvName can only be used once the dialog has been shown.
 */
package com.us.jk.receiptscanner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.us.jk.receiptscanner.R;

public class DialogAddCategory extends Dialog {

    private Context context;
    private OnCategoryAddListener listener;
    @BindView(R.id.tvName)
    EditText tvName;
    @BindView(R.id.btSave)
    TextView btSave;

    public DialogAddCategory(Context context, int themeResId, OnCategoryAddListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // Clears the window's own background so only what the layout draws shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
    }

    @OnClick(R.id.btClose)
    public void onClickClose() {
        dismiss();
    }

    @OnClick(R.id.btSave)
    public void onClickSave() {
        String name = tvName.getText().toString();
        // Only an empty field is refused; a name made of spaces passes TextUtils.isEmpty and
        // reaches the listener unchanged.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, context.getString(R.string.txt_please_enter_correct_name), Toast.LENGTH_SHORT).show();
        } else {
            listener.onNameEntered(name);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_category);
        ButterKnife.bind(this);
        initViews();
    }

    public interface OnCategoryAddListener {
        void onNameEntered(String name);
    }
}
