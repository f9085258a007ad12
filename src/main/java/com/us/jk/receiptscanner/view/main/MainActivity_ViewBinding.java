/*
 * Connects MainActivity's fields and click handlers to the views of its inflated layout, then
 * undoes that link on request. The constructor looks up every required id under the given root
 * view and stores each one in a field on the activity. Clickable views also get a debounced
 * listener that calls back into the activity. Seven sidebar rows share one handler, and the
 * toolbar and bottom buttons share another, so those handlers tell the views apart by the View
 * they receive. Each clickable view is also kept in a private field here, so that unbind can
 * detach its listener after the activity fields have been cleared.
 */
package com.us.jk.receiptscanner.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.view.materialsearchview.MaterialSearchView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value marks the binding as already cleared.
   */
  private MainActivity target;

  /**
   * These private view fields keep the views that have listeners. Three of them (gallery,
   * multi-share, multi-delete) have no matching field on the activity, so this object is the only
   * place their listeners can be removed from.
   */
  private View viewSideHome;

  private View viewSideCategory;

  private View viewSideOurProduct;

  private View viewSideRateUs;

  private View viewSideShare;

  private View viewSidePrivacy;

  private View viewSideFeedback;

  private View viewMenu;

  private View viewSearch;

  private View viewMultiBack;

  private View viewSelectAll;

  private View viewCamera;

  private View viewQr;

  private View viewCategory;

  private View viewWifiShare;

  private View viewGallery;

  private View viewMultiShare;

  private View viewMultiDelete;

  /**
   * Every lookup throws if its id is missing from source or has the wrong type, so the layout must
   * contain all of these ids, or the binding fails while the activity is being created.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType does the lookup and the cast in one step, and is used for views that
    // need no listener.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", NavigationView.class);
    // The sidebar rows are stored as plain View, with no cast. All seven pass the clicked view to
    // onClickSidebarItem, which can only tell which row was tapped from that argument.
    view = Utils.findRequiredView(source, R.id.lvSideHome, "field 'lvSideHome' and method 'onClickSidebarItem'");
    target.lvSideHome = view;
    viewSideHome = view;
    // Butter Knife's debouncing listener drops a click that arrives before its pending reset has
    // run on the main thread, so a fast double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSideCategory, "field 'lvSideCategory' and method 'onClickSidebarItem'");
    target.lvSideCategory = view;
    viewSideCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSideOurProduct, "field 'lvSideOurProduct' and method 'onClickSidebarItem'");
    target.lvSideOurProduct = view;
    viewSideOurProduct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSideRateUs, "field 'lvSideRateUs' and method 'onClickSidebarItem'");
    target.lvSideRateUs = view;
    viewSideRateUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSideShare, "field 'lvSideShare' and method 'onClickSidebarItem'");
    target.lvSideShare = view;
    viewSideShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSidePrivacy, "field 'lvSidePrivacy' and method 'onClickSidebarItem'");
    target.lvSidePrivacy = view;
    viewSidePrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvSideFeedback, "field 'lvSideFeedback' and method 'onClickSidebarItem'");
    target.lvSideFeedback = view;
    viewSideFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSidebarItem(v);
      }
    });
    // The view is looked up first and cast afterwards because the uncast view also needs the
    // listener; castView throws if btMenu is not an ImageView.
    view = Utils.findRequiredView(source, R.id.btMenu, "field 'btMenu' and method 'onClickMenu'");
    target.btMenu = Utils.castView(view, R.id.btMenu, "field 'btMenu'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the sidebar handler, onClickMenu takes no argument, so the tapped view is not
        // passed on.
        target.onClickMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSearch, "field 'btSearch' and method 'onClickSearch'");
    target.btSearch = Utils.castView(view, R.id.btSearch, "field 'btSearch'", ImageView.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
    // These views are bound to fields only and get no listener, so no private view field is kept
    // for them.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    target.lvBlankView = Utils.findRequiredView(source, R.id.lvBlankView, "field 'lvBlankView'");
    target.toolbarMain = Utils.findRequiredView(source, R.id.toolbarMain, "field 'toolbarMain'");
    target.lvSearchView = Utils.findRequiredViewAsType(source, R.id.lvSearchView, "field 'lvSearchView'", MaterialSearchView.class);
    target.toolbarMultiSelect = Utils.findRequiredView(source, R.id.toolbarMultiSelect, "field 'toolbarMultiSelect'");
    target.lvSelectAll = Utils.findRequiredViewAsType(source, R.id.lvSelectAll, "field 'lvSelectAll'", RelativeLayout.class);
    // Every multi-select and bottom-bar button passes its view to onClickBottomButton, which has
    // to branch on that view to tell back, select-all, camera, QR, category, gallery, Wi-Fi share,
    // multi-share and delete apart.
    view = Utils.findRequiredView(source, R.id.btMultiBack, "field 'btMultiBack' and method 'onClickBottomButton'");
    target.btMultiBack = Utils.castView(view, R.id.btMultiBack, "field 'btMultiBack'", ImageView.class);
    viewMultiBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chkSelectAll, "field 'chkSelectAll' and method 'onClickBottomButton'");
    target.chkSelectAll = Utils.castView(view, R.id.chkSelectAll, "field 'chkSelectAll'", ImageView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    target.lvBottomButton = Utils.findRequiredView(source, R.id.lvBottomButton, "field 'lvBottomButton'");
    target.lvBottomMultiSelect = Utils.findRequiredView(source, R.id.lvBottomMultiSelect, "field 'lvBottomMultiSelect'");
    view = Utils.findRequiredView(source, R.id.btCamera, "field 'btCamera' and method 'onClickBottomButton'");
    target.btCamera = Utils.castView(view, R.id.btCamera, "field 'btCamera'", ImageView.class);
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btQr, "field 'btQr' and method 'onClickBottomButton'");
    target.btQr = Utils.castView(view, R.id.btQr, "field 'btQr'", ImageView.class);
    viewQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btCategory, "field 'btCategory' and method 'onClickBottomButton'");
    target.btCategory = Utils.castView(view, R.id.btCategory, "field 'btCategory'", ImageView.class);
    viewCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    // btGallery is bound only for its click; the activity gets no field for it, and viewGallery is
    // the only reference kept.
    view = Utils.findRequiredView(source, R.id.btGallery, "method 'onClickBottomButton'");
    viewGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btWifiShare, "field 'btWifiShare' and method 'onClickBottomButton'");
    target.btWifiShare = Utils.castView(view, R.id.btWifiShare, "field 'btWifiShare'", ImageView.class);
    viewWifiShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // btMultiShare and btMultiDelete are also click-only bindings with no field on the activity.
    view = Utils.findRequiredView(source, R.id.btMultiShare, "method 'onClickBottomButton'");
    viewMultiShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btMultiDelete, "method 'onClickBottomButton'");
    viewMultiDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottomButton(v);
      }
    });
  }

  /**
   * Clears the activity reference first, so a second call fails fast. It then nulls every activity
   * field, and finally removes the listeners, whose anonymous classes capture the activity.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice throws an IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.navigationView = null;
    target.lvSideHome = null;
    target.lvSideCategory = null;
    target.lvSideOurProduct = null;
    target.lvSideRateUs = null;
    target.lvSideShare = null;
    target.lvSidePrivacy = null;
    target.lvSideFeedback = null;
    target.btMenu = null;
    target.btSearch = null;
    target.tvTitle = null;
    target.tvAppVersion = null;
    target.lvBlankView = null;
    target.toolbarMain = null;
    target.lvSearchView = null;
    target.toolbarMultiSelect = null;
    target.lvSelectAll = null;
    target.btMultiBack = null;
    target.chkSelectAll = null;
    target.lvBottomButton = null;
    target.lvBottomMultiSelect = null;
    target.btCamera = null;
    target.btQr = null;
    target.btCategory = null;
    target.btWifiShare = null;
    target.recyclerView = null;

    // Listeners are removed through the saved private view fields, because the activity fields are
    // already null at this point and three of the buttons never had one.
    viewSideHome.setOnClickListener(null);
    viewSideHome = null;
    viewSideCategory.setOnClickListener(null);
    viewSideCategory = null;
    viewSideOurProduct.setOnClickListener(null);
    viewSideOurProduct = null;
    viewSideRateUs.setOnClickListener(null);
    viewSideRateUs = null;
    viewSideShare.setOnClickListener(null);
    viewSideShare = null;
    viewSidePrivacy.setOnClickListener(null);
    viewSidePrivacy = null;
    viewSideFeedback.setOnClickListener(null);
    viewSideFeedback = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewMultiBack.setOnClickListener(null);
    viewMultiBack = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewQr.setOnClickListener(null);
    viewQr = null;
    viewCategory.setOnClickListener(null);
    viewCategory = null;
    viewWifiShare.setOnClickListener(null);
    viewWifiShare = null;
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    viewMultiShare.setOnClickListener(null);
    viewMultiShare = null;
    viewMultiDelete.setOnClickListener(null);
    viewMultiDelete = null;
  }
}
