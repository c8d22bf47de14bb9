/*
 * ToggleButton whose text size and drawable padding are scaled here by the AutoAdaptiveSizeUtils
 * factor, while an AutoAdaptiveSizeHelper made on the first requestLayout scales its fixed size,
 * margins and padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

public class AutoAdaptiveSizeToggleButton extends ToggleButton {
    private float      sizeScale;
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveSizeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Fetches the scale itself since this may run before init sets the field; pad 10 at scale
        // 1.5 becomes 15px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    public AutoAdaptiveSizeToggleButton(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // Through the unoverridden two-argument setTextSize the size is scaled once: 24px at 1.5
        // becomes 36px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);

    }

    @Override
    public void setTextSize(float size) {
        // Multiplies by the scale and applies pixels, so 12 at 1.5 gives 18px.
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
        // The helper from requestLayout must exist; the specs pass through unchanged.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
