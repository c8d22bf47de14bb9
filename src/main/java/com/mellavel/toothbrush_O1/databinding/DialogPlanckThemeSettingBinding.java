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
 * View references for the dialog_planck_theme_setting layout, the theme bottom sheet: cancel and
 * submit above the list of themes. There is one final field per view with an id, named after the
 * id in camelCase.
 */
public abstract class DialogPlanckThemeSettingBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvThemeList;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvSubmit;

    /**
     * The views come in the alphabetical order of the fields; DialogPlanckThemeSettingBindingImpl
     * passes them in this order.
     */
    protected DialogPlanckThemeSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView rvThemeList, TextView tvCancel, TextView tvSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvThemeList = rvThemeList;
        this.tvCancel = tvCancel;
        this.tvSubmit = tvSubmit;
    }

    @NonNull
    public static DialogPlanckThemeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogPlanckThemeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<DialogPlanckThemeSettingBinding>inflateInternal(inflater, R.layout.dialog_planck_theme_setting, parent, attachToParent, component);
    }

    @NonNull
    public static DialogPlanckThemeSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogPlanckThemeSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<DialogPlanckThemeSettingBinding>inflateInternal(inflater, R.layout.dialog_planck_theme_setting, null, false, component);
    }

    /**
     * The view must be the root of a dialog_planck_theme_setting layout.
     */
    public static DialogPlanckThemeSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogPlanckThemeSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogPlanckThemeSettingBinding) bind(component, view, R.layout.dialog_planck_theme_setting);
    }
}
