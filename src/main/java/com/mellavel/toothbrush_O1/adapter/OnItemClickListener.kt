/*
 * Callback for row clicks, receiving the clicked item, its view and position.
 */
package com.mellavel.toothbrush_O1.adapter

import android.view.View

interface OnItemClickListener<in T> {
    fun onItemClick(item: T, v: View, pos: Int)
}
