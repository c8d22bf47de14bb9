/*
 * Full-screen overlay added to an Activity's window content that slides a menu in from the bottom
 * or top over a translucent dark layer. show and hide start a linear Scroller that travels
 * contentH pixels. computeScroll applies each step by scrolling bg, which holds contentView and
 * the menu, and by fading bg's background.
 */
package views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SideslippingAllViewWindow extends RelativeLayout {
    public static final int SLIDE_MODE_TOP_2_BOTTOM = 1;
    public static final int SLIDE_MODE_BOTTOM_2_TOP = 2;
    LinearLayout contentView;
    RelativeLayout bg;
    /**
     * Menu height in pixels and the distance each animation travels; show does nothing while it is
     * zero.
     */
    int contentH;

    int sheight;
    Display display;
    Scroller scroller;
    /**
     * Applied only when addMenuView learns the height from the layout callback; zero or less means
     * no cap.
     */
    int maxHeight;

    private Activity context;
    private View mMenuView;

    /**
     * True from show until the next hide; computeScroll reads it to decide when to go invisible.
     */
    boolean show;

    private boolean
            outSideClickable = true;

    private int slideMode;

    /**
     * Mirrors onlyContent. When true, bg gets no background colour, so computeScroll skips fading
     * it.
     */
    private boolean
            _ignBg;

    private OnDismissListener mOnDismissListener;

    public SideslippingAllViewWindow(Activity context, AttributeSet attrs) {
        super(context, attrs);

        slideMode = SLIDE_MODE_BOTTOM_2_TOP;
        init(context, 0, false);
    }

    /**
     * topStatusheight becomes bg's top margin, and onlyContent drops the dim colour.
     */
    public SideslippingAllViewWindow(Activity context, int slideMode, int topStatusheight, boolean onlyContent) {
        super(context);
        // slideMode has to be set before init, which reads it to choose the menu's alignment.
        this.slideMode = slideMode;
        _ignBg = onlyContent;
        init(context, topStatusheight, onlyContent);
    }

    public SideslippingAllViewWindow(Activity context, int topStatusheight, boolean onlyContent) {
        this(context, SLIDE_MODE_BOTTOM_2_TOP, topStatusheight, onlyContent);
    }

    public SideslippingAllViewWindow(Activity context, boolean onlyContent) {
        this(context, 0, onlyContent);
    }

    public SideslippingAllViewWindow(Activity context) {
        this(context, 0, false);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void init(Activity context, int topStatusheight, boolean onlyContent) {
        this.context = context;
        scroller = new Scroller(context, new LinearInterpolator());

        bg = new RelativeLayout(getContext());
        // This drawable's alpha is then overwritten on every animation frame.
        if (!onlyContent)
            bg.setBackgroundColor(Color.parseColor("#90000000"));

        android.widget.RelativeLayout.LayoutParams bgFl = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bgFl.topMargin = topStatusheight;

        addView(bg, bgFl);

        contentView = new LinearLayout(getContext());
        android.widget.RelativeLayout.LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (slideMode == SLIDE_MODE_BOTTOM_2_TOP)
            contentParams.addRule(ALIGN_PARENT_BOTTOM);

        contentView.setLayoutParams(contentParams);

        bg.addView(contentView);

        // Clickable so taps on the menu are consumed there and never reach the overlay's
        // outside-tap listener below.
        contentView.setClickable(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!outSideClickable)
                    return;

                hide();
            }
        });
    }

    public void setOutSideClickable(boolean outSideClickable) {
        this.outSideClickable = outSideClickable;
    }

    public void addMenuView(View menu) {
        addMenuView(menu, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getMenuView() {
        return mMenuView;
    }

    /**
     * Needs a menu already added, because mMenuView is resized; an unchanged height returns early.
     */
    public void setHeight(int viewHeight) {
        if (contentView == null || contentH == viewHeight)
            return;

        contentH = viewHeight;

        mMenuView.getLayoutParams().height = contentH;
        contentView.getLayoutParams().height = contentH;
        mMenuView.requestLayout();
    }

    /**
     * Places the menu without showing it. After the first layout, the height is measured and
     * hide(0) parks the menu off screen on the next frame, which also fires the dismiss listener.
     */
    public void initMenuView(View menu) {
        contentView.removeAllViews();
        mMenuView = menu;

        contentView.addView(menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentH = menu.getMeasuredHeight();
                hide(0);
            }
        });

        // The overlay is attached to the Activity only once; later calls reuse that parent.
        if (getParent() == null)
            context.getWindow().addContentView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMenuView(final View menu, int height) {
        contentView.removeAllViews();
        mMenuView = menu;
        contentView.addView(menu, ViewGroup.LayoutParams.MATCH_PARENT,
                height);

        // WRAP_CONTENT and MATCH_PARENT are negative and keep any earlier contentH; for example, a
        // second menu added with WRAP_CONTENT reuses the first menu's height.
        if (height > 0)
            contentH = height;

        // The height is still unknown: wait for the first layout, measure, clamp to maxHeight,
        // then show automatically unless already showing.
        if (contentH == 0 && menu.getMeasuredHeight() == 0) {
            menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    menu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    contentH = menu.getMeasuredHeight();

                    // For example, a measured height of 900 with maxHeight 600 sets both contentH
                    // and the menu's layout height to 600.
                    if (maxHeight > 0 && contentH > maxHeight) {
                        contentH = maxHeight;
                        menu.getLayoutParams().height = maxHeight;
                        menu.setLayoutParams(menu.getLayoutParams());
                    }

                    if (isShowing()) return;

                    show();
                }
            });
        } else {
            contentH = contentH == 0 ? menu.getMeasuredHeight() : contentH;
        }

        if (getParent() == null)
            context.getWindow().addContentView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMenuView(int layoutId) {
        View menu = View.inflate(getContext(), layoutId, null);

        addMenuView(menu);
    }

    public void hide() {
        hide(-1);
    }

    public boolean isShowing() {
        return show;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }

    public void hide(int ms) {
        // A hide called while an animation is still running is ignored.
        if (contentView == null || !scroller.isFinished()) return;

        show = false;
        if (slideMode == SLIDE_MODE_TOP_2_BOTTOM) {
            // currY goes from 0 to -contentH, so bg scrolls up and the menu leaves through the
            // top.
            scroller.startScroll(0, 0, 0, -contentH, ms == -1 ? 230 : ms);
        } else if (slideMode == SLIDE_MODE_BOTTOM_2_TOP) {
            sheight = 0;
            // currY goes from 0 to contentH, pushing the menu down out of view.
            scroller.startScroll(0, 0, 0, contentH, ms == -1 ? 230 : ms);
        }
        postInvalidate();


        // Called as soon as the hide starts, not when it ends.
        if (mOnDismissListener != null)
            mOnDismissListener.dismiss();
    }

    public void show() {
        if (contentView == null)
            return;

        if (contentH > 0) {
            show = true;
            setVisibility(View.VISIBLE);
            setTag(true);
            // new Handler() binds to the calling thread's Looper, so show must run on a Looper
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slideMode == SLIDE_MODE_BOTTOM_2_TOP) {
                        // currY runs from contentH to 0: the menu starts one full height below its
                        // resting place and rises into it.
                        scroller.startScroll(0, contentH, 0, -contentH, 230);
                    } else if (slideMode == SLIDE_MODE_TOP_2_BOTTOM) {
                        scroller.startScroll(0, -contentH, 0, contentH, 230);
                    }

                    postInvalidate();
                }
            }, 60);
        }
    }

    /**
     * Framework callback during drawing; each live Scroller step is applied here, and
     * postInvalidate requests the next frame.
     */
    @Override
    public void computeScroll() {
        if (contentView == null)
            return;

        if (scroller.computeScrollOffset()) {
            // A negative scroll shifts the content down by currY; with contentH 400 and currY 200,
            // the menu sits 200 px below rest.
            bg.scrollTo(0, -scroller.getCurrY());

            if (slideMode == SLIDE_MODE_BOTTOM_2_TOP) {
                // Alpha follows progress: currY 200 of 400 gives (400-200)/400*255 = 127.
                if (!_ignBg)
                    bg.getBackground().setAlpha((int) ((contentH - scroller.getCurrY()) * 1.0 / contentH * 255));
            } else if (slideMode == SLIDE_MODE_TOP_2_BOTTOM) {
                // currY runs from -contentH (alpha 0) to 0 (alpha 255).
                if (!_ignBg)
                    bg.getBackground().setAlpha((int) ((scroller.getCurrY() * 1.0 / contentH + 1) * 255));
            }
            postInvalidate();
        }
        // Once a hide is within 10 px of its end, the overlay turns INVISIBLE; contentH 400 with
        // currY 395 leaves 5, so it hides.
        if (!show && ((slideMode == SLIDE_MODE_BOTTOM_2_TOP && (contentH - scroller.getCurrY() < 10))
                || (slideMode == SLIDE_MODE_TOP_2_BOTTOM && (contentH + scroller.getCurrY() < 10)))) {
            setVisibility(INVISIBLE);
        }
    }


    public interface OnDismissListener {
        void dismiss();
    }
}
