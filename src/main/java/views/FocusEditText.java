/*
 * An AutoAdaptiveSizeEditText whose text moves on each focus change: it sits left while the field
 * has focus and right without it, and stays vertically centred.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class FocusEditText extends AutoAdaptiveSizeEditText {
    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This picks only the horizontal part; CENTER_VERTICAL is OR-ed in below.
                int havfo = hasFocus ? Gravity.LEFT : Gravity.RIGHT ;

                setGravity(Gravity.CENTER_VERTICAL | havfo);
            }
        });
    }
}
