/*
 * Shows a title-less dialog prefilled with an image's current name so the user can edit it. Save
 * reports the new name to the listener only when it differs from the original, ignoring case, and
 * then closes; Close only dismisses. The prefill happens in onCreate after the views are bound, so
 * originalName must come through the constructor before show.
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

public class DialogImageRename extends Dialog {

    private Context context;
    private OnImageRenameListener listener;
    private String originalName;
    @BindView(R.id.tvName)
    EditText tvName;
    @BindView(R.id.btSave)
    TextView btSave;

    public DialogImageRename(Context context, int themeResId, String originalName, OnImageRenameListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.originalName = originalName;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Runs after ButterKnife.bind in onCreate; tvName is still null before that point.
     */
    private void initViews() {
        tvName.setText(originalName);
    }

    @OnClick(R.id.btClose)
    public void onClickClose() {
        dismiss();
    }

    @OnClick(R.id.btSave)
    public void onClickSave() {
        String name = tvName.getText().toString();
        // An empty field shows a toast and leaves the dialog open for another try.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, context.getString(R.string.txt_please_enter_correct_name), Toast.LENGTH_SHORT).show();
        } else {
            // A case-only edit, such as "Receipt" to "RECEIPT", counts as unchanged: no callback
            // fires, but the dialog still closes.
            if (!originalName.equalsIgnoreCase(name)) {
                listener.onNameChanged(name);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_rename);
        ButterKnife.bind(this);
        initViews();
    }

    public interface OnImageRenameListener {
        void onNameChanged(String name);
    }
}
