/*
 * Shows the saved receipt scans as a list and is the hub for adding, searching, selecting and
 * sharing them. loadFiles reads the image files in the scan directory into allFiles and
 * displayedFiles, newest first, and hands displayedFiles to a FileAdapter; searching narrows
 * displayedFiles from allFiles, and deleting, renaming or importing ends with the list being
 * rebuilt. Camera, gallery and batch results come back through onActivityResult, and several
 * images are processed on a worker thread under a progress dialog. Multi-select mode swaps the
 * toolbars and keeps its selection in each FileModel's selected flag. A pending purchase check set
 * in App makes the screen consume the premium in-app purchase on startup.
 */
package com.us.jk.receiptscanner.view.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.reflect.TypeToken;
import com.raltavex.polygondetect.PolygonQuad.CropMode2;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;
import com.us.jk.receiptscanner.model.FileModel;
import com.us.jk.receiptscanner.model.types.CameraScanMode;
import com.us.jk.receiptscanner.view.barcode.presentation.BarcodeScannerActivity;
import com.us.jk.receiptscanner.view.camera.CameraOpenActivity;
import com.us.jk.receiptscanner.view.crop.CropImageActivity;
import com.us.jk.receiptscanner.view.dialog.DialogImageRename;
import com.us.jk.receiptscanner.view.dialog.RateUsDialog;
import com.us.jk.receiptscanner.view.materialsearchview.MaterialSearchView;
import com.us.jk.receiptscanner.view.wifi.WifiShareActivity;

import app.scanner.BillingClientHolder;
import app.scanner.DateFormats;
import app.scanner.DialogHelper;
import app.scanner.GsonHolder;
import utils.PermissionHelper;
import app.scanner.ReceiptFiles;
import app.scanner.ScanProcessor;
import utils.ShareUtils;
import utils.VersionUtils;
import app.scanner.VisibilityPoller;

import androidx.appcompat.app.ActionBarDrawerToggle;

import adapter.FileAdapter;

import base.BaseActivity;

import picker.ImagePicker;
import picker.PickedImage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also the purchase listener given to BillingClientHolder in initBilling, so purchase updates from
 * the billing client arrive in onPurchasesUpdated.
 */
public class MainActivity extends BaseActivity implements PurchasesUpdatedListener {

