/*
 * Keeps typed references to every view with an id in the breath light dialog layout; the
 * implementation subclass fills them once through the protected constructor. The static inflate
 * overloads inflate the layout through ViewDataBinding.inflateInternal and return the binding
 * created for it. The bind overloads attach to a root that is already inflated. The overloads
 * without a component pass DataBindingUtil's default component on to the deprecated overloads that
 * take one.
 */
package com.mellavel.toothbrush_O1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.contrarywind.view.WheelView;

import com.mellavel.toothbrush_O1.R;

/**
 * View references for the dialog_breath_light_setting layout, the breath light bottom sheet: the
 * two light modes, the brightness bar and the delay wheels. There is one final field per view with
 * an id, named after the id in camelCase.
 */
public abstract class DialogBreathLightSettingBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox cbBreathLight;

    @NonNull
    public final CheckBox cbNormalLight;

    @NonNull
    public final LinearLayout clDelayClose;

    @NonNull
    public final LinearLayout llLightSetting;

    @NonNull
    public final LinearLayout llWheelView;

    @NonNull
    public final SeekBar sbLight;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvDelayValue;

    @NonNull
    public final TextView tvLightValue;

    @NonNull
    public final TextView tvSubmit;

    @NonNull
    public final WheelView vWheelHour;

    @NonNull
    public final WheelView vWheelMins;

    /**
     * The views come in the alphabetical order of the fields; DialogBreathLightSettingBindingImpl
     * passes them in this order.
     */
    protected DialogBreathLightSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CheckBox cbBreathLight, CheckBox cbNormalLight, LinearLayout clDelayClose,
            LinearLayout llLightSetting, LinearLayout llWheelView, SeekBar sbLight,
            TextView tvCancel, TextView tvDelayValue, TextView tvLightValue, TextView tvSubmit,
            WheelView vWheelHour, WheelView vWheelMins) {
        // The local field count sizes the superclass's table of observed fields; the
        // implementation passes 0 because nothing here is observed.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is assigned straight from its parameter. Several parameters share a type,
        // such as the four TextViews, so a caller that swaps two of them still compiles but files
        // a view under the wrong field.
        this.cbBreathLight = cbBreathLight;
        this.cbNormalLight = cbNormalLight;
        this.clDelayClose = clDelayClose;
        this.llLightSetting = llLightSetting;
        this.llWheelView = llWheelView;
        this.sbLight = sbLight;
        this.tvCancel = tvCancel;
        this.tvDelayValue = tvDelayValue;
        this.tvLightValue = tvLightValue;
        this.tvSubmit = tvSubmit;
        this.vWheelHour = vWheelHour;
        this.vWheelMins = vWheelMins;
    }

    @NonNull
    public static DialogBreathLightSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Gives the same result as the four-argument overload called with the default component.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBreathLightSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        // With attachToParent true the root is added to parent; otherwise parent, when given, only
        // supplies the root's layout params.
        return ViewDataBinding.<DialogBreathLightSettingBinding>inflateInternal(inflater, R.layout.dialog_breath_light_setting, parent, attachToParent, component);
    }

    @NonNull
    public static DialogBreathLightSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBreathLightSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // The parent is null, so the root gets no layout params from a parent, and the caller must
        // add it to a container.
        return ViewDataBinding.<DialogBreathLightSettingBinding>inflateInternal(inflater, R.layout.dialog_breath_light_setting, null, false, component);
    }

    /**
     * The view must be the root of a dialog_breath_light_setting layout.
     */
    public static DialogBreathLightSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogBreathLightSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The result is looked up by this layout's id and cast to this type, so the view must come
        // from this layout.
        return (DialogBreathLightSettingBinding) bind(component, view, R.layout.dialog_breath_light_setting);
    }
}
