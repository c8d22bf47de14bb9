// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date/time picker: one wheel per column switched on in PickerOptions.type (year, month, day,
 * hours, minutes, seconds), limited to [startDate, endDate] (default 1900-01-01 .. 2100-12-31).
 * Confirm reports the chosen Date through the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {
    private static final int Y = 0, MO = 1, D = 2, H = 3, MI = 4, S = 5;

    private final Calendar start;
    private final Calendar end;
    /** Chosen values: year, month (1..12), day, hour, minute, second. */
    private final int[] values = new int[6];
    private final WheelView[] wheels = new WheelView[6];
    /** Value shown by row 0 of each wheel. */
    private final int[] base = new int[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        start = copyOr(options.startDate, 1900, 0, 1, 0, 0, 0);
        end = copyOr(options.endDate, 2100, 11, 31, 23, 59, 59);
        if (start.after(end)) {
            long t = start.getTimeInMillis();
            start.setTimeInMillis(end.getTimeInMillis());
            end.setTimeInMillis(t);
        }
        takeDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private static Calendar copyOr(Calendar c, int y, int m, int d, int h, int mi, int s) {
        Calendar r = Calendar.getInstance();
        if (c != null) {
            r.setTimeInMillis(c.getTimeInMillis());
        } else {
            r.clear();
            r.set(y, m, d, h, mi, s);
        }
        return r;
    }

    /** Selects the given date (kept inside the range); may be called before or after show(). */
    public void setDate(Calendar date) {
        if (date == null) return;
        mPickerOptions.date = date;
        takeDate(date);
        if (isBuilt()) refreshAll();
    }

    private void takeDate(Calendar date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTimeInMillis());
        if (c.before(start)) c.setTimeInMillis(start.getTimeInMillis());
        if (c.after(end)) c.setTimeInMillis(end.getTimeInMillis());
        values[Y] = c.get(Calendar.YEAR);
        values[MO] = c.get(Calendar.MONTH) + 1;
        values[D] = c.get(Calendar.DAY_OF_MONTH);
        values[H] = c.get(Calendar.HOUR_OF_DAY);
        values[MI] = c.get(Calendar.MINUTE);
        values[S] = c.get(Calendar.SECOND);
    }

    // ---- bounds of each column given the columns before it ----

    private int min(int col) {
        switch (col) {
            case Y: return start.get(Calendar.YEAR);
            case MO: return values[Y] == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
            case D: return values[Y] == start.get(Calendar.YEAR) && values[MO] == start.get(Calendar.MONTH) + 1
                    ? start.get(Calendar.DAY_OF_MONTH) : 1;
            default: return 0;
        }
    }

    private int max(int col) {
        switch (col) {
            case Y: return end.get(Calendar.YEAR);
            case MO: return values[Y] == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
            case D: {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(values[Y], values[MO] - 1, 1);
                int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (values[Y] == end.get(Calendar.YEAR) && values[MO] == end.get(Calendar.MONTH) + 1) {
                    days = Math.min(days, end.get(Calendar.DAY_OF_MONTH));
                }
                return days;
            }
            case H: return 23;
            default: return 59;
        }
    }

    private String label(int col) {
        String[] labels = mPickerOptions.timeLabels;
        String l = labels != null && col < labels.length ? labels[col] : null;
        return l == null ? "" : l;
    }

    /** Clamps columns first..last in order and rebuilds their wheels. */
    private void refresh(int first, int last) {
        for (int c = first; c <= last; c++) {
            int lo = min(c);
            int hi = Math.max(lo, max(c));
            values[c] = Math.max(lo, Math.min(hi, values[c]));
            WheelView w = wheels[c];
            if (w == null) continue;
            boolean bakeLabel = !mPickerOptions.isCenterLabel;
            String lab = label(c);
            List<String> items = new ArrayList<>(hi - lo + 1);
            for (int v = lo; v <= hi; v++) {
                String s = c >= H ? (v < 10 ? "0" + v : String.valueOf(v)) : String.valueOf(v);
                items.add(bakeLabel ? s + lab : s);
            }
            base[c] = lo;
            w.setAdapter(new ArrayWheelAdapter<>(items));
            w.setCurrentItem(values[c] - lo);
        }
    }

    private void refreshAll() {
        refresh(Y, S);
    }

    @Override
    protected void addWheels(LinearLayout row) {
        boolean[] type = mPickerOptions.type;
        for (int c = 0; c < 6; c++) {
            if (type == null || c >= type.length || !type[c]) continue;
            final int col = c;
            WheelView w = newWheel(row);
            if (mPickerOptions.isCenterLabel && !label(c).isEmpty()) w.setLabel(label(c));
            w.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    values[col] = base[col] + index;
                    // Only month and day bounds depend on the columns before them.
                    if (col < D) refresh(col + 1, D);
                }
            });
            wheels[c] = w;
        }
        refreshAll();
    }

    @Override
    protected void onConfirm(View confirmButton) {
        // Read the wheels in order, in case one is still moving and has not reported yet.
        for (int c = 0; c < 6; c++) {
            if (wheels[c] != null) values[c] = base[c] + wheels[c].getCurrentItem();
            int lo = min(c);
            values[c] = Math.max(lo, Math.min(Math.max(lo, max(c)), values[c]));
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[Y], values[MO] - 1, values[D], values[H], values[MI], values[S]);
        if (c.before(start)) c.setTimeInMillis(start.getTimeInMillis());
        if (c.after(end)) c.setTimeInMillis(end.getTimeInMillis());
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), confirmButton);
        }
    }
}
