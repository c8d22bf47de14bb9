/*
 * Holds one brushing record: fromJson fills it from a server JSON object, the parcel methods move
 * it between Android components, and equals matches records by start time. fromJson maps server
 * keys onto fields, splits the comma list of recent intensities, and takes strengthAvg either from
 * b1 or from brushIntensityAvg. The parcel layout is a fixed sequence, so writeToParcel and the
 * parcel constructor must change together.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.JsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.json.JSONObject

class UserBrushInfo() : ResponseData, Parcelable {

    var volid: Boolean = true

    var brushHeadSn: String = ""
    var brushLen: Long = 1L
    var sn: String = ""
    var recentIntensity = arrayListOf<Double>()
    var time0: Byte? = null
    var time1: Byte? = null
    var time2: Byte? = null

    var time: Long = 0  // 开始时间
    var type = 0
    var brushLife = 0.0  // 刷牙头值
    var brushCover = 0.0 // 0-100%
    var brushIntensityAvg = 0.0 // 力度值
    var brushSwing = 0.0 // 刷牙摇头频率
    var brushDentalCalculus = 0.0f   //除掉牙石的数量
    var brushTimeInterval: Long = 0

    var strengthAvg: Double = 0.0
    var b2: DoubleArray? = null
    var periodHealthData: PeriodHealthData? = null

    /**
     * Mirrors writeToParcel's order: nullable bytes via readValue, then primitives and strings,
     * b2, periodHealthData, volid as an int, and recentIntensity last; a null string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this() {
        time0 = parcel.readValue(Byte::class.java.classLoader) as? Byte
        time1 = parcel.readValue(Byte::class.java.classLoader) as? Byte
        time2 = parcel.readValue(Byte::class.java.classLoader) as? Byte
        time = parcel.readLong()
        type = parcel.readInt()
        brushHeadSn = parcel.readString() ?: ""
        brushLife = parcel.readDouble()
        brushLen = parcel.readLong()
        brushCover = parcel.readDouble()
        brushIntensityAvg = parcel.readDouble()
        brushSwing = parcel.readDouble()
        brushDentalCalculus = parcel.readFloat()
        brushTimeInterval = parcel.readLong()
        sn = parcel.readString() ?: ""
        strengthAvg = parcel.readDouble()
        b2 = parcel.createDoubleArray()
        periodHealthData = parcel.readParcelable(PeriodHealthData::class.java.classLoader)
        volid = parcel.readInt() != 0
        // recentIntensity is parceled as a double array, so it is rebuilt by appending to the
        // initially empty list.
        parcel.createDoubleArray()?.let { recentIntensity.addAll(it.toList()) }
    }

    /**
     * Prefixes the start time as a local date; sn, strengthAvg, b2 and recentIntensity are not
     * included.
     */
    override fun toString(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val nonte = "time:"+time+" , interval : "+brushTimeInterval+" type:"+type+
                ",brushHeadSn:"+brushHeadSn+
                ",brushLife:"+brushLife+
                ",brushLen:"+brushLen+
                ",brushCover:"+brushCover+
                ",brushIntensityAvg:"+brushIntensityAvg+
                ",brushSwing:"+brushSwing+
                ",brushDentalCalculus:"+brushDentalCalculus
        return format.format(Date(time))+nonte
    }

    // 解析来数据
    override fun fromJson(jsonObjOrArray: Any) {
        jsonObjOrArray as JSONObject

        val jsonObject = JsonUtils(jsonObjOrArray)
        time = jsonObject.getJsonObjectLong("startTime")
        brushLen = jsonObject.getJsonObjectLong("brushingTime")
        brushHeadSn = jsonObject.getJsonObjectString("toothbrushHeadSn")
        // The head type arrives as a string; a non-numeric value becomes 0.
        type = jsonObject.getJsonObjectString("toothbrushHeadType").toIntOrNull() ?: 0
        brushLife = jsonObject.getJsonObjectDouble("remainingTime")
        brushCover = jsonObject.getJsonObjectDouble("brushingCoverage")
        brushIntensityAvg = jsonObject.getJsonObjectDouble("brushingIntensityAverage")
        brushSwing = jsonObject.getJsonObjectDouble("brushingSwingAverage")
        brushDentalCalculus = jsonObject.getJsonObjectDouble("brushingCumulativeCalculu").toFloat()
        brushTimeInterval = jsonObject.getJsonObjectLong("createTimeInterval")
        sn = jsonObject.getJsonObjectString("sn")
        // Splits on commas and drops pieces that are not numbers, so "3.1,x,2.5" yields [3.1,
        // 2.5].
        val recentIntensity = jsonObject.getJsonObjectString("recentIntensity").split(",")
            .mapNotNull { it.toDoubleOrNull() }

        // Appends to whatever the list already holds instead of replacing it.
        this.recentIntensity.addAll(recentIntensity)

        val b1 = jsonObjOrArray.optString("b1") ?: ""
        var bs1 = Gson().fromJson<DoubleArray>(b1, object : TypeToken<DoubleArray>() {}.type)
        // 非WiFi设备且没有力度均值时，用b1中的正值求平均，保留一位小数
        strengthAvg = if (!DeviceUtils.isWiFi(sn) && brushIntensityAvg == 0.0 && (bs1?.average() ?: 0.0) > 0) {
            String.format(Locale.US, "%.1f", bs1!!.filter { it > 0 }.average()).toDouble()
        } else {
            brushIntensityAvg
        }

        // b2 is replaced only when its parse yields a non-null array; otherwise the current value
        // is kept.
        bs1 = Gson().fromJson<DoubleArray>(
            jsonObjOrArray.optString("b2") ?: "", object : TypeToken<DoubleArray>() {}.type
        )
        if (bs1 != null) {
            b2 = bs1
        }
    }

    // 以时间来区分刷牙的记录
    override fun equals(other: Any?): Boolean {
        // Records whose start times differ by less than 1000 ms are equal: 5000 and 5999 match,
        // 5000 and 6000 do not.
        return other != null && other is UserBrushInfo && (abs(other.time - time) < 1000)
    }

    /**
     * Same order the parcel constructor reads; volid goes as 1 or 0 and recentIntensity as a
     * primitive double array.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(time0)
        parcel.writeValue(time1)
        parcel.writeValue(time2)
        parcel.writeLong(time)
        parcel.writeInt(type)
        parcel.writeString(brushHeadSn)
        parcel.writeDouble(brushLife)
        parcel.writeLong(brushLen)
        parcel.writeDouble(brushCover)
        parcel.writeDouble(brushIntensityAvg)
        parcel.writeDouble(brushSwing)
        parcel.writeFloat(brushDentalCalculus)
        parcel.writeLong(brushTimeInterval)
        parcel.writeString(sn)
        parcel.writeDouble(strengthAvg)
        parcel.writeDoubleArray(b2)
        parcel.writeParcelable(periodHealthData, flags)
        parcel.writeInt(if (volid) 1 else 0)
        parcel.writeDoubleArray(recentIntensity.toDoubleArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserBrushInfo> {
        override fun createFromParcel(parcel: Parcel): UserBrushInfo {
            return UserBrushInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserBrushInfo?> {
            return arrayOfNulls(size)
        }
    }

}
