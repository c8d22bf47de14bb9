/*
 * RelativeLayout that scales its own fixed width and height, margins and padding through an
 * AutoAdaptiveSizeHelper; its children are laid out normally.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoAdaptiveRelativeLayout extends RelativeLayout {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveRelativeLayout(Context context) {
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
        // Padding is rescaled before measuring, using the helper made in requestLayout.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
