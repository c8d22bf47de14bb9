package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the fragment_home_device layout, the device tab's host layout: one frame
 * that the device page for the current brush is put into. There is one final field per view with
 * an id, named after the id in camelCase.
 */
public abstract class FragmentHomeDeviceBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout flHomeDevice;

    /**
     * The views come in the alphabetical order of the fields; FragmentHomeDeviceBindingImpl passes
     * them in this order.
     */
    protected FragmentHomeDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout flHomeDevice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flHomeDevice = flHomeDevice;
    }

    @NonNull
    public static FragmentHomeDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceBinding>inflateInternal(inflater, R.layout.fragment_home_device, parent, attachToParent, component);
    }

    @NonNull
    public static FragmentHomeDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceBinding>inflateInternal(inflater, R.layout.fragment_home_device, null, false, component);
    }

    /**
     * The view must be the root of a fragment_home_device layout.
     */
    public static FragmentHomeDeviceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeDeviceBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentHomeDeviceBinding) bind(component, view, R.layout.fragment_home_device);
    }
}
