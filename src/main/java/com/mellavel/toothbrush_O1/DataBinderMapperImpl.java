package com.mellavel.toothbrush_O1;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.databinding.AcMainAntiSlingSettingBindingImpl;
import com.mellavel.toothbrush_O1.databinding.DialogBreathLightSettingBindingImpl;
import com.mellavel.toothbrush_O1.databinding.DialogCleanModeSettingBindingImpl;
import com.mellavel.toothbrush_O1.databinding.DialogPlanckThemeSettingBindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceBindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceEmptyBindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceListBindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceMiniBindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceO1BindingImpl;
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceO2BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps this app's data-binding layouts to their binding classes. Each such layout's root carries
 * the tag "layout/&lt;name&gt;_0", which is checked before the binding is built, so a view from
 * another layout is never bound with the wrong class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACMAINANTISLINGSETTING = 1;
    private static final int LAYOUT_DIALOGBREATHLIGHTSETTING = 2;
    private static final int LAYOUT_DIALOGCLEANMODESETTING = 3;
    private static final int LAYOUT_DIALOGPLANCKTHEMESETTING = 4;
    private static final int LAYOUT_FRAGMENTHOMEDEVICE = 5;
    private static final int LAYOUT_FRAGMENTHOMEDEVICEEMPTY = 6;
    private static final int LAYOUT_FRAGMENTHOMEDEVICELIST = 7;
    private static final int LAYOUT_FRAGMENTHOMEDEVICEMINI = 8;
    private static final int LAYOUT_FRAGMENTHOMEDEVICEO1 = 9;
    private static final int LAYOUT_FRAGMENTHOMEDEVICEO2 = 10;

    /**
     * R.layout id to the local number above; 0 (the default) means not a binding layout.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    /**
     * Root tag ("layout/&lt;name&gt;_0") to R.layout id, for {@link #getLayoutId(String)}.
     */
    private static final Map<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>(16);

    static {
        register(R.layout.ac_main_anti_sling_setting, "ac_main_anti_sling_setting", LAYOUT_ACMAINANTISLINGSETTING);
        register(R.layout.dialog_breath_light_setting, "dialog_breath_light_setting", LAYOUT_DIALOGBREATHLIGHTSETTING);
        register(R.layout.dialog_clean_mode_setting, "dialog_clean_mode_setting", LAYOUT_DIALOGCLEANMODESETTING);
        register(R.layout.dialog_planck_theme_setting, "dialog_planck_theme_setting", LAYOUT_DIALOGPLANCKTHEMESETTING);
        register(R.layout.fragment_home_device, "fragment_home_device", LAYOUT_FRAGMENTHOMEDEVICE);
        register(R.layout.fragment_home_device_empty, "fragment_home_device_empty", LAYOUT_FRAGMENTHOMEDEVICEEMPTY);
        register(R.layout.fragment_home_device_list, "fragment_home_device_list", LAYOUT_FRAGMENTHOMEDEVICELIST);
        register(R.layout.fragment_home_device_mini, "fragment_home_device_mini", LAYOUT_FRAGMENTHOMEDEVICEMINI);
        register(R.layout.fragment_home_device_o1, "fragment_home_device_o1", LAYOUT_FRAGMENTHOMEDEVICEO1);
        register(R.layout.fragment_home_device_o2, "fragment_home_device_o2", LAYOUT_FRAGMENTHOMEDEVICEO2);
    }

    private static void register(int layoutId, String name, int localId) {
        INTERNAL_LAYOUT_ID_LOOKUP.put(layoutId, localId);
        LAYOUT_ID_BY_TAG.put("layout/" + name + "_0", layoutId);
    }

    /**
     * Builds the binding for a view inflated from layoutId, or returns null when layoutId is not
     * one of this app's binding layouts. Throws when the view's tag does not match the layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_ACMAINANTISLINGSETTING:
                if ("layout/ac_main_anti_sling_setting_0".equals(tag)) {
                    return new AcMainAntiSlingSettingBindingImpl(component, view);
                }
                throw invalidTag("ac_main_anti_sling_setting", tag);
            case LAYOUT_DIALOGBREATHLIGHTSETTING:
                if ("layout/dialog_breath_light_setting_0".equals(tag)) {
                    return new DialogBreathLightSettingBindingImpl(component, view);
                }
                throw invalidTag("dialog_breath_light_setting", tag);
            case LAYOUT_DIALOGCLEANMODESETTING:
                if ("layout/dialog_clean_mode_setting_0".equals(tag)) {
                    return new DialogCleanModeSettingBindingImpl(component, view);
                }
                throw invalidTag("dialog_clean_mode_setting", tag);
            case LAYOUT_DIALOGPLANCKTHEMESETTING:
                if ("layout/dialog_planck_theme_setting_0".equals(tag)) {
                    return new DialogPlanckThemeSettingBindingImpl(component, view);
                }
                throw invalidTag("dialog_planck_theme_setting", tag);
            case LAYOUT_FRAGMENTHOMEDEVICE:
                if ("layout/fragment_home_device_0".equals(tag)) {
                    return new FragmentHomeDeviceBindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device", tag);
            case LAYOUT_FRAGMENTHOMEDEVICEEMPTY:
                if ("layout/fragment_home_device_empty_0".equals(tag)) {
                    return new FragmentHomeDeviceEmptyBindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device_empty", tag);
            case LAYOUT_FRAGMENTHOMEDEVICELIST:
                if ("layout/fragment_home_device_list_0".equals(tag)) {
                    return new FragmentHomeDeviceListBindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device_list", tag);
            case LAYOUT_FRAGMENTHOMEDEVICEMINI:
                if ("layout/fragment_home_device_mini_0".equals(tag)) {
                    return new FragmentHomeDeviceMiniBindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device_mini", tag);
            case LAYOUT_FRAGMENTHOMEDEVICEO1:
                if ("layout/fragment_home_device_o1_0".equals(tag)) {
                    return new FragmentHomeDeviceO1BindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device_o1", tag);
            case LAYOUT_FRAGMENTHOMEDEVICEO2:
                if ("layout/fragment_home_device_o2_0".equals(tag)) {
                    return new FragmentHomeDeviceO2BindingImpl(component, view);
                }
                throw invalidTag("fragment_home_device_o2", tag);
            default:
                return null;
        }
    }

    private static IllegalArgumentException invalidTag(String layoutName, Object tag) {
        return new IllegalArgumentException("The tag for " + layoutName + " is invalid. Received: " + tag);
    }

    /**
     * The several-roots variant is only used for layouts whose root is a merge tag; none of this
     * app's binding layouts is, so there is never a binding to build here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Returns the layout id for a root tag such as "layout/fragment_home_device_0", or 0 when the
     * tag is null or unknown.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * The layouts declare no variables, so the only BR id is 0, "_all".
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }

    /**
     * No library on the class path brings its own binding mapper.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>(0);
    }
}
