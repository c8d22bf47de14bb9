package com.mellavel.toothbrush_O1.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.mellavel.toothbrush_O1.R

/**
 * Dialog fragment that sits at the bottom of the screen and spans its full width.
 *
 * Subclasses inflate their content in [getRootView] and set up views and listeners in [init],
 * which runs once the view exists. Show it with `show(fragmentManager, tag)`.
 */
abstract class BottomDialog : DialogFragment() {

    /**
     * Builds the content view; called from onCreateView.
     */
    abstract fun getRootView(): View

    /**
     * Called after [getRootView], when the content view has been created.
     */
    open fun init() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getRootView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onStart() {
        super.onStart()
        // Full width, wrapped height, pinned to the bottom edge.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
