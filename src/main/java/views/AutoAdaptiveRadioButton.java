/*
 * Radio button whose text size and drawable padding are scaled here, and whose fixed width and
 * height, margins and padding are scaled by an AutoAdaptiveSizeHelper made on the first
 * requestLayout, all by the AutoAdaptiveSizeUtils factor.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class AutoAdaptiveRadioButton extends RadioButton {
    private float      sizeScale;
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Reads the scale directly, since the field may be unset if this is called before init;
        // padding 8 at scale 1.5 becomes 12px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    public AutoAdaptiveRadioButton(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // The two-argument setTextSize is not overridden, so this scales exactly once, e.g. 32px
        // at 1.5 becomes 48px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);
    }

    /**
     * A size passed here is multiplied by the scale and then applied in pixels: 16 at 1.5 gives
     * 24px.
     */
    @Override
    public void setTextSize(float size) {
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
        // The helper must come from an earlier requestLayout; the specs are returned as given.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
