/*
 * Lets the user manage the category list held by App: shows it in a RecyclerView, adds categories
 * through DialogAddCategory, and deletes them after a confirmation dialog. Each add and delete
 * changes both categories and the adapter and pushes the list to App straight away. Save writes
 * the selected name and the adapter's list back to App, while Back leaves without further writes.
 */
package com.us.jk.receiptscanner.view.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.model.CategoryModel;
import com.us.jk.receiptscanner.view.dialog.DialogAddCategory;

import d6.CategoryAdapter;

import base.BaseActivity;

import app.scanner.DialogHelper;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity {

    @BindView(R.id.btBack)
    ImageView btBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btSave)
    TextView btSave;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btAdd)
    ImageView btAdd;
    private ArrayList<CategoryModel> categories;
    private CategoryAdapter adapter;

    private void initList() {
        tvTitle.setText(getString(R.string.txt_category));
        // This list object is edited by add and delete below and then handed back through
        // setCategories.
        categories = App.getInstance().getCategories();
        adapter = new CategoryAdapter(CategoryActivity.this, categories, new CategoryAdapter.CategoryActionListener() {
            @Override
            public void onEdit(CategoryModel model, int position) {
                adapter.updateItem(model, position);
            }

            @Override
            public void onDelete(CategoryModel model, int position) {
                // The Yes callback runs deleteCategory with the captured position and model; the
                // Cancel callback only closes the confirmation.
                DialogHelper.showDialog(CategoryActivity.this, getString(R.string.txt_warning), getString(R.string.txt_do_you_want_to_delete_), getString(R.string.txt_yes), getString(R.string.txt_cancel), (dialog, which) -> deleteCategory(position, model, dialog, which), (dialog, which) -> dismissDialog(dialog, which));
            }

            private void deleteCategory(int position, CategoryModel model, DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes from the activity's list and from the adapter by the same position, so
                // both must still agree on indexes when the deletion is confirmed.
                categories.remove(position);
                adapter.removeItem(model, position);
                // A deleted selected category hands the selection to the first one, if any is left.
                if (model.isSelected() && !categories.isEmpty()) {
                    categories.get(0).setSelected(true);
                    App.getInstance().setCategory(categories.get(0).getName());
                }
                App.getInstance().setCategories(categories);
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void addCategory(String name) {
        // The id is the list size before adding, e.g. 3 for a list of three. The name is stored
        // upper-cased and the category starts out selected.
        CategoryModel category = new CategoryModel(categories.size(), name.toUpperCase(), true);
        // Clears every other selection so the new category is the only selected one.
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setSelected(false);
        }
        categories.add(category);
        adapter.addItem(category);
        App.getInstance().setCategory(name.toUpperCase());
        App.getInstance().setCategories(categories);
    }

    @OnClick(R.id.btAdd)
    public void onClickAdd() {
        Dialog dialog = new DialogAddCategory(this, R.style.DialogStyle, this::addCategory);
        dialog.setCancelable(true);
        dialog.show();
    }

    @OnClick(R.id.btBack)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.btSave)
    public void onClickSave() {
        // Reads back the adapter's items, which carry any selection changes made in the list. If
        // several are marked selected, the last one in the list wins as App's category.
        categories = adapter.getItems();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isSelected())
                App.getInstance().setCategory(categories.get(i).getName());
        }
        App.getInstance().setCategories(categories);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ButterKnife.bind(this);
        initList();
    }
}
