/*
 * Holds typed references to the views of the fragment_home_device_mini layout, so callers can
 * reach them without looking each one up by id. A caller gets an instance in one of two ways: the
 * static inflate methods build the layout, and bind attaches to a view already built from it.
 * Either way the work ends in ViewDataBinding, which creates the concrete subclass and passes the
 * found views to the protected constructor. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent(), so the deprecated overloads are the only methods that
 * name the layout id.
 */
package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;
import com.mellavel.toothbrush_O1.widgets.BattyVIew;

public abstract class FragmentHomeDeviceMiniBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView blueToothConnectState;

  @NonNull
  public final AppCompatTextView btnMore;

  @NonNull
  public final CardView cdTheme;

  @NonNull
  public final CardView cdWifiSetting;

  @NonNull
  public final AppCompatImageView ivPlanckImg;

  @NonNull
  public final AppCompatImageView ivThemeIcon;

  @NonNull
  public final AppCompatImageView ivVersion;

  @NonNull
  public final AppCompatImageView ivWifiIcon;

  @NonNull
  public final LinearLayoutCompat llBattery;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvReconnect;

  @NonNull
  public final AppCompatTextView tvVersion;

  @NonNull
  public final AppCompatTextView txtBatty;

  /**
   * Typed as the app's own BattyVIew widget, so the view the layout places in this slot must be
   * that class, or the cast made when the subclass is built fails.
   */
  @NonNull
  public final BattyVIew vBatty;

  /**
   * Views arrive in the same alphabetical order as the fields, and a subclass must pass them in
   * exactly this order. Several parameters share a type, so two swapped views would still compile
   * but would wire the wrong widget.
   */
  protected FragmentHomeDeviceMiniBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView blueToothConnectState, AppCompatTextView btnMore, CardView cdTheme,
      CardView cdWifiSetting, AppCompatImageView ivPlanckImg, AppCompatImageView ivThemeIcon,
      AppCompatImageView ivVersion, AppCompatImageView ivWifiIcon,
      LinearLayoutCompat llBattery, AppCompatTextView tvDeviceName, AppCompatTextView tvReconnect,
      AppCompatTextView tvVersion, AppCompatTextView txtBatty, BattyVIew vBatty) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track; the concrete
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.blueToothConnectState = blueToothConnectState;
    this.btnMore = btnMore;
    this.cdTheme = cdTheme;
    this.cdWifiSetting = cdWifiSetting;
    this.ivPlanckImg = ivPlanckImg;
    this.ivThemeIcon = ivThemeIcon;
    this.ivVersion = ivVersion;
    this.ivWifiIcon = ivWifiIcon;
    this.llBattery = llBattery;
    this.tvDeviceName = tvDeviceName;
    this.tvReconnect = tvReconnect;
    this.tvVersion = tvVersion;
    this.txtBatty = txtBatty;
    this.vBatty = vBatty;
  }

  @NonNull
  public static FragmentHomeDeviceMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // DataBindingUtil.getDefaultComponent() returns null unless the app has set a default
    // component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true, the inflated root is added to parent; otherwise parent only
    // supplies layout params for the root.
    return ViewDataBinding.<FragmentHomeDeviceMiniBinding>inflateInternal(inflater, R.layout.fragment_home_device_mini, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentHomeDeviceMiniBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root gets no layout params from a container, so whoever adds it to a
    // view group must supply them.
    return ViewDataBinding.<FragmentHomeDeviceMiniBinding>inflateInternal(inflater, R.layout.fragment_home_device_mini, null, false, component);
  }

  public static FragmentHomeDeviceMiniBinding bind(@NonNull View view) {
    // view must be the root of a layout already built from fragment_home_device_mini, not a view
    // nested inside it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeDeviceMiniBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id picks this layout's concrete subclass inside
    // ViewDataBinding.
    return (FragmentHomeDeviceMiniBinding)bind(component, view, R.layout.fragment_home_device_mini);
  }
}
