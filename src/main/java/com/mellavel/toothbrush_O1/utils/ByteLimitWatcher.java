/*
 * Caps the UTF-8 byte length of an EditText's text. Characters are trimmed from the end of each
 * insertion until the whole text fits, and the trimmed text is then written back.
 */
package com.mellavel.toothbrush_O1.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

public class ByteLimitWatcher implements TextWatcher {
    private EditText editText;

    private int byteLength;

    public ByteLimitWatcher(EditText editText, int byteLength)
    {
        this.editText = editText;
        // Negative limits become 0, and a limit of 0 turns the check off.
        this.byteLength = Math.max(byteLength, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.toString() == null)
            return ;

        if(count > 0 && byteLength > 0){
            String res = "";
            int i;
            // With limit 4, typing "中文" after "ab" (start 2, count 2) tries "ab中文" (8 bytes), then
            // "ab中" (5), then "ab" (2), which fits.
            for (i = count; i >= 0; i--) { //从后开始裁剪
                res = s.toString().substring(0, start + i) + s.toString().substring(start + count);
                if (res.getBytes(StandardCharsets.UTF_8).length < byteLength + 1) {
                    break;
                }
            }
            if (!res.equals(s.toString())) {
                // setText calls this method again with the whole text as the insertion. That text
                // already fits, so res equals s and the recursion stops.
                editText.setText(res);
                editText.setSelection(start + i);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
