/*
 * Turns each notification packet from the toothbrush into presenter state changes and listener
 * callbacks. onNotify reads the message id from byte 5, checks that the packet is long enough for
 * that message, and writes the decoded fields into the presenter's cached info objects or into a
 * new brush record. Pending TimeoutRunnable listeners for that message then get a result and run,
 * and once-only ones are removed afterwards; several replies post an EventBus event instead.
 * Brush-history sync is a loop: a list of dates arrives, the first date is requested with
 * getBrushDataInfo, and each record reply requests the next date until the queue is empty.
 * onResponse stores the result code and starts a read when it is zero.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.pojo.SensitiveInfo
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.HexUtil
import com.mellavel.toothbrush_O1.utils.Log
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import okhttp3.internal.and
import java.util.Calendar
import java.util.UUID

/**
 * Bound to one device: presenter owns every state object and listener list updated here, and
 * address is only used to start a read from onResponse.
 */
class BleNotifyHandler(private val presenter:BleServicePresenter,private val address:String):
    BleNotifyResponse {
        override fun onNotify(service: UUID, character: UUID, data: ByteArray?) {
            // Runs for every notification, even one dropped below as too short; mAddr must be
            // non-null here or the !! throws.
            BleDataUtils.saveMac(presenter.mAddr!!);
            BleDataUtils.saveDevName(presenter.mDeviceName);
            // Six bytes is the minimum for reading the message id at index 5, so null or shorter
            // packets are ignored after the save above.
            if(data==null || data.size<6) return

            // The mask turns the signed byte into 0..255, so an id byte 0x90 gives 144 rather than
            // -112.
            val msgId = data[5] and 0xFF;
            Log.i("ble_t", "onNotify ${HexUtil.formatHexString(data,true)}, msgId: $msgId");
            // Branches are tested in order and the first matching id wins; an id with no branch is
            // only logged.
            when{
                //Character light set operation
                msgId==BleCommond.MSG.NOTIFY_SET_CHARLIGHT.v->{
                    if(data.size<8) return
                    // Removal is deferred to a second loop so the listener list is not changed
                    // while it is being iterated.
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    for (run in presenter.mSetCharLightInfoListeners) {
                        // Byte 7 equal to 1 means success; any other value, for example 2, sets
                        // result to false before the listener runs.
                        run.result=data[7].toInt()==1;
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mSetCharLightInfoListeners.remove(run);
                    }

                }
                // Set basic information response
                msgId==BleCommond.MSG.SET_BASEINFO.v->{
                    // Same success byte and deferred once-only removal as the character light
                    // reply, applied to the base-info setters.
                    if(data.size<8) return
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    for (run in presenter.mSetBaseInfoListeners) {
                        run.result=data[7].toInt()==1;
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mSetBaseInfoListeners.remove(run);
                    }
                }


                //Obtain basic information notifications
                msgId==BleCommond.MSG.NOTIFY_BASE_INFO.v->{
                    // Bytes 7..12 are read, so 13 bytes are required.
                    if(data.size<13) return
                    //basic information
                    presenter.mBrushBaseInfo.vMode=data[7].toInt()
                    // Only byte 8 becomes a boolean, true only when it is exactly 1; the other
                    // fields keep their raw signed byte value.
                    if(data[8].toInt()==1){
                        presenter.mBrushBaseInfo.bootMusicEnable=true
                    }else{
                        presenter.mBrushBaseInfo.bootMusicEnable=false
                    }
                    presenter.mBrushBaseInfo.bootMusicType=data[9].toInt()
                    presenter.mBrushBaseInfo.defBrushlength=data[10].toInt()
                    presenter.mBrushBaseInfo.habituallyHands=data[11].toInt()
                    presenter.mBrushBaseInfo.themeType=data[12].toInt()
                    // Marks the cached base info as filled; ConnectStatusListener clears this flag
                    // again on disconnect.
                    presenter.mBrushBaseInfo.volid=true;

                    Log.i("ble_t","设置基本信息进来 mBaseInfoListeners。size ${presenter.mBaseInfoListeners.size}")
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    // These listeners get no result value; they read the just-updated
                    // mBrushBaseInfo from the presenter.
                    for (run in presenter.mBaseInfoListeners) {
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mBaseInfoListeners.remove(run);
                    }

                    // Posted after the listeners have run, so subscribers see the same updated
                    // values.
                    EventBus.post(EventBus.EventObject(BusEvent.REFRESH_BASE_INFO,null));
                }
                // Obtain charge light information notifications
                msgId==BleCommond.MSG.NOTIFY_CHARLIGHT.v->{
                    // Bytes 7..10 are opened, light, delay minutes and delay hours, so 11 bytes
                    // are required.
                    if(data.size<11) return
                    Log.i("ble_t", "onNotify 充电信息 "+HexUtil.formatHexString(data,true));
                    presenter.mCharLightInfo.opened=data[7].toInt()
                    presenter.mCharLightInfo.light=data[8].toInt()
                    presenter.mCharLightInfo.delayMins=data[9].toInt();
                    presenter.mCharLightInfo.delayHour=data[10].toInt();
                    presenter.mCharLightInfo.valid=true;
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    for (run in presenter.mCharLightInfoListeners) {
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mCharLightInfoListeners.remove(run);
                    }
                    // After the once-only listeners, each persistent listener is called with the
                    // presenter's own mCharLightInfo object.
                    for (l in presenter.mOnCharLightListeners) {
                        l.value(presenter.mCharLightInfo)
                    }

                }
                msgId==BleCommond.MSG.NOTIFY_TLYJZ.v->{
                    if(data.size<8) return
                    // Comparing with 1.toByte() is the same success test as data[7].toInt()==1 in
                    // the other branches.
                    val isSuc=data[7]==1.toByte();
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    for (run in presenter.mTlyInfoListeners) {
                        run.result=isSuc;
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mTlyInfoListeners.remove(run);
                    }
                }
                msgId==BleCommond.MSG.NOTIFY_MINGANINFO.v->{
                    // Five groups of four bytes at indexes 7..26, so 27 bytes are required.
                    if(data.size<27) return
                    val info= SensitiveInfo();
                    info.setZhuyaData(data[7],data[8],data[9],data[10]);
                    info.setYytsData(data[11],data[12],data[13],data[14]);
                    info.setMigqyData(data[15],data[16],data[17],data[18]);
                    info.setGgzlData(data[19],data[20],data[21],data[22]);
                    info.setYtfgData(data[23],data[24],data[25],data[26]);
                    // The presenter keeps its own mMinganInfo instance and takes the values
                    // through copyValues, while listeners get the new info object as their result.
                    presenter.mMinganInfo.copyValues(info.values);
                    if(presenter.mMinganInfoListeners.isNotEmpty()){
                        val resultSet= mutableListOf<TimeoutRunnable>();
                        for (run in presenter.mMinganInfoListeners) {
                            run.result=info;
                            run.run()
                            if(run.isOnceFun){
                                resultSet.add(run);
                            }
                        }
                        for (run in resultSet) {
                            presenter.mMinganInfoListeners.remove(run);
                        }
                    }
                }
                msgId==BleCommond.MSG.NOTIFY_SET_MINGANINFO.v ->{
                    if(data.size<8) return
                    val isSuc=data[7]==1.toByte();
                    val resultSet= mutableListOf<TimeoutRunnable>();
                    for (run in presenter.mSetMinganInfoListeners) {
                        run.result=isSuc;
                        run.run()
                        if(run.isOnceFun){
                            resultSet.add(run);
                        }
                    }
                    for (run in resultSet) {
                        presenter.mSetMinganInfoListeners.remove(run);
                    }
                }
                msgId==BleCommond.MSG.NOTIFY_GET_USER_BURSH_INFO.v->{
                    // The record runs to byte 35, so 36 bytes are required.
                    if(data.size<36) return
                    //compute data


                    val calendar=Calendar.getInstance();
                    // Year byte y becomes 2000+y, and month byte 3 becomes Calendar month 2
                    // because Calendar months start at 0.
                    calendar[Calendar.YEAR]=data[9]+2000;
                    calendar[Calendar.MONTH]=data[8]-1;
                    calendar[Calendar.DAY_OF_MONTH]=data[7].toInt();
                    calendar[Calendar.HOUR_OF_DAY]=data[10].toInt();
                    calendar[Calendar.MINUTE]=data[11].toInt();
                    calendar[Calendar.SECOND]=data[12].toInt();
                    // Calendar.getInstance carries the current milliseconds, so zeroing them makes
                    // the same device timestamp always give the same timeInMillis.
                    calendar[Calendar.MILLISECOND]=0;
                    val info=UserBrushInfo();
                    info.time=calendar.timeInMillis;
                    info.type=data[13].toInt();
                    // Bytes 14..19 form the six-byte head serial, decoded as UTF-8 by Kotlin's
                    // String(ByteArray).
                    info.brushHeadSn=String(byteArrayOf(
                        data[14],data[15],data[16],data[17],data[18],data[19]));
                    // The four bytes are passed in reverse order, 23 down to 20, as are the later
                    // two-byte and float fields.
                    info.brushLife=HexUtil.getFloat(byteArrayOf(data[23],data[22],data[21],data[20]),0);
                    Log.d("ssssx","time:${info.time}, sn:${info.brushHeadSn}, brushLife:${info.brushLife}")

                    info.brushLen=HexUtil.twoByteToUnsignedInt(data[25],data[24]);
                    info.brushCover=HexUtil.byteToInt(data[26]).toDouble()
                    info.brushIntensityAvg=HexUtil.getFloat(byteArrayOf(data[30],data[29],data[28],data[27]),0);
                    info.brushSwing=HexUtil.getFloat(byteArrayOf(data[34],data[33],data[32],data[31]),0);
                    // Byte 35 is scaled from 0..255 to 0..3; for example 85 gives 85/255*3 = 1.0.
                    info.brushDentalCalculus=(HexUtil.byteToInt(data[35]).toFloat()/255.0*3).toFloat()
                    // Each record is tagged with the three date bytes of the current request and
                    // the device sn.
                    info.time0=presenter.curSycDateData[0]
                    info.time1=presenter.curSycDateData[1]
                    info.time2=presenter.curSycDateData[2]
                    info.sn=presenter.sn
                    presenter.sycUserData.add(info)
                    // index is the size after adding, so index-2 is the record before this one;
                    // for example previous time 5000 and this time 2000 give the previous record
                    // an interval of 3000. Only the first record of a sync is measured from
                    // lastSycTime, and only if lastSycTime is above zero.
                    val index=presenter.sycUserData.size
                    if(index>1){
                        val lastInfo=presenter.sycUserData[index-2]
                        lastInfo.brushTimeInterval=lastInfo.time-info.time
                    }else if(presenter.lastSycTime>0){
                        info.brushTimeInterval=info.time-presenter.lastSycTime;
                    }

                    // sycData holds dates as flat triples, so more than two bytes means a full
                    // date remains; once it is empty the records are uploaded, but only for a
                    // non-WiFi sn while still connected.
                    if(presenter.sycData.size>2){
                        //Fetch the next queued date;
                        presenter.getBrushDataInfo(presenter.sycData[0], presenter.sycData[1], presenter.sycData[2],null)
                        // The three bytes are removed only after the call has read indexes 0..2,
                        // so the next reply finds the following date at the front.
                        presenter.sycData.removeAt(0)
                        presenter.sycData.removeAt(0)
                        presenter.sycData.removeAt(0)
                    }else if(!DeviceUtils.isWiFi(presenter.sn) && presenter.mIsConnected){
                        BleServicePresenter.Updater(presenter.sn,presenter.sycUserData).updateDatas()
                    }
                    Log.i("ble_t",""+info);

                }
                msgId==BleCommond.MSG.NOTIFY_TO_SYC_USER_BURSH_INFO.v->{
                    // Date-list replies are ignored unless a sync is in progress.
                    if(!presenter.isSycing)
                        return;

                    // Every byte from index 7 up to but not including the last two is queued; a
                    // 15-byte packet adds indexes 7..12, which is two dates.
                    for(i in 7 until data.size-2){
                        presenter.sycData.add(data[i]);
                    }

                    // If fewer than three bytes are queued, the sync ends at once, is marked
                    // successful and mSycListener runs.
                    if(presenter.sycData.size>2){
                        //Fetch the next queued date;
                        presenter.getBrushDataInfo(presenter.sycData[0], presenter.sycData[1], presenter.sycData[2],null)
                        presenter.sycData.removeAt(0)
                        presenter.sycData.removeAt(0)
                        presenter.sycData.removeAt(0)
                    }else{
                        presenter.isSycing=false;
                        presenter.isSycSuc=true;
                        if(presenter.mSycListener!=null){
                            presenter.mSycListener?.run();
                        }
                    }
                }
                msgId==BleCommond.MSG.NOTIFY_SET_RECOVER.v->{
                    if(data.size<8) return
                    // Every listener runs whatever its isOnceFun, and the list is then emptied, so
                    // each listener hears at most one reply.
                    for (r in presenter.mRestoreFactory) {
                        r.result=data[7].toInt()==1;
                        r.run();
                    }
                    presenter.mRestoreFactory.clear();
                }
                msgId==BleCommond.MSG.NOTIFY_SYC_YJS.v->{
                    if(data.size<8) return
                    for (r in presenter.mSysYjsListeners) {
                        r.result=data[7].toInt()==1;
                        r.run();
                    }
                    presenter.mSysYjsListeners.clear();

                }
                msgId==BleCommond.MSG.FIRMWARE_UPDATE_INFO_RESP.v->{
                    // These replies carry the status in the third byte from the end; in a 10-byte
                    // packet that is index 7, and the six-byte minimum keeps the index at 3 or
                    // more.
                    val isSuc=data[data.size-3].toInt()==1
                    // Every pending mTlyInfoListeners entry is cancelled and cleared, not only the
                    // one for this request, then the result goes out on the EventBus.
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.FIRMWARE_READY,isSuc));
                }

                msgId==BleCommond.MSG.FIRMWARE_UPDATE_DATA_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.FIRMWARE_RECEIVE,isSuc));
                }
                msgId==BleCommond.MSG.FIRMWARE_UPDATE_CRC_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.FIRMWARE_CRC_CHECK,isSuc));
                }
                msgId==BleCommond.MSG.WIFI_NAME_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.WIFI_NAME,isSuc));
                }
                msgId==BleCommond.MSG.DOMAIN_NAME_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    val cancels= mutableListOf<TimeoutRunnable>();
                    for (listener in presenter.mTlyInfoListeners) {
                        // Unlike the other firmware and WiFi replies, only listeners whose
                        // mActionId is DOMAIN_NAME are cancelled and removed, and the others stay
                        // pending.
                        if(listener.mActionId==BleCommond.MSG.DOMAIN_NAME.v){
                            cancels.add(listener);
                        }
                    }
                    for (cancel in cancels) {
                        cancel.cancel();
                        presenter.mTlyInfoListeners.remove(cancel);
                    }
                    EventBus.post(EventBus.EventObject(BusEvent.DOMAIN_NAME,isSuc));
                }
                msgId==BleCommond.MSG.WIFI_PWD_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.WIFI_PWD,isSuc));
                }
                msgId==BleCommond.MSG.WIFI_WPA_RESP.v->{
                    val isSuc=data[data.size-3].toInt()==1
                    for (listener in presenter.mTlyInfoListeners) {
                        listener.cancel();
                    }
                    presenter.mTlyInfoListeners.clear();
                    EventBus.post(EventBus.EventObject(BusEvent.WIFI_WPA,isSuc));
                }
            }
        }

        override fun onResponse(code: Int) {
            Log.i("ble_t", "onResponse == $code, mCode: ${presenter.mCode}");
            // mCode is updated before the check, so it holds the latest code even on failure; only
            // code 0 starts presenter.read for this handler's address.
            presenter.mCode=code;
            if(code==0)
                presenter.read(address)
        }
    }
