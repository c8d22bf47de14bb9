/*
 * LinearLayout that scales its own fixed width and height, margins and padding through an
 * AutoAdaptiveSizeHelper, while its children are measured as usual.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoAdaptiveLinearLayout extends LinearLayout {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveLinearLayout(Context context) {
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
        // Padding is rescaled here before measuring; the helper from requestLayout must already
        // exist.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
