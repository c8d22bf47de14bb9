package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the dialog_clean_mode_setting layout, the clean mode bottom sheet: cancel
 * and submit above the list of modes. There is one final field per view with an id, named after
 * the id in camelCase.
 */
public abstract class DialogCleanModeSettingBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvCleanModeList;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvSubmit;

    /**
     * The views come in the alphabetical order of the fields; DialogCleanModeSettingBindingImpl
     * passes them in this order.
     */
    protected DialogCleanModeSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView rvCleanModeList, TextView tvCancel, TextView tvSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvCleanModeList = rvCleanModeList;
        this.tvCancel = tvCancel;
        this.tvSubmit = tvSubmit;
    }

    @NonNull
    public static DialogCleanModeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogCleanModeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<DialogCleanModeSettingBinding>inflateInternal(inflater, R.layout.dialog_clean_mode_setting, parent, attachToParent, component);
    }

    @NonNull
    public static DialogCleanModeSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogCleanModeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<DialogCleanModeSettingBinding>inflateInternal(inflater, R.layout.dialog_clean_mode_setting, null, false, component);
    }

    /**
     * The view must be the root of a dialog_clean_mode_setting layout.
     */
    public static DialogCleanModeSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogCleanModeSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogCleanModeSettingBinding) bind(component, view, R.layout.dialog_clean_mode_setting);
    }
}
