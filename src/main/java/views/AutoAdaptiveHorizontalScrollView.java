/*
 * HorizontalScrollView whose fixed width and height, margins and padding are scaled by an
 * AutoAdaptiveSizeHelper, from requestLayout for layout params and from onMeasure for padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class AutoAdaptiveHorizontalScrollView extends HorizontalScrollView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public void requestLayout() {
        // Creating the helper on first use covers calls that arrive before the constructor body
        // has run.
        if (mAutoAdaptiveSizeHelper == null) {
            mAutoAdaptiveSizeHelper = new AutoAdaptiveSizeHelper(this);
        }
        mAutoAdaptiveSizeHelper.adaptiveRequestLayout();
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs the helper made in requestLayout; the measure specs pass through unchanged.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
