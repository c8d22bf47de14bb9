package com.mellavel.toothbrush_O1.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

/**
 * Builds a styled text: sections are added, then parts of them are resized before it is shown.
 */
class SpanUtil private constructor() {
    private val text = StringBuilder()
    private val sizes = ArrayList<Pair<String, Int>>()

    fun addSection(section: String): SpanUtil {
        text.append(section)
        return this
    }

    /** Shows each occurrence of [part] at [size] px. */
    fun setAbsSize(part: String, size: Int): SpanUtil {
        sizes.add(part to size)
        return this
    }

    fun showIn(view: TextView) {
        val span = SpannableString(text)
        for ((part, size) in sizes) {
            if (part.isEmpty()) continue
            var start = text.indexOf(part)
            while (start >= 0) {
                span.setSpan(AbsoluteSizeSpan(size), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(part, start + part.length)
            }
        }
        view.text = span
    }

    companion object {
        fun create(): SpanUtil = SpanUtil()
    }
}
