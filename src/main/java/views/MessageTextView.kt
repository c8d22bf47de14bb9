/*
 * Draws text exactly as a plain TextView does, since onDraw only delegates to the superclass.
 */
package views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

/**
 * JvmOverloads creates the one-argument and two-argument constructors, and layout inflation uses
 * the two-argument one.
 */
class MessageTextView @JvmOverloads constructor(context: Context, set: AttributeSet? = null) :
    TextView(context, set) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
