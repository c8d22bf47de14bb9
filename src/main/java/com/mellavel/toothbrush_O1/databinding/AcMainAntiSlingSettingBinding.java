/*
 * Gives typed access to the views of the anti-sling settings screen, plus static ways to get a
 * binding for it. Every inflate and bind overload ends in a ViewDataBinding call with
 * R.layout.ac_main_anti_sling_setting. From there the library reaches
 * DataBinderMapperImpl.getDataBinder, which checks the root's tag and builds
 * AcMainAntiSlingSettingBindingImpl. That subclass's constructor then fills the final fields
 * below. The overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the ac_main_anti_sling_setting layout, the anti-sling settings screen: the
 * on/off check box and the two mode rows with their marks. There is one final field per view with
 * an id, named after the id in camelCase.
 */
public abstract class AcMainAntiSlingSettingBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnBack;

    @NonNull
    public final CheckBox cbAntiSling;

    @NonNull
    public final LinearLayout clAntiSlingItem1;

    @NonNull
    public final LinearLayout clAntiSlingItem2;

    @NonNull
    public final ImageView ivItem1Select;

    @NonNull
    public final ImageView ivItem2Select;

    @NonNull
    public final LinearLayout llAntiSling;

    /**
     * The views come in the alphabetical order of the fields; AcMainAntiSlingSettingBindingImpl
     * passes them in this order.
     */
    protected AcMainAntiSlingSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnBack, CheckBox cbAntiSling, LinearLayout clAntiSlingItem1,
            LinearLayout clAntiSlingItem2, ImageView ivItem1Select, ImageView ivItem2Select,
            LinearLayout llAntiSling) {
        // AcMainAntiSlingSettingBindingImpl passes 0 local fields here, since the layout observes
        // nothing.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.cbAntiSling = cbAntiSling;
        this.clAntiSlingItem1 = clAntiSlingItem1;
        this.clAntiSlingItem2 = clAntiSlingItem2;
        this.ivItem1Select = ivItem1Select;
        this.ivItem2Select = ivItem2Select;
        this.llAntiSling = llAntiSling;
    }

    @NonNull
    public static AcMainAntiSlingSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Delegates with the default component, so callers need not supply one.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AcMainAntiSlingSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        // Inflates the layout, optionally attaching it to parent, and maps its root to a binding
        // through the app's mapper; the result is cast to this type.
        return ViewDataBinding.<AcMainAntiSlingSettingBinding>inflateInternal(inflater, R.layout.ac_main_anti_sling_setting, parent, attachToParent, component);
    }

    @NonNull
    public static AcMainAntiSlingSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AcMainAntiSlingSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, the root's own layout_ attributes are not turned into layout params
        // until the view is added somewhere.
        return ViewDataBinding.<AcMainAntiSlingSettingBinding>inflateInternal(inflater, R.layout.ac_main_anti_sling_setting, null, false, component);
    }

    /**
     * The view must be the root of a ac_main_anti_sling_setting layout.
     */
    public static AcMainAntiSlingSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AcMainAntiSlingSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The mapper throws a RuntimeException when the view has no tag, and an
        // IllegalArgumentException when the tag is not "layout/ac_main_anti_sling_setting_0".
        return (AcMainAntiSlingSettingBinding) bind(component, view, R.layout.ac_main_anti_sling_setting);
    }
}
