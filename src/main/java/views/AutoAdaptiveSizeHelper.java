/*
 * Scales a view's fixed width and height, margins and padding by the AutoAdaptiveSizeUtils factor,
 * read once when the helper is built. The adaptive views call adaptiveRequestLayout from
 * requestLayout and adaptiveOnMeasure from onMeasure. Each method remembers the values it last
 * wrote and rescales only values that differ, so repeated passes do not compound.
 */
package views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AutoAdaptiveSizeHelper {

    private              View    view;
    private              Context context;
    private              float   sizeScale;
    /**
     * Margins last written back; all start at 0, so a zero margin is never rescaled.
     */
    private              int     lastLeftMargin;
    private              int     lastTopMargin;
    private              int     lastRightMargin;
    private              int     lastBottomMargin;
    /**
     * Last scaled width and height, compared the same way as the margin records.
     */
    int viewH;
    int viewW;
    int paddingLeft;
    int paddingRight;
    int paddingTop;
    int paddingBottom;
    int sizeW;
    int sizeH;
    /**
     * Shared result array, overwritten on every adaptiveOnMeasure call, so callers read it at
     * once.
     */
    int[]         size = new int[2];

    public AutoAdaptiveSizeHelper(View view) {
        this.context = view.getContext();
        this.view = view;
        sizeScale = AutoAdaptiveSizeUtils.getSizeScale(context);
    }

    /**
     * 请求布局时调用，以修改宽高和边距
     */
    public void adaptiveRequestLayout() {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // 记录缩放后的边距，避免重复缩放
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                if (marginLayoutParams != null) {
                    // At scale 1.5 a bottom margin of 20 becomes 30 and is recorded, so the next
                    // request skips it; a later 20 is scaled again, but a margin set to exactly 30
                    // is left as is.
                    if (marginLayoutParams.bottomMargin != lastBottomMargin) {
                        lastBottomMargin = (marginLayoutParams.bottomMargin = (int) checkSize(marginLayoutParams.bottomMargin, marginLayoutParams.bottomMargin * sizeScale));
                    }
                    if (marginLayoutParams.topMargin != lastTopMargin) {
                        lastTopMargin = (marginLayoutParams.topMargin = (int) checkSize(marginLayoutParams.topMargin, marginLayoutParams.topMargin * sizeScale));
                    }
                    if (marginLayoutParams.leftMargin != lastLeftMargin) {
                        lastLeftMargin = (marginLayoutParams.leftMargin = (int) checkSize(marginLayoutParams.leftMargin, marginLayoutParams.leftMargin * sizeScale));
                    }
                    if (marginLayoutParams.rightMargin != lastRightMargin) {
                        lastRightMargin = (marginLayoutParams.rightMargin = (int) checkSize(marginLayoutParams.rightMargin, marginLayoutParams.rightMargin * sizeScale));
                    }
                }
            }
            // 宽高必须大于0，因为这里可以适配固定大小的view，但是不适配match_parent和wrap_content.
            if (layoutParams.width > 0 && layoutParams.width != viewW) {
                // Width 100 at scale 1.5 becomes 150 and is kept in viewW; fractional results
                // truncate, so 15 gives 22.
                viewW = (layoutParams.width = (int) checkSize(layoutParams.width, layoutParams.width * sizeScale));
            }
            if (layoutParams.height > 0 && layoutParams.height != viewH) {
                viewH = (layoutParams.height = (int) checkSize(layoutParams.height, layoutParams.height * sizeScale));
            }
        }
    }

    /**
     * 测量时调用，修改padding
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @return 原样返回的测量规格
     */
    public int[] adaptiveOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // If any side differs from the last written padding, each differing side is rescaled
        // from its current value.
        if (paddingLeft!=view.getPaddingLeft() || paddingTop!=view.getPaddingTop()
                || paddingRight!=view.getPaddingRight() || paddingBottom!=view.getPaddingBottom()){
            // Unchanged sides keep their recorded value, so setPadding below rewrites only the
            // differing ones; 8 at 1.5 becomes 12.
            if (paddingLeft != view.getPaddingLeft())
                paddingLeft = (int) checkSize(view.getPaddingLeft(), view.getPaddingLeft() * sizeScale);
            if (paddingTop != view.getPaddingTop())
                paddingTop = (int) checkSize(view.getPaddingTop(), view.getPaddingTop() * sizeScale);
            if (paddingRight != view.getPaddingRight())
                paddingRight = (int) checkSize(view.getPaddingRight(), view.getPaddingRight() * sizeScale);
            if (paddingBottom != view.getPaddingBottom())
                paddingBottom = (int) checkSize(view.getPaddingBottom(), view.getPaddingBottom() * sizeScale);

            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        // The specs are handed back as received; this method only adjusts padding.
        size[0] = widthMeasureSpec;
        size[1] = heightMeasureSpec;
        return size;
    }

    /**
     * Returns resultSize, except that a positive checkSize whose result is below 1 gives 1, so 1px
     * at scale 0.5 stays 1 rather than truncating to 0; zero or negative input, such as -10 at
     * 1.5, returns the plain result, -15.
     */
    private float checkSize(float checkSize, float resultSize) {

        if (checkSize <= 0) return resultSize;

        if (resultSize < 1) {
            return 1;
        }
        return resultSize;
    }
}
