package views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A LinearLayout whose width will be determined by the parent view. Note that the linear layout will be a square one.
 */

class SameWidthHeightLiearLayout(context: Context, attrs: AttributeSet?) :
        AutoAdaptiveLinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured with the original specs; squaring below changes only this view's
        // own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Exact width wins over exact height; with neither exact, the non-square size stays.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            val size = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(size, size);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            val size = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(size, size);
        }
    }
}
