/*
 * RadioGroup that scales its own fixed width and height, margins and padding through an
 * AutoAdaptiveSizeHelper called from requestLayout and onMeasure.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class AutoAdaptiveRadioGroup extends RadioGroup {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveRadioGroup(Context context){
        super(context);
    }

    @Override
    public void requestLayout() {
        if (mAutoAdaptiveSizeHelper == null) {
            mAutoAdaptiveSizeHelper = new AutoAdaptiveSizeHelper(this);
        }
        mAutoAdaptiveSizeHelper.adaptiveRequestLayout();
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes requestLayout has created the helper; only the padding is rescaled here.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
