/*
 * RecyclerView whose fixed width and height, margins and padding are scaled by an
 * AutoAdaptiveSizeHelper, from requestLayout for layout params and from onMeasure for padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AutoAdaptiveRecyclerView extends RecyclerView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveRecyclerView(Context context){
        super(context);
    }

    @Override
    public void requestLayout() {
        // Building the helper lazily covers requestLayout calls made before the constructor body
        // runs.
        if (mAutoAdaptiveSizeHelper == null) {
            mAutoAdaptiveSizeHelper = new AutoAdaptiveSizeHelper(this);
        }
        mAutoAdaptiveSizeHelper.adaptiveRequestLayout();
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs pass through unchanged; the helper from requestLayout must already exist.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
