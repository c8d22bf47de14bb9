/*
 * ListView whose fixed width and height, margins and padding are scaled by an
 * AutoAdaptiveSizeHelper, invoked from requestLayout and onMeasure.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoAdaptiveListView extends ListView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveListView(Context context){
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
        // Depends on requestLayout having built the helper; the returned specs equal the inputs.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
