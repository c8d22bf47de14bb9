// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Receives the chosen indexes of an OptionsPickerView when its confirm button is pressed. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
