package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the fragment_home_device_empty layout, the device tab shown when no device
 * is bound: the add-device area and the buy link. There is one final field per view with an id,
 * named after the id in camelCase.
 */
public abstract class FragmentHomeDeviceEmptyBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llAddDevice;

    @NonNull
    public final TextView tvBuy;

    /**
     * The views come in the alphabetical order of the fields; FragmentHomeDeviceEmptyBindingImpl
     * passes them in this order.
     */
    protected FragmentHomeDeviceEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout llAddDevice, TextView tvBuy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llAddDevice = llAddDevice;
        this.tvBuy = tvBuy;
    }

    @NonNull
    public static FragmentHomeDeviceEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceEmptyBinding>inflateInternal(inflater, R.layout.fragment_home_device_empty, parent, attachToParent, component);
    }

    @NonNull
    public static FragmentHomeDeviceEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceEmptyBinding>inflateInternal(inflater, R.layout.fragment_home_device_empty, null, false, component);
    }

    /**
     * The view must be the root of a fragment_home_device_empty layout.
     */
    public static FragmentHomeDeviceEmptyBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeDeviceEmptyBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentHomeDeviceEmptyBinding) bind(component, view, R.layout.fragment_home_device_empty);
    }
}
