/*
 * Concrete binding for fragment_home_device_o1. It locates every view with an id in a single pass
 * over the tree, stores the views in numbered slots, and passes them to the abstract parent as
 * typed fields. A single dirty flag records whether a rebind is pending. The layout binds no
 * variables or observable fields, so rebinding only clears that flag. The constructor finishes by
 * tagging the root and invalidating, so hasPendingBindings is true until the first rebind runs.
 */
package com.mellavel.toothbrush_O1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

public class FragmentHomeDeviceO1BindingImpl extends FragmentHomeDeviceO1Binding {

  /**
   * No included layouts are declared, so mapBindings has no nested bindings to create.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps a view id to its slot. Slot 0 is the root, so the 17 ids here fill slots 1 to 17, and the
   * array size passed to mapBindings is 18.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tvDeviceName, 1);
    sViewsWithIds.put(R.id.ivVersion, 2);
    sViewsWithIds.put(R.id.tvVersion, 3);
    sViewsWithIds.put(R.id.ivUpdateDot, 4);
    sViewsWithIds.put(R.id.llBattery, 5);
    sViewsWithIds.put(R.id.tvBattery, 6);
    // These three ids belong to a second R class in another package, so changing them there
    // changes which views land in slots 7, 8 and 17.
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.v_batty, 7);
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.blue_tooth_connect_state, 8);
    sViewsWithIds.put(R.id.tvReconnect, 9);
    sViewsWithIds.put(R.id.ivPlanckImg, 10);
    sViewsWithIds.put(R.id.cdMode, 11);
    sViewsWithIds.put(R.id.ivModeIcon, 12);
    sViewsWithIds.put(R.id.cdChargeLight, 13);
    sViewsWithIds.put(R.id.ivChargeLightIcon, 14);
    sViewsWithIds.put(R.id.cdTheme, 15);
    sViewsWithIds.put(R.id.ivThemeIcon, 16);
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.btn_more, 17);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentHomeDeviceO1BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The 18 passed here must equal the highest slot in sViewsWithIds plus one, or a slot would
    // fall outside the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private FragmentHomeDeviceO1BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Indices must agree with sViewsWithIds. For example, v_batty was put at 7, so bindings[7] is
    // passed last, as vBatty, while slot 8 (blue_tooth_connect_state) goes first. Renumbering one
    // side alone breaks the casts at runtime or wires the wrong view.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
        , (androidx.cardview.widget.CardView) bindings[13]
        , (androidx.cardview.widget.CardView) bindings[11]
        , (androidx.cardview.widget.CardView) bindings[15]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (com.mellavel.toothbrush_O1.widgets.BattyVIew) bindings[7]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Drops the mapping tag from the root ConstraintLayout. setRootTag then records this binding
    // on root, so bind can find it again.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // 0x1 is the only flag used and stands for a full rebind. requestRebind defers
          // executeBindings instead of running it now.
          mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero flag means a rebind is still pending.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // With no variables in the layout, every id is reported as accepted and nothing is kept.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so no field change can request a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There are no binding expressions, so a rebind only resets the flag.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
