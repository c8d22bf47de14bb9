/*
 * Binds the O2 device home-screen layout to its view fields: a static table gives each identified
 * view a slot number, mapBindings fills a 22-slot array from the root view, and the private
 * constructor hands slots 1 to 21 to the superclass and keeps slot 0 as the root ConstraintLayout.
 * The layout declares no variables and no observed fields, so binding work is only dirty-flag
 * bookkeeping. invalidateAll marks the binding dirty and asks for a rebind, hasPendingBindings
 * reports the flag, and executeBindings clears it without touching any view.
 */
package com.mellavel.toothbrush_O1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

public class FragmentHomeDeviceO2BindingImpl extends FragmentHomeDeviceO2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the array mapBindings returns. Slot 0 is taken
        // by the root, so the slots here run 1 to 21, which is why 22 is passed as the array size.
        // Ids for slots 6, 7, 8 and 21 come from the com.mellavel.toothbrush2 R class rather than
        // this module's R.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvDeviceName, 1);
        sViewsWithIds.put(R.id.ivVersion, 2);
        sViewsWithIds.put(R.id.tvVersion, 3);
        sViewsWithIds.put(R.id.ivUpdateDot, 4);
        sViewsWithIds.put(R.id.llBattery, 5);
        sViewsWithIds.put(com.mellavel.toothbrush2.R.id.txt_batty, 6);
        sViewsWithIds.put(com.mellavel.toothbrush2.R.id.v_batty, 7);
        sViewsWithIds.put(com.mellavel.toothbrush2.R.id.blue_tooth_connect_state, 8);
        sViewsWithIds.put(R.id.tvReconnect, 9);
        sViewsWithIds.put(R.id.ivPlanckImg, 10);
        sViewsWithIds.put(R.id.cdMode, 11);
        sViewsWithIds.put(R.id.ivModeIcon, 12);
        sViewsWithIds.put(R.id.cdBrushEff, 13);
        sViewsWithIds.put(R.id.ivBrushEffIcon, 14);
        sViewsWithIds.put(R.id.cdTheme, 15);
        sViewsWithIds.put(R.id.ivThemeIcon, 16);
        sViewsWithIds.put(R.id.cdWifiSetting, 17);
        sViewsWithIds.put(R.id.ivWifiIcon, 18);
        sViewsWithIds.put(R.id.cdBrushTime, 19);
        sViewsWithIds.put(R.id.ivTimeIcon, 20);
        sViewsWithIds.put(com.mellavel.toothbrush2.R.id.btn_more, 21);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts at -1 so the binding counts as pending even before the constructor's invalidateAll
     * sets it to 1; executeBindings is the only place that sets it to 0.
     */
    private long mDirtyFlags = -1L;

    public FragmentHomeDeviceO2BindingImpl(@NonNull DataBindingComponent currentBindingComponent, @NonNull View root) {
        this(currentBindingComponent, root, mapBindings(currentBindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentHomeDeviceO2BindingImpl(DataBindingComponent currentBindingComponent, View root, Object[] bindings) {
        // The casts take slots in the order the superclass constructor declares its view
        // parameters, not in slot order, so both lists must be kept in step when views are added.
        super(currentBindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.cardview.widget.CardView) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[19]
            , (androidx.cardview.widget.CardView) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[15]
            , (androidx.cardview.widget.CardView) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (com.mellavel.toothbrush_O1.widgets.BattyVIew) bindings[7]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root's tag and then calling setRootTag marks the root view as belonging to
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable id is handled; the method reports success for any id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
