package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the fragment_home_device_list layout, the device list page: the add-device
 * button above a pager with one page per device. There is one final field per view with an id,
 * named after the id in camelCase.
 */
public abstract class FragmentHomeDeviceListBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivAddDevice;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * The views come in the alphabetical order of the fields; FragmentHomeDeviceListBindingImpl
     * passes them in this order.
     */
    protected FragmentHomeDeviceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivAddDevice, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivAddDevice = ivAddDevice;
        this.viewPager = viewPager;
    }

    @NonNull
    public static FragmentHomeDeviceListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceListBinding>inflateInternal(inflater, R.layout.fragment_home_device_list, parent, attachToParent, component);
    }

    @NonNull
    public static FragmentHomeDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeDeviceListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeDeviceListBinding>inflateInternal(inflater, R.layout.fragment_home_device_list, null, false, component);
    }

    /**
     * The view must be the root of a fragment_home_device_list layout.
     */
    public static FragmentHomeDeviceListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeDeviceListBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentHomeDeviceListBinding) bind(component, view, R.layout.fragment_home_device_list);
    }
}
