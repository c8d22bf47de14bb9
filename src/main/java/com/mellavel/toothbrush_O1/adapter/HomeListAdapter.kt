/*
 * Shows the home screen as a list of cards, with each kind of card drawn by its own view holder.
 * Each item's getType() number picks both the layout to inflate and the holder class to build.
 * Because one number drives both, the two when-blocks must stay in step. Binding calls the
 * holder's update, which passes the item's user brush data to the matching HomeCardListHelper
 * method that fills the card. Types 1 to 7 are named cards, and any other number is drawn as a
 * title row.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.home.BaseHomeListItem
import com.mellavel.toothbrush_O1.pojo.home.BrushIntervalItem
import com.mellavel.toothbrush_O1.pojo.home.DurationItem
import com.mellavel.toothbrush_O1.utils.HomeCardListHelper

/**
 * Short name for the nested base holder, used as the adapter's holder type parameter.
 */
private typealias BaseViewHolder = HomeListAdapter.HomeBaseViewHolder

class HomeListAdapter(
    context: Context,
    list: List<BaseHomeListItem>,
    onItemClick: OnItemClickListener<BaseHomeListItem>
) : BaseRecyclerViewAdapter<BaseHomeListItem, BaseViewHolder>(context, list, onItemClick) {

    /**
     * removeAll sets this back to true before the list is cleared.
     */
    var hasMoreData = true

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The view is inflated with the parent but not attached, so it gets the parent's layout
        // params and RecyclerView adds it itself. The force-unwrap throws if the base adapter has
        // no inflater.
        val view = inflater!!.inflate(getViewTypeLayout(viewType), parent, false)
        return getViewTypeHolder(viewType, view)
    }

    override fun onBindViewHolderContent(holder: BaseViewHolder, position: Int) {
        // The holder's runtime class, fixed when it was created from this position's type, decides
        // which card code runs.
        holder.update(context, list[position])
    }

    override fun getItemViewType(position: Int): Int {
        // The item's own number is used unchanged as the view type, so RecyclerView only reuses
        // holders between items of the same number.
        return list[position].getType()
    }

    private fun getViewTypeHolder(viewType: Int, view: View): BaseViewHolder {
        // Example: type 2 builds a DurationViewHolder, while 0, 8 or any other number outside 1 to
        // 7 builds a TitleViewHolder.
        return when (viewType) {
            1 -> CoverViewHolder(view)
            2 -> DurationViewHolder(view)
            3 -> IntervalViewHolder(view)
            4 -> StrengthViewHolder(view)
            5 -> HeadLeftTimeViewHolder(view)
            6 -> ToothSolidDegreeViewHolder(view)
            7 -> PeriodHealthViewHolder(view)
            else -> TitleViewHolder(view)
        }
    }

    override fun removeAll() {
        // The flag is reset before the superclass clears the list.
        hasMoreData = true
        super.removeAll()
    }

    private fun getViewTypeLayout(viewType: Int): Int {
        // Types 1 to 6 share one card layout and differ only in the holder that fills it. For
        // example, type 4 inflates ac_main_frg_main_item with a StrengthViewHolder, type 7 gets
        // its own layout, and type 9 gets the title layout.
        return when (viewType) {
            1,
            2,
            3,
            4,
            5,
            6 -> {
                R.layout.ac_main_frg_main_item
            }

            7 -> {
                R.layout.ac_main_frg_period_health_item
            }

            else -> {
                R.layout.ac_main_frg_main_title
            }
        }
    }

    /**
     * The base update does nothing, so a subclass that does not override it leaves the row as
     * inflated.
     */
    open class HomeBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun update(context: Context, item: BaseHomeListItem) {}
    }

    class CoverViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            HomeCardListHelper.inflateCoverArea(
                context, itemView,
                item.getUserBrushInfo(), item.getLastTime()
            )
        }
    }

    class DurationViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            // A type-2 item that is not a DurationItem throws ClassCastException here; the cast is
            // needed to read isFirst.
            item as DurationItem
            HomeCardListHelper.inflateBrushDuration(
                context, itemView,
                item.getUserBrushInfo(), item.isFirst, item.getLastTime()
            )
        }
    }

    class IntervalViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            // Same cast as the duration card: a type-3 item must be a BrushIntervalItem so that
            // isFirst can be read.
            item as BrushIntervalItem
            HomeCardListHelper.inflateBrushInterval(
                context, itemView,
                item.getUserBrushInfo(), item.isFirst, item.getLastTime()
            )
        }
    }

    class StrengthViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            HomeCardListHelper.inflateBrushStrength(
                context, itemView,
                item.getUserBrushInfo(), item.getLastTime()
            )
        }
    }

    class HeadLeftTimeViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            HomeCardListHelper.inflateBrushHeadLeftTime(
                context, itemView,
                item.getUserBrushInfo(), item.getLastTime()
            )
        }
    }

    class ToothSolidDegreeViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            // Unlike the cards above, this one is given the shared flag and no last time.
            HomeCardListHelper.inflateToothSolidDegree(
                context, itemView,
                item.isSharedTooth(), item.getUserBrushInfo()
            )
        }
    }

    class PeriodHealthViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            // Gets the same inputs as the tooth card but fills the separate period-health layout.
            HomeCardListHelper.inflateWomanPhysiologyCycle(
                context, itemView,
                item.isSharedTooth(), item.getUserBrushInfo()
            )
        }
    }

    class TitleViewHolder(view: View) : BaseViewHolder(view) {
        override fun update(context: Context, item: BaseHomeListItem) {
            // Title rows get only the user brush info.
            HomeCardListHelper.inflateTitle(
                context, itemView,
                item.getUserBrushInfo()
            )
        }
    }
}
