/*
 * GridView that hands layout scaling to an AutoAdaptiveSizeHelper: fixed width, height and margins
 * on each layout request, and padding before each measure.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoAdaptiveGridView extends GridView {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveGridView(Context context){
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
        // Relies on requestLayout having created the helper; the specs come back unchanged, so
        // only the padding differs.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
