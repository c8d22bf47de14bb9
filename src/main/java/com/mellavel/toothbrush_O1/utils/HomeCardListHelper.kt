/*
 * Fills one home screen card from a UserBrushInfo record and opens detail screens for a record.
 * Each inflate method takes an item view that is already inflated and finds its children by id. It
 * writes a title, a value split over label text views, a status dot drawable and a description
 * string, then returns the same view. Most inflate methods first call initCommView, which clears
 * and re-shows the views that other card types change; inflateTitle and
 * inflateWomanPhysiologyCycle do not. performOtherInfo packs a record into intent extras, while
 * performBrushInfo first loads the day's detail through MainTabPresenter using the shared sn
 * field.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.SycInfoBasicResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.BrokenLineView

/**
 * All members live in the companion object, so callers use HomeCardListHelper.method() and every
 * caller shares the same two fields.
 */
class HomeCardListHelper {
    companion object {
        /**
         * Every inflate method except inflateTitle assigns this field, so it holds the record of
         * whichever card was drawn last. It is process-wide, not per list or per view.
         */
        var brushData: UserBrushInfo? = null
        /**
         * performBrushInfo reads this field for the device lookup, the request and the "flag_sn"
         * extra, not data.sn. Nothing shown here assigns it, so it must be set to match the record
         * before that method runs.
         */
        var sn: String = ""

        /**
         * The record time is treated as epoch milliseconds and formatted with the pattern
         * yyyy/MM/dd HH:mm in the device's default time zone, then placed into date_brush_data.
         */
        fun inflateTitle(context: Context, itemView: View, data: UserBrushInfo): View {
            // A time of 0 marks "no record" in every method here, and each card then shows dashes
            // in place of values.
            if (data.time == 0L) {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(R.string.no_data)
            } else {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title)
                    .setText(context.getString(R.string.date_brush_data, SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(data.time))))
            }
            return itemView
        }
        /**
         * lastTime is accepted but not read here. Coverage shows as a whole number because toLong
         * drops any fraction, so 87.6 is displayed as 87.
         */
        fun inflateCoverArea(context: Context, itemView: View, data: UserBrushInfo, lastTime: Long): View {
            initCommView(itemView)
            brushData = data
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(context.getString(R.string.home_item_cover_area))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText(if(data.time==0L) "--" else data.brushCover.toLong().toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText("%")
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility= View.VISIBLE
            // The dot is red only when volid is true and coverage is below 60; every other case is
            // green. For example, 59.9 gives red and 60 gives green.
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(
                if (!data.volid) {
                    R.drawable.circle_5fc48d_shape
                } else {
                    if (data.brushCover < 60) R.drawable.circle_ff3b3b_shape else R.drawable.circle_5fc48d_shape
                }
            )
            // The 12 picture views are only touched when DeviceUtils.isWiFi(data.sn) returns true.
            // Otherwise the group stays hidden, as initCommView left it.
            if (DeviceUtils.isWiFi(data.sn)) {
                val list = data.b2
                // Entry i of b2 drives image cover_i, so at least 12 entries are needed and any
                // beyond the twelfth are ignored. A null or shorter list hides the whole group.
                if (list != null && list.size >= 12) {
                    itemView.findViewById<ConstraintLayout>(R.id.lay_pics).visibility = View.VISIBLE
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_00), list[0], R.drawable.ic_cover_orange_00, R.drawable.ic_cover_gray_00)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_01), list[1], R.drawable.ic_cover_orange_01, R.drawable.ic_cover_gray_01)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_02), list[2], R.drawable.ic_cover_orange_02, R.drawable.ic_cover_gray_02)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_03), list[3], R.drawable.ic_cover_orange_03, R.drawable.ic_cover_gray_03)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_04), list[4], R.drawable.ic_cover_orange_04, R.drawable.ic_cover_gray_04)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_05), list[5], R.drawable.ic_cover_orange_05, R.drawable.ic_cover_gray_05)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_06), list[6], R.drawable.ic_cover_orange_06, R.drawable.ic_cover_gray_06)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_07), list[7], R.drawable.ic_cover_orange_07, R.drawable.ic_cover_gray_07)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_08), list[8], R.drawable.ic_cover_orange_08, R.drawable.ic_cover_gray_08)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_09), list[9], R.drawable.ic_cover_orange_09, R.drawable.ic_cover_gray_09)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_10), list[10], R.drawable.ic_cover_orange_10, R.drawable.ic_cover_gray_10)
                    changeColorState(itemView.findViewById<ImageView>(R.id.cover_11), list[11], R.drawable.ic_cover_orange_11, R.drawable.ic_cover_gray_11)
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.lay_pics).visibility = View.GONE
                }
            }
            // With volid, coverage below 60 gives the warning, 60 up to but not including 80 gives
            // normal, and 80 or more gives verygood. For example, 75 yields normal. Without volid
            // the text is always verygood.
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(
                context.getString(
                    if (data.volid) {
                        when {
                            data.brushCover < 60 -> R.string.home_item_cover_waring
                            data.brushCover < 80 -> R.string.normal
                            else -> R.string.verygood
                        }
                    } else {
                        R.string.verygood
                    }
                )
            )
            return itemView
        }

        // Areas covered above 90 percent are drawn gray, the rest orange
        private fun changeColorState(iv: ImageView, percent: Double, topRes: Int, bottomRes: Int) {
            // The test is strict, so a value of exactly 90.0 still gets topRes.
            iv.setImageResource(if (percent > 90) bottomRes else topRes)
        }
        /**
         * brushLen is shown as minutes and seconds by integer division and remainder: 135 gives
         * "2" in label1 and "15" in label3. With no record, label1 shows "-" and label3 shows
         * "--".
         */
        fun inflateBrushDuration(context: Context, itemView: View, data: UserBrushInfo, isFirst: Boolean, lastTime: Long): View {
            initCommView(itemView)
            val brushLen = data.brushLen
            brushData = data
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(context.getString(R.string.brush_len_title))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText(if(data.time==0L) "-" else (brushLen / 60).toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText(context.getString(R.string.const_time_mini))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).setText(if(data.time==0L) "--" else (brushLen % 60).toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label4).setText(context.getString(R.string.const_time_sec))
            // With volid, both brushLen branches below 120 give the red dot, so only 120 and above
            // is green. Without volid the dot is always green.
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(  if (!data.volid) {
                R.drawable.circle_5fc48d_shape
            } else {
                when {
                    brushLen < 90 -> R.drawable.circle_ff3b3b_shape
                    brushLen < 120 -> R.drawable.circle_ff3b3b_shape
                    else -> R.drawable.circle_5fc48d_shape
                }
            }
            )
            // With volid, the text splits at two points: below 90 uses warning_1, 90 to 119 uses
            // warning_2, and 120 or more uses verygood. For example, 100 gives warning_2.
            val str = if (!data.volid) {
                context.getString(R.string.verygood)
            } else {
                when {
                    brushLen < 90 -> context.getString(R.string.brush_len_warning_1)
                    brushLen < 120 -> context.getString(R.string.brush_len_warning_2)
                    else -> context.getString(R.string.verygood)
                }
            }
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(str)

            return itemView
        }

        /**
         * isFirst chooses where the gap comes from. The first card measures lastTime minus the
         * record's time. Any other card uses the brushTimeInterval stored in the record. Both
         * values are in milliseconds.
         */
        fun inflateBrushInterval(context: Context, itemView: View, data: UserBrushInfo, isFirst: Boolean, lastTime: Long): View {
            initCommView(itemView)
            brushData = data
            val format = SimpleDateFormat("yyyy-MM-dd")
            if(format.format(Date(data.time)) == format.format(Date())) {
                //今天
            }
            val disTime: Long
            val ok: Boolean
            val desc: String
            if (isFirst) {
                // Hours come from truncating integer division, so 7,500,000 ms counts as 2 hours.
                disTime = lastTime - data.time
                // ok holds when there is no record or the gap is under 6 whole hours. This check
                // only feeds the first-card branch; the other branch sets its own ok.
                ok = data.time == 0L || disTime / 1000 / 60 / 60 < 6;
                // When volid is false or there is no record, the hour count is shown as "--" and
                // not judged.
                desc = if (!data.volid || data.time == 0L) {
                    context.getString(R.string.dis_last_time, "--")
                } else {
                    if (ok) {
                        context.getString(R.string.dis_last_time, (disTime / 1000 / 60 / 60).toString())
                    } else {
                        // Gaps of 6 hours or more report against a 12 hour mark. At 8 hours the
                        // text shows 4 hours left to brush. At 15 hours it shows 3 hours past the
                        // mark.
                        if (disTime / 1000 / 60 / 60 < 12) {
                            context.getString(R.string.dis_last_time_tobrush, (12 - disTime / 1000 / 60 / 60).toString())
                        } else {
                            context.getString(R.string.dis_last_time_tobrush_over, (disTime / 1000 / 60 / 60 - 12).toString())
                        }
                    }
                }
            } else {
                // For cards other than the first, ok needs an existing record and a stored
                // interval under 12 whole hours. This description does not look at volid.
                val disl = data.brushTimeInterval / 1000 / 60 / 60
                ok = data.time>0 && disl< 12
                desc = if (ok) {
                    context.getString(R.string.verygood)
                } else {
                    context.getString(R.string.dis_last_time_tobrush_over_w)
                }
                disTime = data.brushTimeInterval
            }
            // A negative gap, such as lastTime before data.time, is clamped to 0 so the labels
            // never show negative numbers.
            val realTime = if (disTime < 0) 0L else disTime
            // The hour and leftover-minute split works like this: 9,000,000 ms is 9000 s, giving
            // allsr 2 and allsf 150 - 120 = 30.
            val allsr = (realTime / 1000 / 3600)
            val allsf = (realTime / 1000 / 60 - allsr * 60)
            // Without volid the dot is green. Otherwise it follows ok from whichever branch ran,
            // so a missing record on a card that is not first shows red.
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(
                if (!data.volid) {
                    R.drawable.circle_5fc48d_shape
                } else {
                    if (ok) R.drawable.circle_5fc48d_shape else R.drawable.circle_ff3b3b_shape
                }
            )
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(context.getString(R.string.home_item_brush_dislast))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText(if(data.time==0L) "-" else allsr.toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText(context.getString(R.string.const_time_hour))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).setText(if(data.time==0L) "-" else allsf.toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label4).setText(context.getString(R.string.const_time_mini))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(desc)

            return itemView
        }

        /**
         * There are two units. When isWiFi is true, strengthAvg is shown in grams with age-based
         * bands and a line chart. Otherwise brushIntensityAvg is shown in newtons against a fixed
         * range.
         */
        fun inflateBrushStrength(context: Context, itemView: View, data: UserBrushInfo, lastTime: Long): View {

            initCommView(itemView)
            brushData = data
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).text = context.getString(R.string.brush_eff_title)
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility = View.VISIBLE
            if (DeviceUtils.isWiFi(data.sn)) {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).text = "g"
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = if (data.time != 0L) data.strengthAvg.toString() else "--"
                // res only changes when a value falls outside its band. In-band values keep
                // verygood, and so do records without volid.
                var res = R.string.verygood
                val cur = data.strengthAvg
                // When no bound device info is found for data.sn, the description and dot are
                // hidden. The 0 year fallback never reaches the age calculation, because that only
                // runs when deviceInfo is non-null.
                val deviceInfo = BindDeviceList.getBindDeviceInfo(data.sn)
                val brithYear = if (deviceInfo != null) deviceInfo.getYearInt() else 0
                if (null == deviceInfo) {
                    itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).visibility = View.GONE
                    itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility = View.GONE
                } else {
                    // k is the current calendar year minus getYearInt(). For example, a difference
                    // of 8 falls in the k <= 9 band.
                    val k = Calendar.getInstance()[Calendar.YEAR] - brithYear
                    if (data.volid) {
                        // The accepted strength range (in g) depends on the age derived from the device's year
                        if (k <= 5) {
                            if (cur < 60) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 160) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        } else if (k <= 7) {
                            if (cur < 60) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 190) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        } else if (k <= 9) {
                            if (cur < 75) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 200) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        } else if (k <= 12) {
                            if (cur < 90) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 230) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        } else if (k <= 16) {
                            if (cur < 100) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 270) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        } else {
                            if (cur < 190) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_1
                            } else if (cur > 310) {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_ff3b3b_shape)
                                res = R.string.brush_lidu_waring_2
                            } else {
                                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                            }
                        }
                    } else {
                        // Without volid the dot is green and the text stays at verygood, whatever
                        // the strength.
                        itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(R.drawable.circle_5fc48d_shape)
                    }
                    itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(res)
                }
                // The chart only appears when recentIntensity has data. Its fixed 60 to 310 axis
                // spans the lowest lower limit and the highest upper limit of the age bands above.
                if (!data.recentIntensity.isEmpty()) {
                    itemView.findViewById<BrokenLineView>(R.id.effbrushview).visibility = View.VISIBLE
                    itemView.findViewById<BrokenLineView>(R.id.effbrushview).setListData(data.recentIntensity)
                    itemView.findViewById<BrokenLineView>(R.id.effbrushview).setMaxValue(310.0)
                    itemView.findViewById<BrokenLineView>(R.id.effbrushview).setMinValue(60.0)
                    itemView.findViewById<BrokenLineView>(R.id.effbrushview).setBgColor(context.resources.getColor(R.color.white_ee))
                }
            } else {
                // In this branch the chart stays hidden from initCommView, and there is no age
                // lookup.
                val avg = data.brushIntensityAvg
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText(R.string.newton)
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText(if(data.time==0L) "--" else avg.toString())
                // The range is inclusive, so 3.1 is ok and 3.2 gets warning_2. Both the dot and
                // the text ignore ok when volid is false.
                val ok: Boolean = avg >= 1.9 && avg <= 3.1
                itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(
                    if (!data.volid) {
                        R.drawable.circle_5fc48d_shape
                    } else {
                        if (ok) R.drawable.circle_5fc48d_shape else R.drawable.circle_ff3b3b_shape
                    }
                )
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(
                    if (data.volid) {
                        when {
                            avg < 1.9 -> R.string.brush_lidu_waring_1
                            avg > 3.1 -> R.string.brush_lidu_waring_2
                            else -> R.string.verygood
                        }
                    } else {
                        R.string.verygood
                    }
                )
            }

            return itemView
        }

        /**
         * brushLife is shown as a percentage. The dot is green when volid is false, when there is
         * no record, or when life is 20 or more, and red below 20.
         */
        fun inflateBrushHeadLeftTime(context: Context, itemView: View, data: UserBrushInfo, lastTime: Long): View {
            initCommView(itemView)
            brushData = data
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(context.getString(R.string.brush_re_lef))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = if(data.time==0L) "--" else data.brushLife.toString()
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).text = "%"
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility = View.VISIBLE
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(
                if (!data.volid || data.time == 0L || data.brushLife >= 20) {
                    R.drawable.circle_5fc48d_shape
                } else {
                    R.drawable.circle_ff3b3b_shape
                }
            )
            // The time > 0 guards mean a missing record shows normal. With a record, life at or
            // below 10 gives warning_1, and life above 10 but under 20 gives warning_2. For
            // example, 15 gives warning_2 with a red dot.
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(
                if (data.volid) {
                    if (data.time > 0 && data.brushLife <= 10) {
                        R.string.home_item_remaining_brush_head_life_warning_1
                    } else if (data.time > 0 && data.brushLife < 20) {
                        R.string.home_item_remaining_brush_head_life_warning_2
                    } else {
                        R.string.normal
                    }
                } else {
                    R.string.normal
                }
            )

            return itemView
        }

        /**
         * iv_next is hidden for shared views. The dot is green when volid is false, or when a
         * record exists with calculus at or below 1.
         */
        fun inflateToothSolidDegree(context: Context, itemView: View, isShared: Boolean, data: UserBrushInfo): View {
            initCommView(itemView)
            brushData = data
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility = View.VISIBLE
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.iv_next).visibility = if (isShared) View.GONE else View.VISIBLE
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).setText(context.getString(R.string.brush_yjs_title))
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText(if(data.time==0L) "-" else data.brushDentalCalculus.toString())
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText(context.getString(R.string.home_item_estimate_degree_of_calculi_unit))
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).setBackgroundResource(
                if (!data.volid || (data.time > 0 && data.brushDentalCalculus <= 1f)) {
                    R.drawable.circle_5fc48d_shape
                } else {
                    R.drawable.circle_ff3b3b_shape
                }
            )
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).setText(
                if (data.volid && (data.time <= 0 || !(data.brushDentalCalculus <= 1f))) {
                    if (data.time > 0 && data.brushDentalCalculus <= 2f) {
                        R.string.home_item_estimate_degree_of_calculi_waring_2
                    } else {
                        R.string.home_item_estimate_degree_of_calculi_waring
                    }
                } else {
                    R.string.normal
                }
            )

            return itemView;
        }

        /**
         * This method uses its own views and skips initCommView. When periodHealthData is null,
         * nothing is written and tv_period_health_value keeps its earlier text.
         */
        fun inflateWomanPhysiologyCycle(context: Context, itemView: View, isShared: Boolean, data: UserBrushInfo): View {
            brushData = data
            itemView.findViewById<AppCompatImageView>(R.id.iv_period_next).visibility = if (isShared) View.GONE else View.VISIBLE
            data.periodHealthData?.let {
                var tvDesc = it.value?:"0"
                var value = it.value?:"0"
                // The type is lowercased with Locale.ROOT, so "A" and "a" pick the same text. A
                // null or unknown type falls to des4. A null value is shown as "0".
                var resString = when(it.type?.lowercase(Locale.ROOT)){
                    "a"->String.format(context.getString(R.string.home_period_des1),
                        tvDesc)
                    "b"->String.format(context.getString(R.string.home_period_des2),
                        tvDesc)
                    "c"->String.format(context.getString(R.string.home_period_des3),
                        tvDesc)
                    else->String.format(context.getString(R.string.home_period_des4),
                        tvDesc)
                }
                // The same value string that was formatted into the text is also passed to
                // setAbsSize with 120 before the span is shown.
                SpanUtil.create().addSection(resString)
                    .setAbsSize(value, 120).showIn(itemView.findViewById<TextView>(R.id.tv_period_health_value))
            }
            return itemView
        }

        /**
         * txt_desc and img_status are made visible again because inflateBrushStrength hides them
         * when device info is missing. Without this reset, a reused view would keep them hidden.
         */
        private fun initCommView(itemView: View) {
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).text = ""
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label4).text = ""
            itemView.findViewById<ConstraintLayout>(R.id.lay_pics).visibility = View.GONE
            itemView.findViewById<BrokenLineView>(R.id.effbrushview).visibility = View.GONE
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_desc).visibility = View.VISIBLE
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.img_status).visibility = View.VISIBLE
        }

        /**
         * This method does nothing for a record with no time. The dialog is dismissed in the
         * callback on both success and failure. Device lookup and the request use the shared sn
         * field, not data.sn.
         */
        private fun <T> performBrushInfo(context: Context, data: UserBrushInfo, cls: Class<T>) {
            val time = data.time
            if (time == 0L) {
                return
            }
            val progressDialog = CProgressDialog(context)
            progressDialog.setMessage(R.string.getting)
            progressDialog.showDelay(500)
            val deviceInfo = DeviceBindManager.getDeviceInfo(sn)
            // A missing device info counts as not shared.
            val shared = deviceInfo?.isShared ?: false;
            MainTabPresenter.getSycInfosDetailDay(sn, shared, time, object : NetCallBack<SycInfoBasicResult>() {
                override fun run() {
                    progressDialog.dismiss()
                    // On success, the first entry of datas is sent as Serializable under "data",
                    // along with the sn and time. The failure branch requires errMsg to be set,
                    // because of the !! operator.
                    if (isSuccess()) {
                        val intent = Intent(context, cls)
                        intent.putExtra("data", (response as SycInfoBasicResult).datas[0] as Serializable)
                        intent.putExtra("flag_sn", sn)
                        intent.putExtra("flag_time", time)
                        context.startActivity(intent)
                    } else {
                        ToastUtils.show(context, errMsg!!)
                    }
                }
            })
        }

        /**
         * Unlike performBrushInfo, this method makes no request and simply builds a one-item list
         * from the record. type and the flags are passed through unchanged for the target
         * activity.
         */
        fun <T> performOtherInfo(context: Context, data: UserBrushInfo, lastTime: Long, firstData: Boolean, showHomeCardData: Boolean, cls: Class<T>, type: Int) {
            if (data.time == 0L) {
                return
            }
            val list = ArrayList<SycInfoBasic>()
            val item = SycInfoBasic()
            item.startTime = data.time
            item.brushingTime = data.brushLen
            item.remainingTime = data.brushLife
            item.brushingCoverage = data.brushCover
            // The intensity field follows the same isWiFi choice as inflateBrushStrength: grams
            // average for one kind of device and newton average for the other.
            item.brushingIntensityAverage = if (DeviceUtils.isWiFi(data.sn)) data.strengthAvg else data.brushIntensityAvg
            item.brushingCumulativeCalculu = data.brushDentalCalculus
            item.createTimeInterval = data.brushTimeInterval
            list.add(item)
            val intent = Intent(context, cls)
            // This call only compiles because SycInfoBasic is Parcelable, which
            // putParcelableArrayListExtra requires.
            intent.putParcelableArrayListExtra("data", list)
            intent.putExtra("flag_time", data.time)
            intent.putExtra("flag_first_time", firstData)
            intent.putExtra("flag_last_time", lastTime)
            intent.putExtra("flag_show_home_data", showHomeCardData) //用户判断是否显示该项的数据
            intent.putExtra("flag_sn", data.sn)
            intent.putExtra("flag_item_type", type)
            context.startActivity(intent)
        }

    }
}
