/*
 * Exposes the views of the fragment_home_device_o1 layout as typed, final fields, so code can
 * reach them without looking each one up by id. The static inflate overloads build that layout,
 * and bind wraps a root that was already built from it. Each path goes through ViewDataBinding,
 * which creates the concrete subclass and passes it the found views. Overloads without a component
 * forward DataBindingUtil.getDefaultComponent() to a deprecated overload, and only the deprecated
 * overloads pass R.layout.fragment_home_device_o1 on.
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

public abstract class FragmentHomeDeviceO1Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView blueToothConnectState;

  @NonNull
  public final AppCompatTextView btnMore;

  @NonNull
  public final CardView cdChargeLight;

  @NonNull
  public final CardView cdMode;

  @NonNull
  public final CardView cdTheme;

  @NonNull
  public final AppCompatImageView ivChargeLightIcon;

  @NonNull
  public final AppCompatImageView ivModeIcon;

  @NonNull
  public final AppCompatImageView ivPlanckImg;

  @NonNull
  public final AppCompatImageView ivThemeIcon;

  @NonNull
  public final AppCompatImageView ivUpdateDot;

  @NonNull
  public final AppCompatImageView ivVersion;

  @NonNull
  public final LinearLayoutCompat llBattery;

  @NonNull
  public final AppCompatTextView tvBattery;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvReconnect;

  @NonNull
  public final AppCompatTextView tvVersion;

  /**
   * Declared as BattyVIew, so the layout's view in this slot must be that widget class, or the
   * cast in the concrete subclass fails.
   */
  @NonNull
  public final BattyVIew vBatty;

  /**
   * Parameters follow the alphabetical field order, and the subclass passes views in that order.
   * Many parameters share AppCompatImageView or AppCompatTextView, so a swapped pair would compile
   * and silently bind the wrong view.
   */
  protected FragmentHomeDeviceO1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView blueToothConnectState, AppCompatTextView btnMore, CardView cdChargeLight,
      CardView cdMode, CardView cdTheme, AppCompatImageView ivChargeLightIcon,
      AppCompatImageView ivModeIcon, AppCompatImageView ivPlanckImg, AppCompatImageView ivThemeIcon,
      AppCompatImageView ivUpdateDot, AppCompatImageView ivVersion,
      LinearLayoutCompat llBattery, AppCompatTextView tvBattery, AppCompatTextView tvDeviceName,
      AppCompatTextView tvReconnect, AppCompatTextView tvVersion, BattyVIew vBatty) {
    // The local field count sizes ViewDataBinding's tracking of observable fields; the concrete
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.blueToothConnectState = blueToothConnectState;
    this.btnMore = btnMore;
    this.cdChargeLight = cdChargeLight;
    this.cdMode = cdMode;
    this.cdTheme = cdTheme;
    this.ivChargeLightIcon = ivChargeLightIcon;
    this.ivModeIcon = ivModeIcon;
    this.ivPlanckImg = ivPlanckImg;
    this.ivThemeIcon = ivThemeIcon;
    this.ivUpdateDot = ivUpdateDot;
    this.ivVersion = ivVersion;
    this.llBattery = llBattery;
    this.tvBattery = tvBattery;
    this.tvDeviceName = tvDeviceName;
    this.tvReconnect = tvReconnect;
    this.tvVersion = tvVersion;
    this.vBatty = vBatty;
  }

  @NonNull
  public static FragmentHomeDeviceO1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the default component, which is null unless the app installed one through
    // DataBindingUtil.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceO1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // parent supplies layout params for the root. The root is added to parent only when
    // attachToParent is true.
    return ViewDataBinding.<FragmentHomeDeviceO1Binding>inflateInternal(inflater, R.layout.fragment_home_device_o1, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentHomeDeviceO1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeDeviceO1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a container, so the root carries no layout params until the caller adds it
    // somewhere.
    return ViewDataBinding.<FragmentHomeDeviceO1Binding>inflateInternal(inflater, R.layout.fragment_home_device_o1, null, false, component);
  }

  public static FragmentHomeDeviceO1Binding bind(@NonNull View view) {
    // view must be the root produced by inflating fragment_home_device_o1, not one of its
    // children.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeDeviceO1Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid because ViewDataBinding picks the concrete class by layout id.
    return (FragmentHomeDeviceO1Binding)bind(component, view, R.layout.fragment_home_device_o1);
  }
}
