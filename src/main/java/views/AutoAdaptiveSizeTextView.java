/*
 * TextView that turns off font padding and scales its text size, minimum height, drawable padding
 * and extra line spacing by the AutoAdaptiveSizeUtils factor. An AutoAdaptiveSizeHelper, made on
 * the first requestLayout, scales its fixed width and height, margins and padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdaptiveSizeTextView extends TextView {
    private float sizeScale;

    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoAdaptiveSizeTextView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void setMinHeight(int minHeight) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        // The scale is fetched here since the superclass constructor may call this before init,
        // e.g. a minimum of 40 at scale 1.5 becomes 60px.
        super.setMinHeight((int) (minHeight*sizeScale));
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Fetches the scale for the same early-call reason as setMinHeight; pad 6 at 1.5 becomes
        // 9px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Only the added spacing is a length, so the multiplier passes through; 4 at 1.5 becomes
        // 6.
        super.setLineSpacing(add*sizeScale, mult);
    }

    private void init(Context context) {
        // Removes the font's extra top and bottom padding from the text's height.
        setIncludeFontPadding(false);
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // The two-argument setTextSize is not overridden, so the current size is scaled exactly
        // once.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);
    }

    /**
     * The scaled value is applied in pixels, so 14 at 1.5 gives 21px.
     */
    @Override
    public void setTextSize(float size) {
        // 在外面设置大小时，会在这里执行
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * sizeScale);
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
        // Uses the helper created in requestLayout; specs are returned unchanged.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }


}
