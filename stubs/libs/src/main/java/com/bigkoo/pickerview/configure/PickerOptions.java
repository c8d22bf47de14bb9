// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Plain settings holder shared by the pickers. Text sizes of the title bar are in sp, the wheel
 * content size in dp. Null texts fall back to the platform's OK / Cancel strings.
 */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int pickerType;
    public Context context;

    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    /** Columns shown by the time picker: year, month, day, hours, minutes, seconds. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Labels for the six time columns (year .. seconds); null or empty means none. */
    public String[] timeLabels = new String[6];
    public boolean isCenterLabel = true;

    public String textContentConfirm;
    public String textContentCancel;
    public String textContentTitle = "";
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int textColorTitle = 0xFF000000;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = 0xFFFFFFFF;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;

    public boolean cyclic = false;
    public boolean cancelable = true;
    public boolean isDialog = false;

    public PickerOptions(int pickerType) {
        this.pickerType = pickerType;
    }
}
