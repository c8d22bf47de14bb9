/*
 * EditText that scales its text size and drawable padding by the AutoAdaptiveSizeUtils factor and
 * lets an AutoAdaptiveSizeHelper, made on the first requestLayout, scale its fixed size, margins
 * and padding. Each of the three constructors ends in init so the text size is scaled once.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class AutoAdaptiveSizeEditText extends EditText {
    private float      sizeScale;
    private AutoAdaptiveSizeHelper mAutoAdaptiveSizeHelper;

    public AutoAdaptiveSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Reads the scale directly since the field may be unset when this runs before init; pad 10
        // at scale 1.5 becomes 15px.
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(getContext());
        super.setCompoundDrawablePadding((int) (pad * sizeScale));
    }

    /**
     * Also applies a default style attribute, then scales like the other constructors.
     */
    public AutoAdaptiveSizeEditText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AutoAdaptiveSizeEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
        // Uses the two-argument setTextSize, which is not overridden, so 28px at 1.5 becomes 42px
        // once.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * sizeScale);
    }

    /**
     * Scales the value and applies it as pixels: 14 at 1.5 gives 21px.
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
        // Depends on the helper built in requestLayout; only padding changes.
        int[] size = mAutoAdaptiveSizeHelper.adaptiveOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }
}
