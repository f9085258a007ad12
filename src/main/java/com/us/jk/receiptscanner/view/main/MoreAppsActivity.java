/*
 * Shows a list of other apps. onCreate inflates the layout and binds the views, then sets the
 * title and fills the RecyclerView with the entries from AppCatalog.loadApps() through a
 * MoreAppsAdapter. The back button closes the screen.
 */
package com.us.jk.receiptscanner.view.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.model.AppsModel;

import app.scanner.AppCatalog;

import adapters.MoreAppsAdapter;

import base.BaseActivity;

import java.util.ArrayList;

public class MoreAppsActivity extends BaseActivity {
    @BindView(R.id.btBack)
    ImageView btBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private MoreAppsAdapter adapter;

    @OnClick(R.id.btBack)
    public void onClickBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        // Binding has to follow setContentView, because the lookups search the views that
        // setContentView has just inflated.
        ButterKnife.bind(this);

        loadApps();
    }

    private void loadApps() {
        tvTitle.setText(getString(R.string.txt_more_apps));
        initRecyclerView(AppCatalog.loadApps());
    }

    /**
     * The adapter is kept in a field and given the list as returned by the catalog; the list is
     * laid out vertically by a LinearLayoutManager.
     */
    private void initRecyclerView(ArrayList<AppsModel> datas) {
        adapter = new MoreAppsAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
