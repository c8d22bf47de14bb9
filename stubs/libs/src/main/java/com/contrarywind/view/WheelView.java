// Stand-in for the WheelView library (com.contrarywind), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel that draws its adapter's rows, highlights the centred one, scrolls and flings
 * with touch and snaps to a row. A tap above or below the centre scrolls to the tapped row.
 * The listener is told (posted on the UI thread) when a user scroll settles on a different row;
 * setCurrentItem and setAdapter never call it.
 * <p>
 * setTextSize takes density-independent units (multiplied by the display density);
 * setLabelSize takes pixels. The label is drawn once, to the right of the centred row.
 */
public class WheelView extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_FLING = 2;
    private static final int STATE_SNAP = 3;
    private static final int WRAP_VISIBLE_ITEMS = 5;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private String label;
    private boolean cyclic = true;
    private float textSize = 16f;          // dp
    private float labelSizePx = -1f;       // px, < 0 means derived from the text size
    private float lineSpacingMultiplier = 1.6f;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextWidth = -1f;       // cached, < 0 when stale

    /** Last row set or settled on; also the answer while there is no adapter. */
    private int selected;
    /** Scroll position in rows: the row at the centre line is pos (fractional while moving). */
    private double pos;
    private int state = STATE_IDLE;
    private int snapTarget;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private float downY;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        applyPaints();
    }

    // ---- options -------------------------------------------------------------------------

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        int n = count();
        if (n > 0) selected = clamp(selected, 0, n - 1);
        stopMotion();
        pos = selected;
        maxTextWidth = -1f;
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        int n = count();
        selected = n > 0 ? clamp(index, 0, n - 1) : index;
        stopMotion();
        pos = selected;
        invalidate();
    }

    public int getCurrentItem() {
        int n = count();
        if (n <= 0) return selected;
        if (state == STATE_IDLE) return clamp(selected, 0, n - 1);
        return rowFor((int) Math.round(pos), n);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(getCurrentItem());
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** Row text size in dp (scaled by the display density). */
    public void setTextSize(float size) {
        if (size > 0) {
            textSize = size;
            applyPaints();
            requestLayout();
            invalidate();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    /** Label text size in pixels. */
    public void setLabelSize(float sizePx) {
        if (sizePx > 0) {
            labelSizePx = sizePx;
            applyPaints();
            requestLayout();
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Any positive multiplier is kept as given in this stub, unlike the library's WheelView,
        // which clamps the line spacing multiplier to the range 1.0 to 4.0.
        if (multiplier > 0) {
            lineSpacingMultiplier = multiplier;
            requestLayout();
            invalidate();
        }
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        applyPaints();
        invalidate();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        applyPaints();
        invalidate();
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void applyPaints() {
        float px = textSize * getResources().getDisplayMetrics().density;
        textPaint.setTextSize(px);
        labelPaint.setTextSize(labelSizePx > 0 ? labelSizePx : px * 0.8f);
        labelPaint.setColor(textColorCenter);
        dividerPaint.setColor(dividerColor);
        maxTextWidth = -1f;
    }

    private int count() {
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount());
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Maps an unbounded row number to an adapter index (wrapping when cyclic). */
    private int rowFor(int i, int n) {
        return cyclic ? ((i % n) + n) % n : clamp(i, 0, n - 1);
    }

    private String textAt(int index) {
        Object o = adapter.getItem(index);
        return o == null ? "" : o.toString();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = Math.max(fm.descent - fm.ascent, textPaint.getTextSize());
        return Math.max(1f, textHeight * lineSpacingMultiplier);
    }

    private float labelWidth() {
        return (label == null || label.isEmpty()) ? 0f : labelPaint.measureText(label);
    }

    private float maxTextWidth() {
        if (maxTextWidth < 0) {
            float w = 0;
            int n = count();
            for (int i = 0; i < n; i++) w = Math.max(w, textPaint.measureText(textAt(i)));
            maxTextWidth = w;
        }
        return maxTextWidth;
    }

    private void stopMotion() {
        scroller.forceFinished(true);
        state = STATE_IDLE;
    }

    // ---- measuring and drawing --------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float lw = labelWidth();
        float gap = lw > 0 ? textPaint.getTextSize() * 0.3f : 0f;
        int wantW = (int) Math.ceil(maxTextWidth() + gap + lw + textPaint.getTextSize())
                + getPaddingLeft() + getPaddingRight();
        int wantH = (int) Math.ceil(itemHeight() * WRAP_VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantW, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantH, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ih = itemHeight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();

        float lw = labelWidth();
        float gap = lw > 0 ? textPaint.getTextSize() * 0.3f : 0f;
        float tw = maxTextWidth();
        float textCx = (left + right) / 2f - (gap + lw) / 2f;

        int n = count();
        if (n > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            int half = (int) Math.ceil(getHeight() / ih / 2f) + 1;
            int base = (int) Math.floor(pos);
            for (int i = base - half; i <= base + half + 1; i++) {
                if (!cyclic && (i < 0 || i >= n)) continue;
                int index = cyclic ? rowFor(i, n) : i;
                float d = (float) (i - pos);
                float y = cy + d * ih;
                if (y + ih < 0 || y - ih > getHeight()) continue;
                float ad = Math.abs(d);
                if (ad < 0.5f) {
                    textPaint.setColor(textColorCenter);
                } else {
                    float fade = Math.max(0.15f, 1f - (ad - 0.5f) / (half + 0.5f));
                    int a = (int) (Color.alpha(textColorOut) * fade);
                    textPaint.setColor((textColorOut & 0x00FFFFFF) | (a << 24));
                }
                canvas.drawText(textAt(index), textCx, y + baselineShift, textPaint);
            }
            if (lw > 0) {
                Paint.FontMetrics lfm = labelPaint.getFontMetrics();
                canvas.drawText(label, textCx + tw / 2f + gap, cy - (lfm.ascent + lfm.descent) / 2f, labelPaint);
            }
        }
        canvas.drawLine(left, cy - ih / 2f, right, cy - ih / 2f, dividerPaint);
        canvas.drawLine(left, cy + ih / 2f, right, cy + ih / 2f, dividerPaint);
    }

    // ---- touch and scrolling ----------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = count();
        if (!isEnabled() || n == 0) return super.onTouchEvent(e);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        float ih = itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (state == STATE_FLING || state == STATE_SNAP) {
                    scroller.forceFinished(true);
                    state = STATE_DRAG;   // caught a moving wheel: hold it where it is
                } else {
                    state = STATE_IDLE;
                }
                downY = lastY = e.getY();
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                if (state != STATE_DRAG && Math.abs(y - downY) > touchSlop) {
                    state = STATE_DRAG;
                    lastY = y;
                }
                if (state == STATE_DRAG) {
                    pos -= (y - lastY) / ih;
                    if (!cyclic) pos = Math.max(0, Math.min(n - 1, pos));
                    lastY = y;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (state == STATE_DRAG) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    float vy = velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling) fling(-vy, n, ih);
                    else snapTo((int) Math.round(pos), n, ih);
                } else {
                    float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int delta = Math.round((e.getY() - cy) / ih);
                    snapTo((int) Math.round(pos) + delta, n, ih);
                    performClick();
                }
                recycleTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                snapTo((int) Math.round(pos), n, ih);
                recycleTracker();
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(float velocity, int n, float ih) {
        int start = (int) Math.round(pos * ih);
        int min;
        int max;
        if (cyclic) {
            min = start - 1000000;
            max = start + 1000000;
        } else {
            min = 0;
            max = (int) ((n - 1) * ih);
        }
        scroller.fling(0, start, 0, (int) velocity, 0, 0, min, max);
        state = STATE_FLING;
        postInvalidateOnAnimation();
    }

    private void snapTo(int target, int n, float ih) {
        if (!cyclic) target = clamp(target, 0, n - 1);
        snapTarget = target;
        int start = (int) Math.round(pos * ih);
        int end = Math.round(target * ih);
        if (start == end) {
            settle();
            return;
        }
        int duration = (int) Math.min(400, 120 + Math.abs(end - start) / ih * 60);
        scroller.startScroll(0, start, 0, end - start, duration);
        state = STATE_SNAP;
        postInvalidateOnAnimation();
    }

    private void settle() {
        state = STATE_IDLE;
        int n = count();
        if (n == 0) return;
        final int index = rowFor(snapTarget, n);
        pos = index;
        invalidate();
        if (index != selected) {
            selected = index;
            final OnItemSelectedListener l = listener;
            if (l != null) {
                // The listener runs on the next main-thread pass and only when the settled row
                // differs from the last one; the library's WheelView posts it with a 200 ms delay
                // after every settle.
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onItemSelected(index);
                    }
                });
            }
        }
    }

    @Override
    public void computeScroll() {
        if (state != STATE_FLING && state != STATE_SNAP) return;
        int n = count();
        if (n == 0) {
            stopMotion();
            return;
        }
        float ih = itemHeight();
        if (scroller.computeScrollOffset()) {
            pos = scroller.getCurrY() / (double) ih;
            postInvalidateOnAnimation();
        } else if (state == STATE_FLING) {
            snapTo((int) Math.round(pos), n, ih);
        } else {
            settle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (state != STATE_IDLE && state != STATE_DRAG) {
            scroller.forceFinished(true);
            int n = count();
            if (n > 0) snapTarget = state == STATE_SNAP ? snapTarget : (int) Math.round(pos);
            settle();
        }
        recycleTracker();
    }
}