    @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
    @BindView(R.id.navigationView) NavigationView navigationView;
    @BindView(R.id.lvSideHome) View lvSideHome;
    @BindView(R.id.lvSideCategory) View lvSideCategory;
    @BindView(R.id.lvSideOurProduct) View lvSideOurProduct;
    @BindView(R.id.lvSideRateUs) View lvSideRateUs;
    @BindView(R.id.lvSideShare) View lvSideShare;
    @BindView(R.id.lvSideFeedback) View lvSideFeedback;
    @BindView(R.id.lvSidePrivacy) View lvSidePrivacy;
    @BindView(R.id.tvAppVersion) TextView tvAppVersion;
    @BindView(R.id.btMenu) ImageView btMenu;
    @BindView(R.id.btSearch) ImageView btSearch;
    @BindView(R.id.lvSearchView) MaterialSearchView lvSearchView;
    @BindView(R.id.toolbarMain) View toolbarMain;
    @BindView(R.id.lvBottomButton) View lvBottomButton;
    @BindView(R.id.btCategory) ImageView btCategory;
    @BindView(R.id.btCamera) ImageView btCamera;
    @BindView(R.id.btQr) ImageView btQr;
    @BindView(R.id.btWifiShare) ImageView btWifiShare;
    @BindView(R.id.lvBottomMultiSelect) View lvBottomMultiSelect;
    @BindView(R.id.toolbarMultiSelect) View toolbarMultiSelect;
    @BindView(R.id.chkSelectAll) ImageView chkSelectAll;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.lvBlankView) View lvBlankView;
    @BindView(R.id.btMultiBack) ImageView btMultiBack;
    @BindView(R.id.lvSelectAll) RelativeLayout lvSelectAll;

    /**
     * True while long-press selection is active; item taps then toggle selection instead of
     * opening the editor, and Back leaves this mode first.
     */
    private boolean multiSelectMode = false;
    /**
     * Mirrors the select-all checkbox; toggleSelectAll flips it, and updateSelectionUi recomputes
     * it from the selected count.
     */
    private boolean allSelected = false;
    /**
     * Built in code by setupSelectedCount and placed beside btMultiBack; it shows the count as
     * "<n> <selected text>".
     */
    private TextView selectedCountView;
    private FileAdapter fileAdapter;
    /**
     * The list the adapter is built over and that every position refers to; a search refills it
     * with the matching subset.
     */
    private ArrayList<FileModel> displayedFiles = new ArrayList<>();
    /**
     * Every scan found by the last loadFiles that found files; filterFiles always searches this
     * list, so narrowing one query never hides results from the next.
     */
    private ArrayList<FileModel> allFiles = new ArrayList<>();

    private BillingClient billingClient;
    /**
     * Assigned in initBilling before the connection starts, so it is set whenever handlePurchases
     * passes it to consumeAsync.
     */
    private ConsumeResponseListener purchaseListener;

    /**
     * Consumes every purchase that carries the premium SKU; a successful consume is what turns
     * premium on, through purchaseListener.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            for (int i = 0; i < purchase.getSkus().size(); i++) {
                // The SKU is compared without regard to case, and each matching SKU entry triggers
                // its own consume call with the purchase token.
                if (purchase.getSkus().get(i)
                    .equalsIgnoreCase("receipt_premium_iap"))
                    billingClient.consumeAsync(
                        ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(),
                        purchaseListener);
            }
        }
    }

    /**
     * Hands isCameraVisible to VisibilityPoller as the condition to wait for, that is, until
     * btCamera has been laid out with a width.
     */
    private void setupWhenVisible() {
        VisibilityPoller.runWhenVisible(this::isCameraVisible, () -> {
        });
    }

    /**
     * Rebuilds both lists from disk and resets the screen to normal mode: selection flags,
     * multi-select toolbars and the select-all state are all cleared first.
     */
    private void loadFiles() {
        tvAppVersion.setText(VersionUtils.getVersionName(this));
        displayedFiles.clear();
        allSelected = false;
        multiSelectMode = false;
        toolbarMultiSelect.setVisibility(View.GONE);
        lvBottomMultiSelect.setVisibility(View.GONE);

        toolbarMain.setVisibility(View.VISIBLE);
        lvBottomButton.setVisibility(View.VISIBLE);

        File directory = ReceiptFiles.getScanDir();
        // When the scan directory is missing, the method stops here, leaving the blank view and
        // the adapter as they were.
        if (!directory.exists()) return;

        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                // Matching is case-sensitive, so a file named photo.JPG is left out of the list.
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    return true;
                }
                return false;
            }
        });
        // listFiles can return null on an I/O error; that case and an empty directory both show
        // the blank view.
        if (files == null || files.length == 0) {
            lvBlankView.setVisibility(View.VISIBLE);
        } else {
            lvBlankView.setVisibility(View.GONE);
            for (int i = 0 ; i < files.length ; i ++) {
                File file = files[i];
                FileModel fileModel = new FileModel();
                // The id is the file's index in the directory listing, taken before sorting, so it
                // does not match the position after the sort.
                fileModel.setId(i);
                fileModel.setName(file.getName());
                fileModel.setMilliseconds(file.lastModified());
                // The time text comes from the file's last-modified stamp, formatted and then
                // reformatted by DateFormats; the raw milliseconds are kept separately for
                // sorting.
                fileModel.setTime(DateFormats.reformatDate(DateFormats.formatTimestamp(new Date(file.lastModified()))));
                fileModel.setSize(file.length());
                fileModel.setPath(file.getPath());
                fileModel.setSelected(false);
                displayedFiles.add(fileModel);
            }

            // Sorts newest first: compareByDate compares the second date with the first, so a file
            // modified at 2000 ms comes before one modified at 1000 ms.
            Collections.sort(displayedFiles,
                (f1, f2) -> compareByDate(f1, f2));

            // allFiles is replaced only when files were found, after the sort, so it holds the
            // same order the list shows.
            allFiles.clear();
            allFiles.addAll(displayedFiles);
        }
        // A new adapter is created on every reload, which also discards any search highlight it
        // held.
        setupAdapter();
    }

    /**
     * Creates the selected-count label once; it is added to lvSelectAll and positioned to the
     * right of btMultiBack and centred vertically.
     */
    private void setupSelectedCount() {
        selectedCountView = new TextView(this);
        // Locale.US keeps the number in ASCII digits whatever the device language.
        selectedCountView.setText(String.format(Locale.US, "%d %s", 0, getString(R.string.txt_selected)));
        selectedCountView.setTextColor(ContextCompat.getColor(this, R.color.white_color));
        selectedCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        selectedCountView.setGravity(Gravity.LEFT);

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = 0;
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btMultiBack);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectedCountView.setLayoutParams(layoutParams);
        lvSelectAll.addView(selectedCountView);

    }

    private void setupDrawer() {
        // No toolbar is passed; the toggle only listens to drawer events, and the drawer is opened
        // by btMenu through toggleDrawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.txt_open, R.string.txt_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // A null tint list keeps the navigation icons in their own colours.
        navigationView.setItemIconTintList(null);
    }

    private void setupAdapter() {

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops a row from flashing when updateItem or selectItem
        // redraws it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);// disable change animations
        }
        // The adapter receives displayedFiles itself together with itemListener, which routes
        // taps, long presses and the rename, delete and share buttons back here.
        fileAdapter = new FileAdapter(this, displayedFiles, itemListener);
        recyclerView.setAdapter(fileAdapter);
    }

    private void setupSearchView(){

        // Voice results arrive in onActivityResult under MaterialSearchView.REQUEST_VOICE and are
        // written back into this view.
        lvSearchView.setVoiceSearch(true);
        lvSearchView.showVoice(true);
        lvSearchView.setVoiceIcon(ContextCompat.getDrawable(this, R.drawable.ic_mic_white));
        lvSearchView.setEllipsize(true);

        lvSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Any non-empty text filters allFiles; clearing the text reloads from disk
                // instead, which also leaves multi-select mode.
                if (!query.isEmpty()) {
                    filterFiles(query);
                } else {
                    loadFiles();
                }
                return false;
            }
        });
        // The bottom button bar is hidden while searching and shown again on close, after
        // loadFiles restores the full list.
        lvSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                loadFiles();
                lvBottomButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewShown() {
                lvBottomButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters: the drawer, search view and count label exist before loadFiles builds the
     * adapter, and billing starts last.
     */
    private void initViews() {
        setupDrawer();
        setupWhenVisible();
        setupSearchView();
        setupSelectedCount();
        loadFiles();
        // The pending flag is cleared before billing starts, so one request leads to one purchase
        // check even if this screen is created again.
        if(App.getInstance().isCheckPurchasesPending()){
            App.getInstance().setCheckPurchasesPending(false);
            initBilling();
        }

    }

    private boolean isCameraVisible() {
        return isCameraVisibleNow();
    }

    /**
     * Descending order by modification time; equal times compare as 0 and keep their relative
     * order, since Collections.sort is stable.
     */
    private static int compareByDate(FileModel f1, FileModel f2) {
        Date d1 = new Date(f1.getMilliseconds());
        Date d2 = new Date(f2.getMilliseconds());

        return d2.compareTo(d1);
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity; the dialog and button arguments are unused.
     */
    private void closeApp(DialogInterface dialogInterface, int which) {
        finishAffinity();
    }


    /**
     * Adapter callbacks; each passes the row's FileModel and its position in displayedFiles.
     */
    private FileAdapter.ItemListener itemListener = new FileAdapter.ItemListener() {

        @Override
        public void onRenameClick(FileModel fileModel, int position) {
            renameItem(fileModel, position);
        }

        @Override
        public void onItemClick(FileModel fileModel, int position) {
            goToEditImageScreen(fileModel, position);
        }

        @Override
        public void onDeleteClick(FileModel fileModel, int position) {
            deleteItem(fileModel, position);
        }

        @Override
        public void onItemLongClick(FileModel fileModel, int position) {
            goToMultiSelect(fileModel, position);
        }

        @Override
        public void onShareClick(FileModel fileModel, int position) {
            shareFile(fileModel);
        }
    };

    /**
     * Asks first; only the Yes button removes the item from both lists, from the adapter and from
     * disk.
     */
    private void deleteItem(FileModel fileModel, int position) {
        DialogHelper.showDialog(this, getString(R.string.txt_warning), getString(R.string.txt_do_you_want_to_delete_), getString(R.string.txt_yes), getString(R.string.txt_cancel),
            (dialog, which) -> {
            dialog.dismiss();
            displayedFiles.remove(position);
            // allFiles is searched by object, since its positions differ from displayedFiles while
            // a search is showing.
            allFiles.remove(fileModel);
            fileAdapter.removeItem(fileModel, position);
            ReceiptFiles.deleteFile(this, fileModel.getPath());
        }, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    /**
     * The dialog offers the name up to the first dot, so receipt.v2.jpg is offered as receipt, and
     * whatever is entered is saved with a .jpg extension.
     */
    private void renameItem(FileModel fileModel, int position) {
        String name = fileModel.getName();

        Dialog dialog = new DialogImageRename(this, R.style.DialogStyle, name.split("\\.")[0], newName -> {
            File oldFile = new File(ReceiptFiles.getScanDir(), name);
            // Both files are resolved in the scan directory from the bare names, so a rename never
            // moves a scan elsewhere.
            File newFile = new File(ReceiptFiles.getScanDir(), newName + ".jpg");
            // A name that another scan has, or a rename that fails, leaves the scan as it was.
            if (newFile.exists() || !oldFile.renameTo(newFile)) {
                showToast(getString(R.string.txt_alert_sorry));
                return;
            }

            // The model's name is updated before the adapter redraws the row and its path after,
            // so the row shows the new name and later actions use the new file.
            displayedFiles.get(position).setName(newName + ".jpg");
            fileAdapter.updateItem(fileModel, position);
            displayedFiles.get(position).setPath(newFile.getPath());
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void shareFile(FileModel fileModel) {
        ShareUtils.shareFile(this, fileModel.getPath(), fileModel.getName());
    }

    /**
     * A normal tap opens the editor with the model sent as JSON under "file_model"; in
     * multi-select mode the tap toggles that row's selection instead.
     */
    private void goToEditImageScreen(FileModel fileModel, int position) {
        if (!multiSelectMode) {
            String json = GsonHolder.getGson().toJson(fileModel);
            Intent intent = new Intent(this, EditImageActivity.class);
            intent.putExtra("file_model",json);
            startActivity(intent);
        } else {
            fileAdapter.selectItem(fileModel, position, !fileModel.isSelected());
            updateSelectionUi();
        }
    }

    /**
     * A long press only enters multi-select mode; while it is active, long presses are ignored and
     * taps handle selection.
     */
    private void goToMultiSelect(FileModel fileModel, int position) {
        if (!multiSelectMode) {
            // The keyboard is hidden because the search bar may be open when selection starts.
            lvSearchView.hideKeyboard(lvSearchView);
            setMultiSelectMode(true);
            fileAdapter.selectItem(fileModel, position, !fileModel.isSelected());
            updateSelectionUi();
        }
    }


    /**
     * Files are deleted first, then a progress dialog shows for 200 ms per file, for example one
     * second for five files, before search is closed and the list reloads from disk.
     */
    private void deleteSelected(ArrayList<String> paths, DialogInterface dialogInterface, int which) {

        dialogInterface.dismiss();
        ReceiptFiles.deleteFiles(this, paths, false);
        showProgress(getString(R.string.txt_deleting_images_));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (lvSearchView.isSearchOpen()) {
                    lvSearchView.closeSearch();
                }
                loadFiles();
            }
        }, 200L * paths.size());
    }

    /**
     * Case-insensitive substring match on the file name, run over allFiles and written into
     * displayedFiles; for example "rec" matches Receipt1.jpg.
     */
    private void filterFiles(String query) {
        displayedFiles.clear();

        if (query.isEmpty()) {
            displayedFiles.addAll(allFiles);
        } else {

            query = query.toLowerCase();
            for (FileModel fileModel : allFiles) {
                if (fileModel.getName().toLowerCase().contains(query)) {
                    displayedFiles.add(fileModel);
                }
            }
        }
        // The lower-cased query is passed on to the adapter along with the refilled list.
        fileAdapter.setSearchQuery(query);
    }


    /**
     * Switches between the main and the multi-select toolbars and bottom bars; leaving the mode
     * also clears every selection flag and resets the count label and checkbox.
     */
    private void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
        if (!enabled) {
            toolbarMultiSelect.setVisibility(View.GONE);
            lvBottomMultiSelect.setVisibility(View.GONE);
            chkSelectAll.setImageResource(R.drawable.ic_toolbar_check_off);
            toolbarMain.setVisibility(View.VISIBLE);
            lvBottomButton.setVisibility(View.VISIBLE);
            allSelected = false;

            for (int i = 0; i < displayedFiles.size(); i++) {
                displayedFiles.get(i).setSelected(false);
            }
            // getSelectedCount is 0 at this point because every flag was just cleared.
            selectedCountView.setText(String.format(Locale.US, "%d %s", getSelectedCount(), getString(R.string.txt_selected)));
        } else {
            toolbarMultiSelect.setVisibility(View.VISIBLE);
            lvBottomMultiSelect.setVisibility(View.VISIBLE);
            toolbarMain.setVisibility(View.GONE);
            lvBottomButton.setVisibility(View.GONE);
        }
        // The adapter is told last, after the flags and bars have changed.
        fileAdapter.setMultiSelectMode(enabled);
    }

    /**
     * Creates the consume listener, then connects the shared billing client; once setup succeeds,
     * owned in-app purchases are queried and handed to handlePurchases.
     */
    private void initBilling() {
        purchaseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Premium is set only after a consume succeeds; any other response leaves it
                    // unchanged.
                    App.getInstance().setPremium(true);
                }
            }
        };

        billingClient = BillingClientHolder.getInstance(this, this);
        billingClient.startConnection(
            new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // queryPurchases runs inside the setup callback, because the client can
                        // only be queried once the connection is ready.
                        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                        handlePurchases(purchases);
                    } else {
                        new StringBuilder().append("Error code ").append(billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
    }

    /**
     * Opens or closes the left drawer; an exception from the drawer is printed and ignored.
     */
    private void toggleDrawer() {
        try {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the count label and decides the select-all state: it counts as all selected only
     * when every displayed row is selected, for example 3 of 3 but not 2 of 3.
     */
    private void updateSelectionUi() {
        int selectedCount = getSelectedCount();
        selectedCountView.setText(String.format(Locale.US, "%d %s", selectedCount, getString(R.string.txt_selected)));
        if (selectedCount == displayedFiles.size()) {
            chkSelectAll.setImageResource(R.drawable.ic_toolbar_check_on);
            allSelected = true;
        } else {
            chkSelectAll.setImageResource(R.drawable.ic_toolbar_check_off);
            allSelected = false;
        }
    }

    /**
     * Asks for PermissionHelper.REQUIRED_PERMISSION only when it is not already granted; nothing
     * runs on grant.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, PermissionHelper.REQUIRED_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.request(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {

                }
            }, PermissionHelper.REQUIRED_PERMISSION);
        }
    }

    /**
     * Handles the results not caught in onActivityResult: picker results are tried first for every
     * request, then the camera and reload codes are handled.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        handleImportedImages(ImagePicker.getResults(requestCode, resultCode, data));

        switch (requestCode) {
            // 1003 is the request code openCamera uses for CameraOpenActivity.
            case 1003:
                // A result code of 5 shows the cannot-take-image message; a cancel shows nothing.
                if (resultCode == 5) {
                    showToast(getString(R.string.txt_can_not_take_image));
                } else if (resultCode == Activity.RESULT_OK) {
                    // The result's intent flags carry the scan mode; batch mode sends a JSON array
                    // of files under "DocumentArray", any other mode goes to the crop screen.
                    if (data.getFlags() == CameraScanMode.BATCH.value()) {
                        processDocuments(data.getStringExtra("DocumentArray"));
                    } else {
                        CropImageActivity.launch(this, CropMode2.FIX_RECT_CAMERA, null, false);
                    }
                }
                break;
            case ShareUtils.REQUEST_SHARE:
                ReceiptFiles.clearShareDir();
                break;
            case 1006:
                if (resultCode == Activity.RESULT_OK)
                    loadFiles();
                break;


        }
    }

    /**
     * A width of 0 means btCamera has not been laid out yet, and a null field means the views are
     * not bound.
     */
    public boolean isCameraVisibleNow() {
        return btCamera != null && btCamera.getWidth() != 0;
    }


    /**
     * Returns at once for a null or empty list; one image is imported and opened for cropping,
     * several are processed in the background under a progress dialog.
     */
    public void handleImportedImages(ArrayList<PickedImage> uris) {
        if (uris == null) {
            return;
        }

        int count = uris.size();

        if (count == 0) {
            return;
        }

        if (count == 1) {
            // Only the single-image path goes to CropImageActivity; the multi-image path saves
            // without a manual crop.
            ScanProcessor.importImage(this, uris.get(0).getUri());
            CropImageActivity.launch(this, CropMode2.FIX_RECT_GALLERY, null, false);
            return;
        }

        if (count > 1) {
            ProgressDialog dialog = showProcessingDialog();

            // A plain thread keeps the image work off the UI thread; the dialog is created before
            // it starts because it must be shown on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processImagesInBackground(uris, dialog);
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread: each image is processed into imported and counted, then
     * onProcessingDone returns to the UI thread.
     */
    public void processImagesInBackground(ArrayList<PickedImage> uris,
                                          ProgressDialog dialog) {

        ArrayList<File> imported = new ArrayList<>();

        for (PickedImage uri : uris) {
            ScanProcessor.processUri(this, uri.getUri(), imported);
            // The receipt count is incremented once per image; openCamera compares it with 25 when
            // premium is off.
            App.getInstance().incrementReceiptCount();
        }

        onProcessingDone(dialog);
    }

    private ProgressDialog showProcessingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.txt_loading_and_process_image));
        // Not cancelable, so the user waits until onProcessingDone dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the processing dialog and reloads the list, on the UI thread.
     */
    private void onProcessingDone(ProgressDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // dismiss can throw IllegalArgumentException; it is printed, and the list
                    // still reloads.
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                loadFiles();
            }
        });
    }

    /**
     * The camera's batch shots: each file is cropped, filtered and saved in the background under
     * the progress dialog, then the list reloads.
     */
    public void processDocuments(String documentArray) {
        // Gson turns the JSON array into File objects; only each file's path is used afterwards.
        List<File> documents = GsonHolder.getGson().fromJson(documentArray, new TypeToken<List<File>>() {
        }.getType());
        ProgressDialog dialog = showProcessingDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> processed = new ArrayList<>();
                for (File document : documents) {
                    ScanProcessor.processFile(MainActivity.this, document.getPath(), processed);
                    App.getInstance().incrementReceiptCount();
                }
                onProcessingDone(dialog);
            }
        }).start();
    }

    /**
     * Sets every displayed row to the new select-all state, both through the adapter and on the
     * model, then redraws the whole list.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            for (int i = 0; i < displayedFiles.size(); i++) {
                fileAdapter.selectItem(displayedFiles.get(i), i, true);
                displayedFiles.get(i).setSelected(true);
            }
            chkSelectAll.setImageResource(R.drawable.ic_toolbar_check_on);
        } else {
            for (int i = 0; i < displayedFiles.size(); i++) {
                fileAdapter.selectItem(displayedFiles.get(i), i, false);
                displayedFiles.get(i).setSelected(false);
            }
            chkSelectAll.setImageResource(R.drawable.ic_toolbar_check_off);
        }
        selectedCountView.setText(String.format(Locale.US, "%d %s", getSelectedCount(), getString(R.string.txt_selected)));
        fileAdapter.notifyDataSetChanged();
    }

    public void openCamera() {
        // The task cancels its timer on its first run, so it runs once and without delay, on the
        // timer's thread rather than the UI thread.
        final Timer t = new Timer();
        t.scheduleAtFixedRate(
            new TimerTask() {
                public void run() {
                    t.cancel();
                    // With premium off and 25 or more receipts counted, PremiumActivity opens
                    // instead of the camera.
                    if (!App.getInstance().isPremium() && App.getInstance().getReceiptCount() >= 25) {
                        Intent mainIntent = new Intent(MainActivity.this, PremiumActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is added to this start, which is made from the
                        // timer thread.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(mainIntent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, CameraOpenActivity.class);
                        intent.putExtra("Parent", "");
                        // startActivityIfNeeded uses request code 1003, so the camera's result
                        // reaches handleActivityResult.
                        startActivityIfNeeded(intent, 1003);
                    }
                }
            },
            0,
            3);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
            new StringBuilder().append("Error code ").append(billingResult.getResponseCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a voice result, the first recognised phrase is placed in the search box and
        // submitted.
        if (requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == RESULT_OK) {
            String query = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            // set query to search view
            lvSearchView.setQuery(query, true);
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                loadFiles();
            }
        } else if (requestCode == ShareUtils.REQUEST_SHARE) {
            ReceiptFiles.clearShareDir();
        } else {
            // Every request not matched above goes to the base class and then to
            // handleActivityResult, which includes the picker and camera results.
            super.onActivityResult(requestCode, resultCode, data);
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes the first thing that is open, in this order: drawer, search, multi-select; only
     * then does it ask whether to leave the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (lvSearchView.isSearchOpen()) {
            lvSearchView.closeSearch();
        } else if (multiSelectMode) {
            setMultiSelectMode(false);
        } else {
            DialogHelper.showDialog(this, getString(R.string.txt_warning), getString(R.string.txt_do_you_want_to_finish_), getString(R.string.txt_yes), getString(R.string.txt_no), (dialog, which) -> {
                closeApp(dialog,which);
            }, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }


    /**
     * Counts selected rows in displayedFiles only; rows hidden by a search are not counted.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < displayedFiles.size(); i++) {
            if (displayedFiles.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    @OnClick({
        R.id.btCategory,
        R.id.btQr,
        R.id.btCamera,
        R.id.btGallery,
        R.id.btWifiShare,
        R.id.chkSelectAll,
        R.id.btMultiBack,
        R.id.btMultiDelete,
        R.id.btMultiShare
    })
    public void onClickBottomButton(View view){
        // Camera and QR ask for the camera permission first and continue only in onGranted; the
        // other buttons act at once.
        switch (view.getId()){
            case R.id.btCamera:
                PermissionHelper.request(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }
                }, PermissionHelper.CAMERA_PERMISSION);
                break;
            case R.id.btCategory:
                startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                break;
            case R.id.btQr:
                PermissionHelper.request(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(MainActivity.this, BarcodeScannerActivity.class));
                    }
                }, PermissionHelper.CAMERA_PERMISSION);

                break;
            case R.id.btGallery:
                ImagePicker.start(this);
                break;
            case R.id.btWifiShare:
                startActivity(new Intent(MainActivity.this, WifiShareActivity.class));

                break;
            case R.id.chkSelectAll:

                toggleSelectAll();

                break;
            case R.id.btMultiBack:
                setMultiSelectMode(false);
                break;
            case R.id.btMultiDelete:
                // Deletion and sharing both collect the paths of the selected displayed rows, and
                // both show a toast and do nothing when none is selected.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < displayedFiles.size(); i++) {
                    if (displayedFiles.get(i).isSelected()) {
                        paths.add(displayedFiles.get(i).getPath());
                    }
                }
                if (paths.size() == 0) {
                    showToast(getString(R.string.txt_please_select_at_least_1_item));
                    break;
                }
                DialogHelper.showDialog(this, getString(R.string.txt_warning), getString(R.string.txt_do_you_want_to_delete_), getString(R.string.txt_yes), getString(R.string.txt_cancel),
                    (dialog, which) -> {
                    deleteSelected(paths, dialog, which);
                }, (dialog, which) -> {
                    dialog.dismiss();
                });
                break;
            case R.id.btMultiShare:
                ArrayList<String> sharePaths = new ArrayList<>();
                for (int i = 0; i < displayedFiles.size(); i++) {
                    if (displayedFiles.get(i).isSelected()) {
                        sharePaths.add(displayedFiles.get(i).getPath());
                    }
                }
                if (sharePaths.size() == 0) {
                    showToast(getString(R.string.txt_please_select_at_least_1_item));
                    break;
                }
                ShareUtils.shareFiles(this, sharePaths);
                break;
        }
    }

    @OnClick({
        R.id.btMenu,
    })
    public void onClickMenu(){
        toggleDrawer();
    }


    @OnClick({
        R.id.btSearch,
    })
    public void onClickSearch(){
        // Search only opens when at least one file is listed.
        if (displayedFiles.size() > 0) {
            lvSearchView.showSearch();
        }
    }

    @OnClick({
        R.id.lvSideHome,
        R.id.lvSideCategory,
        R.id.lvSideOurProduct,
        R.id.lvSideRateUs,
        R.id.lvSideShare,
        R.id.lvSideFeedback,
        R.id.lvSidePrivacy
    })
    public void onClickSidebarItem(View view){
        // The home entry has no case of its own, so tapping it only closes the drawer.
        switch (view.getId()){
            case R.id.lvSideCategory:
                startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                break;
            case R.id.lvSideRateUs:
                Dialog dialog = new RateUsDialog(MainActivity.this, R.style.DialogStyle);
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.lvSideShare:
                ShareUtils.shareApp(this);
                break;
            case R.id.lvSideFeedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.lvSideOurProduct:
                startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
                break;
            case R.id.lvSidePrivacy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
        // Every sidebar tap closes the drawer, whatever it started.
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound before initViews, which uses the bound fields straight away.
        ButterKnife.bind(this);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the permission is asked again whenever it is still not granted
        // when the screen comes back.
        checkPermissions();
    }

}
