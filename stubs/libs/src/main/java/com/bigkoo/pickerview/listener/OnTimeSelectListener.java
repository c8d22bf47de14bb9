// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Receives the date chosen in a TimePickerView when its confirm button is pressed. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
