/*
 * Horizontally scrolling strip of text tabs tied to a ViewPager, with a bar indicator painted
 * under the selected tab. addItem builds one tab per title inside mContent. Tapping a tab sets the
 * pager page, and the pager's callbacks recolour the tabs and move the indicator. During a swipe,
 * onPageScrolled moves tabCenterX between neighbouring tabs; at idle and after layout,
 * goCurrectPosition snaps it to the current page, and onDraw turns it into the indicator
 * rectangle.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends AutoAdaptiveHorizontalScrollView {
    LinearLayout mContent;

    /**
     * Set by a tab tap and cleared at idle; it makes onPageScrolled follow the jump toward the
     * tapped page instead of a finger drag.
     */
    private boolean isFastScroll;

    private List<TextView> textViews = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * Next tag to hand out; tags are page indexes and count across all addItem calls.
     */
    int nextTabIndex;

    /**
     * Set to the pager's current item on each dragging or settling state change.
     */
    int currentPosition;

    /**
     * The first tab; its width is the reference width in every indicator position.
     */
    TextView child0;

    Paint mPaint;

    boolean isFirst = true;

    private int indicatorLeft, indicatorRight;

    /**
     * Left edge of a box as wide as child0, centred on the tab under the indicator; onDraw centres
     * the indicator inside that box.
     */
    int tabCenterX;

    // txt padding
    private int topTxtPadding = 20, bottomTxtPadding = 20;

    int txtSize = 25;
    // tab padding
    private int padding = 20;

    private int selectTxtColor = Color.parseColor("#619FFF");
    private int defTxtColor = Color.parseColor("#666666");

    private int itemWidth;

    /**
     * An indicatorWidth of zero or less makes onDraw size the indicator as child0's width minus
     * padding on each side.
     */
    private int indicatorWidth = 40, indicatorOffset = 0, indicatorHeight = 10;

    private int toPosition = -1;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        mContent.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContent);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(selectTxtColor);
    }

    /**
     * padding is also the horizontal inset of the fallback indicator in onDraw; new values apply
     * to existing and later tabs.
     */
    public void setTxtPadding(int padding, int topTxtPadding, int bottomTxtPadding) {
        this.topTxtPadding = topTxtPadding;
        this.bottomTxtPadding = bottomTxtPadding;
        this.padding = padding;

        if (textViews.isEmpty()) return;

        for (TextView textView : textViews) {
            textView.setPadding(this.padding, topTxtPadding, this.padding, bottomTxtPadding);
        }
    }

    public void setTabTxtSize(int txtSize) {
        this.txtSize = txtSize;

        if (textViews.isEmpty()) return;

        for (TextView textView : textViews) {
            textView.setTextSize(txtSize);
        }
    }

    public void seTabTextColor(int defalutColor, int selectColor) {
        this.defTxtColor = defalutColor;
        // The indicator is painted in the selected colour too.
        this.mPaint.setColor(selectColor);
        this.selectTxtColor = selectColor;

        int selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(i == selected ? selectTxtColor : defTxtColor);
        }
    }

    /**
     * Read only when a tab is created, so call this before addItem.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    private AutoAdaptiveSizeTextView getItemTextView(String itemName) {
        AutoAdaptiveSizeTextView item = new AutoAdaptiveSizeTextView(getContext());
        textViews.add(item);

        // The first tab ever created starts selected and becomes child0.
        if (isFirst) {
            isFirst = false;
            child0 = item;
            item.setTextColor(selectTxtColor);
        }

        if (itemWidth > 0)
            item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        item.setTag(nextTabIndex++);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();

                // Tapping the tab of the current page does nothing.
                if (viewPager != null && index == viewPager.getCurrentItem()) return;

                // Set before setCurrentItem so that the scroll callbacks it triggers take the
                // fast-scroll path.
                isFastScroll = true;
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        });
        item.setIncludeFontPadding(false);
        item.setTextSize(txtSize);
        item.setTextColor(item == child0 ? selectTxtColor : defTxtColor);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, topTxtPadding, padding, bottomTxtPadding);
        item.setText(itemName);
        return item;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private float positionOffset;
            // Page at the last idle; compared with the pager's new item to tell which way a tap
            // moves.
            int nowPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mContent == null || mContent.getChildCount() == 0 || child0 == null)
                    return;

                this.positionOffset = positionOffset;

                int w = 0;
                int left = 0;
                int conentW = 0;
                int sWidth = 0;

                int targetX = 0;


                View currentLable = mContent.getChildAt(currentPosition);
                int cW = currentLable.getWidth();
                int cLeft = currentLable.getLeft();

                // Tap-driven: getCurrentItem already returns the tapped page, so comparing it with
                // nowPage gives the direction.
                if (isFastScroll) {
                    View targetLable = mContent.getChildAt(position);
                    w = targetLable.getWidth();
                    left = targetLable.getLeft();

                    int page = viewPager.getCurrentItem();

                    if (page > nowPage && position < mContent.getChildCount() - 1) {
                        View nextLabel = mContent.getChildAt(position + 1);
                        int nW = nextLabel.getWidth();
                        int nLeft = nextLabel.getLeft();

                        // Gap between the indicator's left edges on the two tabs; the indicator
                        // covers the fraction positionOffset of it.
                        sWidth = ((nW - indicatorWidth) / 2 + nLeft) - ((w - indicatorWidth) / 2 + left);

                        targetX = (int) (sWidth * positionOffset);
                    } else if (page < nowPage) {

                        View preLabel = mContent.getChildAt(position);
                        int pW = preLabel.getWidth();
                        int pLeft = preLabel.getLeft();

                        View tentLabel = mContent.getChildAt(position + 1);
                        w = tentLabel.getWidth();
                        left = tentLabel.getLeft();

                        sWidth = ((w - indicatorWidth) / 2 + left) - ((pW - indicatorWidth) / 2 + pLeft);

                        // Moving left, the offset falls from 1 to 0, so offset-1 moves the
                        // indicator from the tab at position+1 back by up to the whole gap.
                        targetX = (int) (sWidth * (positionOffset - 1));
                    }

                } else {
                    // Drag toward the next page. With the current tab at 0 and the next at 100,
                    // both 100 wide, and indicatorWidth 40, sWidth is 130-30 = 100, so offset 0.5
                    // moves 50 px.
                    if (position == currentPosition && currentPosition < mContent.getChildCount() - 1) {
                        View nextLable = mContent.getChildAt(currentPosition + 1);
                        w = nextLable.getWidth();
                        left = nextLable.getLeft();


                        sWidth = ((w - indicatorWidth) / 2 + left) - ((cW - indicatorWidth) / 2 + cLeft);

                        targetX = (int) (sWidth * positionOffset);
                    } else if (position < currentPosition) {
                        if (currentPosition <= 0) return;

                        View preLable = mContent.getChildAt(currentPosition - 1);
                        w = preLable.getWidth();
                        left = preLable.getLeft();


                        sWidth = ((cW - indicatorWidth) / 2 + cLeft) - ((w - indicatorWidth) / 2 + left);

                        targetX = (int) (sWidth * (positionOffset - 1));
                    }
                }

                // No movement, including an offset of exactly 0; the idle callback snaps the
                // indicator instead.
                if (targetX == 0)
                    return;

                // during a fast scroll the offset is based on the target tab, otherwise on the current one
                int baseWidth = isFastScroll ? w : cW;
                int baseLeft = isFastScroll ? left : cLeft;
                // Converts the value to the left edge of a child0-wide box centred on the base
                // tab; in the example above, with child0 100 wide, tabCenterX = 50 + 0 + 0 = 50.
                conentW = (baseWidth - child0.getWidth()) / 2;
                targetX = targetX + baseLeft + conentW;
                tabCenterX = targetX;
                postInvalidate();

                // Scrolls the strip so the indicator stays near the middle of the visible width.
                scrollTo(tabCenterX - getWidth() / 2 + indicatorWidth, 0);
            }

            @Override
            public void onPageSelected(int position) {
                int size = textViews.size();
                for (int i = 0; i < size; i++) {
                    int color = i == position ? selectTxtColor : defTxtColor;
                    // Only tabs whose colour actually changes are updated.
                    if (color != textViews.get(i).getCurrentTextColor()) {
                        textViews.get(i).setTextColor(color);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // At idle any tap jump is over; nowPage records the settled page for the next tap.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isFastScroll = false;
                    nowPage = viewPager.getCurrentItem();
                }

                if (state == ViewPager.SCROLL_STATE_IDLE && child0 != null) {
                    goCurrectPosition();
                } else if (state != ViewPager.SCROLL_STATE_IDLE) {
                    currentPosition = viewPager.getCurrentItem();
                }
            }
        });
    }

    private void goCurrectPosition() {
        if (viewPager == null || mContent == null || child0 == null)
            return;

        View current = mContent.getChildAt(viewPager.getCurrentItem());

        // With a tab at left 100, width 120, and child0 80 wide, tabCenterX = 100 + 20 = 120;
        // onDraw then places a 40 px indicator at 140 to 180, centred on the tab.
        tabCenterX = current.getLeft() + (current.getWidth() - child0.getWidth()) / 2;

        postInvalidate();

        scrollTo(tabCenterX - getWidth() / 2 + indicatorWidth, 0);
    }

    public void addItem(List<String> items) {
        if (items == null || mContent == null)
            return;

        for (String itemN : items) {
            mContent.addView(getItemTextView(itemN));
        }
    }

    public void setItemTxtContent(int itemIndex, String content) {
        // Out-of-range indexes and null text are ignored.
        if (content != null && itemIndex >= 0 && itemIndex < mContent.getChildCount())
            ((TextView) (mContent.getChildAt(itemIndex))).setText(content);
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;

        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;

        invalidate();
    }

    public void setIndicatorOffset(int indicatorOffset) {
        this.indicatorOffset = indicatorOffset;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (child0 != null) {
            if (indicatorWidth > 0) {
                indicatorLeft = tabCenterX + (child0.getWidth() - indicatorWidth) / 2;
                indicatorRight = indicatorLeft + indicatorWidth;
            } else {
                indicatorLeft = tabCenterX + padding;
                indicatorRight = indicatorLeft + child0.getWidth() - 2 * padding;
            }

            // A bar along the bottom edge, indicatorHeight pixels tall.
            canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorRight, getHeight(), mPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Tab positions exist only after layout, so the indicator is snapped to the current page
        // again each time.
        goCurrectPosition();
    }
}
