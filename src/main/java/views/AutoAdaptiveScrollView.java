/*
 * ScrollView whose fixed width and height, margins and padding are scaled by an
 * AutoAdaptiveSizeHelper, called on layout requests and before each measure.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AutoAdaptiveScrollView extends ScrollView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveScrollView(Context context) {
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
        // Requires the helper built in requestLayout; the specs come back unchanged.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
