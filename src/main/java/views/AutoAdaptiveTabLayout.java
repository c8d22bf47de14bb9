/*
 * A TableLayout that passes each layout request and each measure pass through an
 * AutoAdaptiveSizeHelper: the helper is told before every request, and the table is measured with
 * the specs it returns.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class AutoAdaptiveTabLayout extends TableLayout {
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptiveTabLayout(Context context) {
        super(context);
    }

    @Override
    public void requestLayout() {
        // Built on first use; onMeasure expects the helper to exist already, so a requestLayout
        // has to come first.
        if (mAutoAdaptiveSizeHelper == null) {
            mAutoAdaptiveSizeHelper = new AutoAdaptiveSizeHelper(this);
        }

        mAutoAdaptiveSizeHelper.adaptiveRequestLayout();
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 holds the width spec, index 1 the height spec.
        int[] wh = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(wh[0], wh[1]);
    }
}
