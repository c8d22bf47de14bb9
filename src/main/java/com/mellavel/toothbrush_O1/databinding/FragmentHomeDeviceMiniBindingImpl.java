/*
 * Concrete binding for the fragment_home_device_mini layout. It maps each view that has an id to a
 * slot in an array, then passes those slots to the abstract parent as typed views. A dirty flag
 * tracks whether a rebind is pending. The layout has no variables or observable fields, so
 * setVariable, onFieldChange and executeBindings only report or clear state. Building an instance
 * walks the view tree once, tags the root, and calls invalidateAll to request a first rebind.
 */
package com.mellavel.toothbrush_O1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mellavel.toothbrush_O1.R;

public class FragmentHomeDeviceMiniBindingImpl extends FragmentHomeDeviceMiniBinding {

  /**
   * The layout includes no other layouts, so mapBindings has nothing to expand.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps a view id to its slot in the bindings array. Slot 0 holds the root, so these slots run
   * from 1 to 14 and the array has 15 entries.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tvDeviceName, 1);
    sViewsWithIds.put(R.id.ivVersion, 2);
    sViewsWithIds.put(R.id.tvVersion, 3);
    sViewsWithIds.put(R.id.llBattery, 4);
    // These three ids come from a second R class in another package, so a rename there must be
    // reflected here.
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.txt_batty, 5);
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.v_batty, 6);
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.blue_tooth_connect_state, 7);
    sViewsWithIds.put(R.id.tvReconnect, 8);
    sViewsWithIds.put(R.id.ivPlanckImg, 9);
    sViewsWithIds.put(R.id.cdTheme, 10);
    sViewsWithIds.put(R.id.ivThemeIcon, 11);
    sViewsWithIds.put(R.id.cdWifiSetting, 12);
    sViewsWithIds.put(R.id.ivWifiIcon, 13);
    sViewsWithIds.put(com.mellavel.toothbrush2.R.id.btn_more, 14);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentHomeDeviceMiniBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks root once and fills a 15-slot array, using sViewsWithIds to choose each
    // view's index.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private FragmentHomeDeviceMiniBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each index must match sViewsWithIds. For example, blue_tooth_connect_state was put at 7, so
    // bindings[7] is passed first, as blueToothConnectState. A mismatch casts the wrong view and
    // either fails at runtime or wires the wrong widget.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (androidx.cardview.widget.CardView) bindings[10]
        , (androidx.cardview.widget.CardView) bindings[12]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (com.mellavel.toothbrush_O1.widgets.BattyVIew) bindings[6]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag the root carried during mapping. setRootTag then stores this binding on root,
    // so a later bind call on the same view can find it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // Only bit 0x1 is used, meaning a full rebind is due. requestRebind schedules
          // executeBindings rather than running it at once.
          mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Returns true from construction until executeBindings first runs and clears the flag.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables, so nothing is stored and every id is reported as set.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count is 0), so no field change
    // triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // With no expressions to evaluate, a rebind only resets the flag to 0.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
