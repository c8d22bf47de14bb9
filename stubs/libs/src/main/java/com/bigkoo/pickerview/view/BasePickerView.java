// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project from the app's calls.
// Not the original library: a small independent implementation covering only what the app uses.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

/**
 * Shared part of the pickers: a plain Dialog (at the bottom, full width; centred when isDialog)
 * holding a title bar with cancel / title / confirm and a row of wheels built in code.
 */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private Dialog dialog;
    private LinearLayout wheelRow;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
    }

    /** Adds this picker's wheels to the row. */
    protected abstract void addWheels(LinearLayout row);

    /** Called when the confirm button is pressed, before the dialog closes. */
    protected abstract void onConfirm(View confirmButton);

    protected WheelView newWheel(LinearLayout row) {
        WheelView w = new WheelView(context);
        w.setTextSize(mPickerOptions.textSizeContent);
        w.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        w.setCyclic(mPickerOptions.cyclic);
        row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return w;
    }

    protected boolean isBuilt() {
        return dialog != null;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                context.getResources().getDisplayMetrics());
    }

    private TextView barText(String text, int color, int sizeSp) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(16), 0, dp(16), 0);
        return t;
    }

    private void build() {
        PickerOptions o = mPickerOptions;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(o.bgColorWheel);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(o.bgColorTitle);
        String cancelText = o.textContentCancel != null ? o.textContentCancel
                : context.getString(android.R.string.cancel);
        String okText = o.textContentConfirm != null ? o.textContentConfirm
                : context.getString(android.R.string.ok);
        TextView cancel = barText(cancelText, o.textColorCancel, o.textSizeSubmitCancel);
        TextView title = barText(o.textContentTitle == null ? "" : o.textContentTitle,
                o.textColorTitle, o.textSizeTitle);
        TextView submit = barText(okText, o.textColorConfirm, o.textSizeSubmitCancel);
        int barH = dp(48);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barH));
        bar.addView(title, new LinearLayout.LayoutParams(0, barH, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barH));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barH));

        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setPadding(dp(8), dp(8), dp(8), dp(8));
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addWheels(wheelRow);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(o.cancelable);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.getDecorView().setPadding(0, 0, 0, 0);
            if (o.isDialog) {
                w.setGravity(Gravity.CENTER);
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
                w.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                w.setGravity(Gravity.BOTTOM);
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(v);
                dismiss();
            }
        });
    }

    public void show() {
        // The dialog and its wheels are built only on the first show, so until then each subclass
        // has no wheels and keeps the chosen values itself; the library instead builds the
        // picker's views when the picker is constructed.
        if (dialog == null) build();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
