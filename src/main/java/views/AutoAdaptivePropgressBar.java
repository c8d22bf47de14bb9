/*
 * ProgressBar that lets an AutoAdaptiveSizeHelper scale its fixed width and height and margins on
 * layout requests and its padding before measuring.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AutoAdaptivePropgressBar extends ProgressBar {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptivePropgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptivePropgressBar(Context context){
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
        // Uses the helper created in requestLayout; only padding changes, the specs do not.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
