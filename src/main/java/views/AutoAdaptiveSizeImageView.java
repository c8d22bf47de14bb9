/*
 * ImageView whose fixed width and height, margins and padding are scaled by an
 * AutoAdaptiveSizeHelper, from requestLayout for layout params and from onMeasure for padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoAdaptiveSizeImageView extends ImageView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveSizeImageView(Context context){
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
        // Padding is rescaled before measuring; the helper must already exist from requestLayout.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
