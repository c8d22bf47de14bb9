package com.mellavel.toothbrush_O1.widgets

/**
 * Receives the item picked on a chart view (see [ITable]).
 *
 * The chart views report from onDraw, so the same item can be reported again on a later redraw;
 * callers compare with the previous values when that matters.
 */
interface OnSelectListener {
    /**
     * @param x     x of the selected item, in view pixels
     * @param y     y of the selected item, in view pixels
     * @param xData x value (data key) of the selected item
     * @param yData y value of the selected item
     */
    fun select(x: Float, y: Float, xData: Int, yData: Float)
}
