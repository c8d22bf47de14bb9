// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Single-column options picker: one wheel over the list given to setPicker. Confirm reports the
 * chosen index as options1 (options2 and options3 are 0) through the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items;
    private int option1;
    private WheelView wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        this.items = optionsItems;
        if (wheel != null) {
            wheel.setAdapter(new ArrayWheelAdapter<>(items));
            wheel.setCurrentItem(option1);
        }
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
        if (wheel != null) wheel.setCurrentItem(option1);
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel = newWheel(row);
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(option1);
    }

    @Override
    protected void onConfirm(View confirmButton) {
        option1 = wheel != null ? wheel.getCurrentItem() : option1;
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(option1, 0, 0, confirmButton);
        }
    }
}
