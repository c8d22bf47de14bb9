/*
 * Gives typed, final access to the views of the fragment_home_device_o2 layout. Callers obtain an
 * instance by inflating the layout through one of the static inflate overloads, or by calling bind
 * on a root already built from it. Both paths go through ViewDataBinding, which constructs the
 * concrete subclass and passes the located views to the protected constructor. The
 * parameterless-component overloads supply DataBindingUtil.getDefaultComponent() and forward to
 * deprecated overloads. Only those deprecated overloads pass R.layout.fragment_home_device_o2, so
 * that id appears in three places.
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

public abstract class FragmentHomeDeviceO2Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView blueToothConnectState;

  @NonNull
  public final AppCompatTextView btnMore;

  @NonNull
  public final CardView cdBrushEff;

  @NonNull
  public final CardView cdBrushTime;

  @NonNull
  public final CardView cdMode;

  @NonNull
  public final CardView cdTheme;

  @NonNull
  public final CardView cdWifiSetting;

  @NonNull
  public final AppCompatImageView ivBrushEffIcon;

  @NonNull
  public final AppCompatImageView ivModeIcon;

  @NonNull
  public final AppCompatImageView ivPlanckImg;

  @NonNull
  public final AppCompatImageView ivThemeIcon;

  @NonNull
  public final AppCompatImageView ivTimeIcon;

  @NonNull
  public final AppCompatImageView ivUpdateDot;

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

  /**
   * txtBatty is a plain text view, separate from vBatty below; the two fill different slots.
   */
  @NonNull
  public final AppCompatTextView txtBatty;

  /**
   * Must be a BattyVIew in the layout, because the subclass casts this slot to that class.
   */
  @NonNull
  public final BattyVIew vBatty;

  /**
   * The 21 views arrive in alphabetical field order, and the subclass must follow it exactly.
   * Several parameters share a type (for example, five CardView and eight AppCompatImageView
   * parameters), so a swap compiles yet binds the wrong widget.
   */
  protected FragmentHomeDeviceO2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView blueToothConnectState, AppCompatTextView btnMore, CardView cdBrushEff,
      CardView cdBrushTime, CardView cdMode, CardView cdTheme, CardView cdWifiSetting,
      AppCompatImageView ivBrushEffIcon, AppCompatImageView ivModeIcon,
      AppCompatImageView ivPlanckImg, AppCompatImageView ivThemeIcon,
      AppCompatImageView ivTimeIcon, AppCompatImageView ivUpdateDot, AppCompatImageView ivVersion,
      AppCompatImageView ivWifiIcon, LinearLayoutCompat llBattery, AppCompatTextView tvDeviceName,
      AppCompatTextView tvReconnect, AppCompatTextView tvVersion, AppCompatTextView txtBatty,
      BattyVIew vBatty) {
    // ViewDataBinding uses the local field count to size its tracking of observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.blueToothConnectState = blueToothConnectState;
    this.btnMore = btnMore;
    this.cdBrushEff = cdBrushEff;
    this.cdBrushTime = cdBrushTime;
    this.cdMode = cdMode;
    this.cdTheme = cdTheme;
    this.cdWifiSetting = cdWifiSetting;
    this.ivBrushEffIcon = ivBrushEffIcon;
    this.ivModeIcon = ivModeIcon;
    this.ivPlanckImg = ivPlanckImg;
    this.ivThemeIcon = ivThemeIcon;
    this.ivTimeIcon = ivTimeIcon;
    this.ivUpdateDot = ivUpdateDot;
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
  public static FragmentHomeDeviceO2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forwards with the default component, which is null unless the app set one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceO2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // parent supplies layout params for the root. The root is attached to parent only when
    // attachToParent is true, and the returned binding wraps the root either way.
    return ViewDataBinding.<FragmentHomeDeviceO2Binding>inflateInternal(inflater, R.layout.fragment_home_device_o2, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentHomeDeviceO2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated two-argument overload with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceO2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root has no layout params from a container until the caller adds
    // it to one.
    return ViewDataBinding.<FragmentHomeDeviceO2Binding>inflateInternal(inflater, R.layout.fragment_home_device_o2, null, false, component);
  }

  public static FragmentHomeDeviceO2Binding bind(@NonNull View view) {
    // view is expected to be the root of a layout built from fragment_home_device_o2.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeDeviceO2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast is safe to rely on because ViewDataBinding chooses the concrete class from this
    // layout id.
    return (FragmentHomeDeviceO2Binding)bind(component, view, R.layout.fragment_home_device_o2);
  }
}
