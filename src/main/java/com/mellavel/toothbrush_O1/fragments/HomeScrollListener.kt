/*
 * Triggers paged loading of the home list when scrolling stops at its end. On each scroll state
 * change it checks the adapter's hasMoreData flag and the last visible position, then schedules
 * the fragment's mLoadMoreAction on mHandler.
 */
package com.mellavel.toothbrush_O1.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.HomeListAdapter
import com.mellavel.toothbrush_O1.utils.Log

/**
 * scroll listener to load more data
 */
internal class HomeScrollListener(private val layoutManager: LinearLayoutManager,
                                  private val adapter: HomeListAdapter,
                                  private val fragment: MainFragment
) : RecyclerView.OnScrollListener() {

    private var mState: Int = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        mState = newState
        val position = layoutManager.findLastVisibleItemPosition()
        Log.i("bluetooth", "has more data: " + adapter.hasMoreData + ", last position: " + position + ", state: " + newState)
        // Loading starts only when scrolling is idle and the last item is visible. For example,
        // with 20 items the last visible position must be 19.
        if (adapter.hasMoreData && position + 1 == adapter.itemCount && mState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing any pending post first means repeated idle events within 500 ms lead to a
            // single load.
            fragment.mHandler.removeCallbacks(fragment.mLoadMoreAction)
            fragment.mHandler.postDelayed(fragment.mLoadMoreAction, 500)
        }
    }
}
