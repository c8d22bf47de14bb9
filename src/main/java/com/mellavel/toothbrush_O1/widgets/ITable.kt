package com.mellavel.toothbrush_O1.widgets

/**
 * A chart view whose items the user can select. Lets one piece of code attach the same
 * [OnSelectListener] to different chart types (e.g. [BrushLineVIew] and [BrushLenVIew]).
 */
interface ITable {
    /**
     * Sets the listener that is told which item is selected.
     */
    fun setOnSelectListener(selectListener: OnSelectListener)
}
