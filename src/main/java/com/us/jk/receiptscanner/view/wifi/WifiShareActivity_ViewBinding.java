/*
 * Looks up each view of WifiShareActivity by id and assigns it to the matching field. It also
 * wires clicks through debouncing listeners: the Wi-Fi name row and the settings button both call
 * onClickWifiSetting, and the back button calls onClickBack. The constructor keeps the three
 * clickable views so that unbind can detach their listeners and null every bound field.
 */
package com.us.jk.receiptscanner.view.wifi;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.us.jk.receiptscanner.R;

public class WifiShareActivity_ViewBinding implements Unbinder {
  private WifiShareActivity target;

  private View btWifiSettingsView;
  private View btBackView;
  private View lvWifiNameView;

  /**
   * The string passed with each lookup names the field or method, for the error raised when a
   * required view is missing or has the wrong type.
   */
  public WifiShareActivity_ViewBinding(final WifiShareActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.lvBlankView = Utils.findRequiredView(source, R.id.lvBlankView, "field 'lvBlankView'");
    target.lvMain = Utils.findRequiredView(source, R.id.lvMain, "field 'lvMain'");
    View view;
    // btWifiSettings is both a bound field and a click target, so it is cast to TextView and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.btWifiSettings, "field 'btWifiSettings' and method 'onClickWifiSetting'");
    target.btWifiSettings = Utils.castView(view, R.id.btWifiSettings, "field 'btWifiSettings'", TextView.class);
    btWifiSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickWifiSetting();
      }
    });
    target.lvBubble = Utils.findRequiredViewAsType(source, R.id.lvBubble, "field 'lvBubble'", TextView.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tvWifiName, "field 'tvWifiName'", TextView.class);
    target.tvServerAddress = Utils.findRequiredViewAsType(source, R.id.tvServerAddress, "field 'tvServerAddress'", TextView.class);
    target.startStopServer = Utils.findRequiredViewAsType(source, R.id.startStopServer, "field 'startStopServer'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.btBack, "method 'onClickBack'");
    btBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.lvWifiName, "method 'onClickWifiSetting'");
    lvWifiNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickWifiSetting();
      }
    });
  }

  @Override
  public void unbind() {
    WifiShareActivity target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.lvBlankView = null;
    target.lvMain = null;
    target.btWifiSettings = null;
    target.lvBubble = null;
    target.tvWifiName = null;
    target.tvServerAddress = null;
    target.startStopServer = null;

    btWifiSettingsView.setOnClickListener(null);
    btWifiSettingsView = null;
    btBackView.setOnClickListener(null);
    btBackView = null;
    lvWifiNameView.setOnClickListener(null);
    lvWifiNameView = null;
  }
}
