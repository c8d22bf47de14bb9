/*
 * Button whose text size and drawable padding are scaled here by the AutoAdaptiveSizeUtils factor,
 * with an AutoAdaptiveSizeHelper created on the first requestLayout scaling its fixed size,
 * margins and padding.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoAdaptiveSizeButton extends Button {
    private float      sizeScale;
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Fetches the scale itself because this may run before init sets the field; pad 12 at
        // scale 1.5 becomes 18px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    public AutoAdaptiveSizeButton(Context context){
        super(context);
        init(context);
    }

    private void init(Context context) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // Goes through the unoverridden two-argument setTextSize so the size is scaled once: 30px
        // at 1.5 gives 45px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);
    }

    /**
     * The value is multiplied by the scale and applied in pixels, so 14 at 1.5 becomes 21px.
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
        // The helper must already exist from requestLayout; the specs are returned unchanged.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
