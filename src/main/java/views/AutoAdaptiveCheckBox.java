/*
 * Checkbox whose text size, drawable padding, fixed width and height, margins and padding are all
 * multiplied by the screen scale from AutoAdaptiveSizeUtils. Layout-param and padding scaling goes
 * through an AutoAdaptiveSizeHelper that is built on the first requestLayout.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

public class AutoAdaptiveCheckBox extends CheckBox {
    private float      sizeScale;
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Fetches the scale itself because the field may still be unset if this runs before init;
        // pad 10 at scale 1.5 becomes 15px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    public AutoAdaptiveCheckBox(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // Only setTextSize(float) is overridden, so the current pixel size is scaled once: 28px at
        // 1.5 becomes 42px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);
    }

    @Override
    public void setTextSize(float size) {
        // The argument is scaled and then applied as pixels, so 14 at 1.5 gives 21px.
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
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
