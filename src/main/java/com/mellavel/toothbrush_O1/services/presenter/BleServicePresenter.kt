/*
 * Keeps the app's side of a Bluetooth LE link to one device. It connects with retries and a
 * 60-second timeout, reads the standard info characteristics, and sends command frames built by
 * BleDataModel.pack, each with a rolling sequence byte. Requests that expect a reply go through
 * writeSafy: when the link is down, a WriteSafyResult waits in mConnectResults while a connect
 * starts; when it is up, the caller's TimeoutRunnable waits in a per-command set until its timeout
 * removes it. The caches (ToothbrushData, BrushBaseInfo, SensitiveInfo, CharLightInfo) are filled
 * by read() after connecting. Setters update a cache only when their runnable finishes without
 * timeout or cancel. Updater filters synced records by sn and uploads them in batches of up to 20.
 */
package com.mellavel.toothbrush_O1.services.presenter

import android.os.Handler
import android.os.Looper
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.pojo.SensitiveInfo
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.services.BrushInfoService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.HexUtil
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.MathUtils
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArraySet

open class BleServicePresenter {
    companion object {
        private const val TAG = "ble_t"
    }
    /**
     * Counter behind increaseSeq; each write that is not given an explicit seq uses one value.
     */
    private var seq = 0;
    /**
     * Filled by readBatteryLoop and readVersion and pushed to every OnBrushDataListener; reset
     * clears volid.
     */
    private val mToothbrushData = ToothbrushData()  // 存储电池电量+电刷软件版本号
    /**
     * Cache of the six base settings. getBaseInfo answers at once while volid is true, and
     * writeBaseInfo needs it because it always resends all six fields.
     */
    internal val mBrushBaseInfo = BrushBaseInfo()
    internal val mMinganInfo = SensitiveInfo()
    /**
     * With tryCount starting at 1, connectRetry retries while tryCount++ < 3, so a connect makes
     * at most three attempts and tryCount ends at 4 after the third failure.
     */
    private val MAXTRYCOUNT = 3
    /**
     * Set to true by connect(address); when false, connectRetry reports the first outcome and does
     * not retry.
     */
    var reTryMode = false
    var tryCount = 1
    var isSycSuc = false
    var isSyced = false
    private val mBleDataModel = BleDataModel()
    /**
     * Told about each battery and version reading; a plain HashSet, so add and remove are expected
     * on the thread that reads it.
     */
    private var mOnBrushDataListeners = HashSet<OnBrushDataListener>()
    internal var mOnCharLightListeners = HashSet<OnCharLightListener>()
    /**
     * Waiting TimeoutRunnable sets, one per command kind. writeSafy adds the caller's runnable and
     * attaches a timeout listener that removes it again.
     */
    internal val mSetBaseInfoListeners = HashSet<TimeoutRunnable>()
    internal val mRestoreFactory = HashSet<TimeoutRunnable>()
    /**
     * Keyed by the address to switch to: connect(address) stores a runnable here that reconnects
     * to it once the current link is dropped; disconnect and disLastConnect clear the map.
     */
    internal var mDisconnectRun = HashMap<String, Runnable>()
    internal val mBaseInfoListeners = HashSet<TimeoutRunnable>()
    private val mSycBrushInfoListeners = HashSet<TimeoutRunnable>()
    private val mBrushInfoListeners = HashSet<TimeoutRunnable>()
    internal val mCharLightInfoListeners = HashSet<TimeoutRunnable>()
    internal val mSysYjsListeners = HashSet<TimeoutRunnable>()
    internal val mMinganInfoListeners = HashSet<TimeoutRunnable>()
    internal val mSetMinganInfoListeners = HashSet<TimeoutRunnable>()
    internal val mSetCharLightInfoListeners = HashSet<TimeoutRunnable>()
    /**
     * Shared by tlyJz, the firmware update commands, the Wi-Fi commands and sendDomainName, so all
     * of their waiters sit in this one set.
     */
    internal val mTlyInfoListeners = HashSet<TimeoutRunnable>()
    internal val mCharLightInfo = CharLightInfo()
    // Copy-on-write: a result may remove itself while the set is answered, and timeouts remove
    // theirs from the timer thread.
    private val mConnectResults = CopyOnWriteArraySet<OnConnectResult>()
    /**
     * Serial of the bound device; blank means it has not been read. connect clears it when
     * switching addresses, so listSn reads it again.
     */
    var sn = ""
    var isSycing = true
    /**
     * Main-looper handler that carries the connect timeout and the one-second battery poll.
     */
    private val mHander = Handler(Looper.getMainLooper())
    /**
     * Cleared by sycInfo and read() before a sync round; getSycUserData hands out this same list,
     * not a copy.
     */
    internal val sycUserData = ArrayList<UserBrushInfo>();
    internal val sycData = arrayListOf<Byte>();
    /**
     * The three time-length bytes of the last getBrushDataInfo request, in the order they were
     * sent.
     */
    internal val curSycDateData = arrayOfNulls<Byte>(3)

    /**
     * Returns the current count modulo 255 as a byte, then advances seq. Sequence numbers cycle
     * through 0..254: the 256th call (seq 255) yields 0 again.
     */
    private fun increaseSeq(): Byte {
        var value = seq++
        return ((value % 255).toByte())
    }

    /**
     * MAC of the current device. It is null when none has been loaded; reset and disconnect set it
     * to an empty string instead. An empty value passes getBaseInfo's null check, but connectRetry
     * ignores blank addresses.
     */
    internal var mAddr: String? = null
    internal var mDeviceName:String? = null
    internal var mIsConnected = false
    internal var mSycListener:Runnable? = null
    /**
     * True from the start of a connect attempt until its callback or the timeout. While it is set,
     * connectRetry refuses a new attempt and readBatteryLoop stops polling.
     */
    private var mIsConnecting = false
    /**
     * Set only by the timeout runnable so that a late connect callback is dropped; cleared at the
     * start of each attempt.
     */
    private var mConnectTimeout = false
    var mCode = -1
    /**
     * Fires 60 s after connectRetry starts if no callback has cancelled it. It marks the link
     * down, disconnects, answers every waiting OnConnectResult with false and then empties the
     * set.
     */
    private val mConnectTimeoutRun = Runnable{
        mIsConnecting = false
        mIsConnected = false
        mConnectTimeout = true
        Log.i(TAG, "match connect timeout ====")
        BLeManager.disConnect("connect runnable timeout")
        mConnectResults.forEach { it.result(mIsConnected) }
        mConnectResults.clear()
    }

    fun getDeviceName(): String? {
        return mDeviceName
    }

    fun setDeviceName(name: String) {
         mDeviceName = name
    }

    /**
     * Forgets the bound device: unbinds its sn, removes the persisted MAC, sn, name and
     * charge-light data, cancels a pending connect timeout and invalidates the caches. It does not
     * disconnect; the battery poll ends on its next tick because its mac no longer equals mAddr.
     */
    fun reset() {
        // Must run before sn is blanked below, since it uses the current serial.
        DeviceBindManager.clearSN(sn)
        sn = ""
        mAddr = ""
        mIsConnected = false
        mIsConnecting = false
        mConnectTimeout = false
        mHander.removeCallbacks(mConnectTimeoutRun)
        BleDataUtils.removeMac()
        BleDataUtils.saveSn("")
        BleDataUtils.saveDevName("")
        BleDataUtils.removeChargeLight()
        DataUtils.removeSn()
        mToothbrushData.volid = false
        mBrushBaseInfo.volid = false
        mCharLightInfo.opened = 0
        mCharLightInfo.delayMins = 0
        mCharLightInfo.delayHour = 0
        mCharLightInfo.light = 0
    }

    /**
     * A missing stored value becomes the empty string, which listSn treats as unknown.
     */
    fun initSn(){
        sn = BleDataUtils.getSn() ?: ""
    }

    /**
     * Either value may be null when nothing has been stored yet.
     */
    fun initAddr() {
        mAddr = BleDataUtils.getMac();
        mDeviceName = BleDataUtils.getDevName();
    }

    /**
     * Returns the cached object itself, so callers see later updates and any changes they make
     * reach the cache.
     */
    fun getMinganInfoCache(): SensitiveInfo {
        return  mMinganInfo
    }

    fun getBrushSettingInfo(): BrushBaseInfo {
        return mBrushBaseInfo
    }

    fun getCharLightInfo(): CharLightInfo {
        return mCharLightInfo
    }

    fun isConnected(): Boolean {
        return mIsConnected
    }

    /**
     * True only when both address and sn match the current device and the link is up; an empty sn
     * argument matches an sn that has not been read yet.
     */
    fun isConnected(addr: String, sn: String): Boolean {
        return addr == mAddr && sn == this.sn && this.mIsConnected
    }

    fun getMac(): String? {
        return mAddr
    }

    fun addOnBrushDataListener(lis: OnBrushDataListener) {
        mOnBrushDataListeners.add(lis)
    }

    fun removeOnBrushDataListener(lis: OnBrushDataListener) {
        mOnBrushDataListeners.remove(lis)
    }

    fun addOnCharLightListener(lis: OnCharLightListener) {
        mOnCharLightListeners.add(lis)
    }

    fun removeOnCharLightListener(lis: OnCharLightListener) {
        mOnCharLightListeners.remove(lis)
    }

    /**
     * Passes seq -1, which makes the six-argument form take the next value from increaseSeq.
     */
    internal fun write(sysId: Int,
                      compId: Int,
                      msgId: Int,
                      data: ByteArray?,
                      result: TimeoutRunnable?) {
        write(-1, sysId, compId, msgId, data, result)
    }

    /**
     * Packs the frame with BleDataModel and writes it to the ble_uuid_write characteristic of
     * ble_uuid_service. An explicit seq is cut to its low byte. When BLeManager reports code 0 the
     * write is marked successful on result, which then runs; with a null result the outcome is
     * only logged.
     */
    internal fun write(seq: Int,
                      sysId: Int,
                      compId: Int,
                      msgId: Int,
                      data: ByteArray?,
                      result: TimeoutRunnable?) {
        BLeManager.write(BLeManager.ble_uuid_service, BLeManager.ble_uuid_write,
            mBleDataModel.pack(if (seq == -1) increaseSeq() else seq.toByte(),
                sysId.toByte(), compId.toByte(),
                msgId.toByte(), data)) {
            code -> Log.i(TAG, "写 结果: $code");
            // setResult comes before run so the runnable can read the outcome while it runs.
            result?.setResult(0 == code)
            result?.run()
        }
    }

    /**
     * Same as the seven-argument form, with the sequence number taken from increaseSeq.
     */
    fun writeSafy(sysId: Int,
                  compId: Int,
                  msgId: Int,
                  payLoad: ByteArray,
                  result: TimeoutRunnable?,
                  data: HashSet<TimeoutRunnable>) {
        writeSafy(-1, sysId, compId, msgId, payLoad, result, data)
    }

    /**
     * Sends a request whose answer arrives later. If the client reports any status other than 2
     * for mAddr, it registers a WriteSafyResult on mConnectResults, lets the caller's timeout
     * unregister it, and starts a connect. Otherwise the caller's runnable is marked isOnceFun and
     * parked in data until its timeout removes it, and the frame is written with no write
     * callback, so a successful write alone never runs the caller.
     */
    fun writeSafy(seq: Int ,
                  sysId: Int,
                  compId: Int,
                  msgId: Int,
                  payLoad: ByteArray,
                  result: TimeoutRunnable?,
                  data: HashSet<TimeoutRunnable>) {
        if(BLeManager.mClient!!.getConnectStatus(mAddr) != 2) {
            // 未连接时先连接, 连接结果返回后再写
            val lis = WriteSafyResult(result, data, this,sysId, compId, msgId, payLoad)
            mConnectResults.add(lis)
            result?.setOnTimeroutListener {
                mConnectResults.remove(lis)
            }
            // With no MAC there is nothing to connect to, so the caller runs at once with no
            // result set. The WriteSafyResult stays registered until the timeout listener or a
            // later connect outcome clears it.
            val mac = mAddr
            if (mac == null) {
                result?.run()
                return
            }
            connect(mac)
            return
        }
        result?.isOnceFun = true
        result?.let { data.add(it) }
        result?.setOnTimeroutListener {
            data.remove(result)
        }
        write(seq, sysId, compId, msgId, payLoad, null)
    }

    /**
     * Runs runnable at once when sn is cached, or after readSn finishes, even if that read
     * produced no serial. With no MAC it is never run.
     */
    fun listSn(runnable: Runnable) {
        if (sn.isNotBlank()) {
            runnable.run()
            return
        }
        if (!mAddr.isNullOrBlank()) {
            readSn(mAddr!!) { runnable.run() }
        } else {
            Log.i(TAG, "list sn mAddr is empty")
        }
    }


    /**
     * Reads the serial characteristic. A non-empty value whose first byte is not 0xFF is stored,
     * persisted and bound. REFRESH_SN is posted whenever sn is non-blank afterwards, even if it
     * did not change. The callback always receives the current sn, which keeps its old value when
     * the read gave nothing usable.
     */
    fun readSn(addr: String, result: ((sn: String)->Unit)? = null) {
        Log.i(TAG, "readSn mac: ${addr}")

        BLeManager.read(addr, BLeManager.ble_uuid_service_info, BLeManager.ble_uuid_sn) {code, data ->
            Log.i(TAG, "--->read sn is::${String(data)}, ${Arrays.toString(data)}, ${sn}, addr: ${addr}")
            // Only the data is checked, not the read's code; an empty value or a leading 0xFF byte
            // leaves sn unchanged.
            if (data.isNotEmpty() && data[0] != 0xff.toByte()) {
                sn = String(data)
                BleDataUtils.saveSn(sn)
                DeviceBindManager.bindDevice(sn)
            }
            if (sn.isNotBlank()) {
                EventBus.post(EventBus.EventObject(BusEvent.REFRESH_SN, null))
            }
            result?.invoke(sn)
        }
    }

    fun readHardwareRevision(addr: String) {
        BLeManager.read(addr, BLeManager.ble_uuid_service_info, BLeManager.ble_uuid_HardwareRevision) {code, data ->
            Log.i(TAG, "readHardwareRevision" + String(data))
        }
    }

     /**
      * Drops the last byte of the value before decoding the rest as a string; for example, 6 bytes
      * give a 5-character version. coerceAtLeast(0) turns an empty value into an empty string
      * instead of a negative array size.
      */
     fun readFirmwareRevision(addr: String, result: ((version: String) -> Unit)?) {
        BLeManager.read(addr, BLeManager.ble_uuid_service_info, BLeManager.ble_uuid_SoftwareRevision) {code, data ->
            val newB = (data.size - 1).coerceAtLeast(0);
            val newArray = ByteArray(newB)
            System.arraycopy(data, 0, newArray, 0, newB)
            result?.invoke(String(newArray))
         }
    }

    /**
     * Same trimming as readFirmwareRevision; the result is stored in mToothbrushData.version and
     * pushed to every brush-data listener.
     */
    private fun readVersion(mac: String) {
        BLeManager.read(mac, BLeManager.ble_uuid_service_info, BLeManager.ble_uuid_SoftwareRevision) {code, data ->
            val newB = (data.size - 1).coerceAtLeast(0);
            val newArray = ByteArray(newB);
            System.arraycopy(data, 0, newArray, 0, newB);
            mToothbrushData.version = String(newArray);
            Log.i(TAG, "版本 " + mToothbrushData.version.toString());
            mOnBrushDataListeners.forEach {
                it.value(mToothbrushData)
            }
        }
    }

    fun getToothbrushData(): ToothbrushData {
        return mToothbrushData;
    }

    /**
     * The queued next battery read. It is kept so it can be removed before rescheduling and by
     * disconnect.
     */
    private var mRun: Runnable? = null
    /**
     * Polls the battery level about once a second. A round stops if a connect is running or mac is
     * no longer mAddr, and inside the callback also if the client reports a status other than 2.
     * It publishes the first byte as the level, then removes any older queued round before posting
     * the next one, so at most one round is queued through mRun.
     */
    private fun readBatteryLoop(mac: String) {
        if(mIsConnecting || mac != mAddr) {
            return
        }
        BLeManager.read(mac, BLeManager.ble_uuid_service_dianliang, BLeManager.ble_uuid_BatteryLevel) {code, data ->
            if(BLeManager.mClient!!.getConnectStatus(mac) != 2) {
                return@read
            }
            val ele = data[0]
            Log.i(TAG, "电量 " + ele + " , " + mOnBrushDataListeners.size + ", sn: " + sn + ", addr: " + mac)
            mToothbrushData.volid = true
            mToothbrushData.electricity = ele.toInt()
            mToothbrushData.sn = sn
            mOnBrushDataListeners.forEach {
                it.value(mToothbrushData);
            }
            mRun?.let { mHander.removeCallbacks(it) }
            // The next round is scheduled only while mIsConnected is true; once it is cleared, the
            // loop ends after the current read.
            if(mIsConnected) {
                mRun = Runnable{
                    readBatteryLoop(mac)
                }
                mHander.postDelayed(mRun!!, 1000)
            }
        }
    }

    /**
     * Cancels result only if it is still waiting in mBaseInfoListeners; otherwise it does nothing.
     */
    fun removeBaseInfoLisenter(result: TimeoutRunnable) {
        if(mBaseInfoListeners.contains(result)) {
            mBaseInfoListeners.remove(result)
            result.cancel()
        }
    }


    /**
     * With no address, or the literal address "ios", the caller runs at once; a valid cache also
     * answers at once. Otherwise the caller waits in mBaseInfoListeners. If the link is down, a
     * connect starts and a ConnectResultListener is registered; if it is up, a GET_BASE_INFO
     * request with the single byte 1 is written. A null result skips the cache check and always
     * asks the device.
     */
    fun getBaseInfo(result: TimeoutRunnable?) {
        if (mAddr == null || "ios" == mAddr) {
            result?.run()
            return
        }
        // 有缓存时直接返回
        if (result != null) {
            if (mBrushBaseInfo.volid) {
                result?.run()
                return
            }
            result?.isOnceFun = true
            mBaseInfoListeners.add(result);
            result.setOnTimeroutListener {
                mBaseInfoListeners.remove(result)
            }
        }
        // connect runs before the listener is added, so a connect that answers synchronously (same
        // address, already connected) empties mConnectResults first and this listener waits for
        // the next outcome.
        if (BLeManager.mClient!!.getConnectStatus(mAddr) != 2) {
            connect(mAddr!!);
            val lis = ConnectResultListener(result);
            mConnectResults.add(lis);
            return;
        }
        write(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.GET_BASE_INFO.v,
            byteArrayOfInts(1), null
        );
    }

    /**
     * Every place that answers mConnectResults empties it afterwards, so r hears at most one
     * connect outcome per registration.
     */
    fun setOnConnectResultListener(r: OnConnectResult) {
        mConnectResults.add(r);
    }

    fun removeConnectResultListener(r: OnConnectResult) {
        mConnectResults.remove(r);
    }

    /**
     * Reconnects to the stored MAC when no attempt is running and the MAC is not blank.
     */
    fun connect() {
        if(mIsConnecting || mIsConnecting) {
            return
        }
        mAddr?.let {
            if(it.isNotBlank()) {
                connect(it)
            }
        }
    }

    /**
     * There are three cases. The same address already connected answers all waiters with true,
     * rebinds sn and reruns read(). A different address while connected clears sn, stores a
     * reconnect in mDisconnectRun and disconnects. Anything else starts a fresh retry cycle.
     * Switching addresses clears sn even when not connected.
     */
    fun connect(address: String) {
        Log.i(TAG, "start connect to address: $address, mAddr: $mAddr, isConnect: ${mIsConnected}, sn: $sn, connect: ${BLeManager.isConnected(address)}")

        if (address == mAddr) {
            if(mIsConnected && address.isNotBlank()) {
                for(result in mConnectResults) { result.result(true); };
                mConnectResults.clear();
                DeviceBindManager.bindDevice(sn)
                read(address)
                Log.i(TAG, "address is same, device is connected =====")
                return
            }
        } else {
            // 直接清空
            sn = ""
            if(mIsConnected) {
                // 断开当前设备后再连接新设备
                mDisconnectRun[address] = Runnable{
                    // Only stored here; this method does not run it, and disconnect or
                    // disLastConnect drop it.
                    connect(address)
                }
                BLeManager.clearRequest(0)
                BLeManager.disConnect("other device connect")
                Log.i(TAG, "address is not same, device is connected =====")
                return
            }
        }

        // Every new connect starts a full cycle of up to MAXTRYCOUNT attempts.
        tryCount = 1
        reTryMode = true
        connectRetry(address)
    }

    fun getSycUserData(): ArrayList<UserBrushInfo> {
        return sycUserData;
    }

    fun getSycData(): ArrayList<Byte> {
        return sycData;
    }

    fun getCurSycDateData():Array<Byte?> {
        return curSycDateData;
    }
    /**
     * Millisecond time taken from the stored last-sync record by read(); -1 until that record is
     * found.
     */
    internal var lastSycTime = -1L;
    /**
     * Makes one connect attempt. It is ignored while another attempt is running or for a blank
     * address. In the callback the link counts as connected only when code is 0 and at least one
     * GATT service was discovered. CONNECT_STATE_CHANGED is then posted. With services, a status
     * listener is registered and indication is set up through BleNotifyHandler; without them, it
     * disconnects and tries again 2 s later while tries remain.
     */
    private fun connectRetry(address: String) {
        Log.i(TAG, "connectRetry address: ${address}")
        if(!mIsConnecting && address.isNotBlank()) {
            mIsConnecting = true
            mAddr = address
            // 1分钟判定连接超时
            mHander.removeCallbacks(mConnectTimeoutRun)
            mHander.postDelayed(mConnectTimeoutRun, 60 * 1000)
            mConnectTimeout = false
            BLeManager.connect(address) { code, data ->
                Log.i(TAG, "connectRetry response, code is ${code}");
                // A callback arriving after the 60 s timeout is dropped, because the timeout has
                // already answered the waiters and disconnected.
                if(mConnectTimeout) {
                    return@connect
                }
                mHander.removeCallbacks(mConnectTimeoutRun)
                mIsConnecting = false
                // For example, code 0 with an empty service list counts as not connected and falls
                // through to the retry branch.
                mIsConnected = ((0 == code) && (data?.services != null &&
                        !data.services.isEmpty()))

                EventBus.post(EventBus.EventObject(BusEvent.CONNECT_STATE_CHANGED, mIsConnected))
                if (mIsConnected) {
                    for(result in mConnectResults) { result.result(true) };
                    mConnectResults.clear();
                }
                Log.i(TAG, "(data?.services?.size ${data?.services?.size}");

                if ((data?.services?.size?:0) > 0) {
                    BLeManager.mClient!!.registerConnectStatusListener(address, ConnectStatusListener(this));
                    // Indication on ble_uuid_indicate is switched off and then on again with a new
                    // BleNotifyHandler bound to this address.
                    BLeManager.unIndicate(address, BLeManager.ble_uuid_service,
                        BLeManager.ble_uuid_indicate)
                    BLeManager.indicate(address, BLeManager.ble_uuid_service,
                        BLeManager.ble_uuid_indicate, BleNotifyHandler(this, address));
                } else if (reTryMode
                    && (tryCount ++ < MAXTRYCOUNT)) {
                    // Each retry first drops the partial link, then waits 2 s before the next
                    // attempt.
                    BLeManager.disConnect()
                    //延迟2s中
                    Handler().postDelayed({
                        connectRetry(address);
                    }, 2000)
                }

                // Waiters are answered when the link is up, when retrying is off, or when tryCount
                // reaches 4 after the third failure. After the first failure tryCount is 2, so
                // nothing is reported and the waiters stay queued for the retry.
                if (!reTryMode
                    || tryCount == (MAXTRYCOUNT + 1)
                    || mIsConnected) {
                    Log.i(TAG, "返回");
                    mConnectResults.forEach{it.result(mIsConnected)};
                    mConnectResults.clear();
                }
            }
        }
        return;
    }

    /**
     * Sends the single byte 1; the caller's runnable waits in mMinganInfoListeners.
     */
    fun getMinganInfo(result: TimeoutRunnable?) {
        writeSafy(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.GET_MINGANINFO.v,
            byteArrayOfInts(1),
            result,
            mMinganInfoListeners
        )
    }
    /**
     * mMinganInfo copies the new values only when the caller's runnable finishes not cancelled,
     * not timed out and with getResult() true. The run listener is attached before writeSafy so it
     * is in place whenever the runnable runs.
     */
    fun setMinganInfo(minganInfo: SensitiveInfo, result: TimeoutRunnable?) {
        result?.setOnRunListener { task ->
            if(!task.isCanceled() && task.isTimeout() != true && task.getResult() == true) {
                mMinganInfo.copyValues(minganInfo.values)
            }
        }
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_USER_MOB_DEV_SEND.v,
            BleCommond.MSG.SET_MINGANINFO.v,
            SensitiveInfo.convertValues(minganInfo.values),
            result,
            mSetMinganInfoListeners)
    }

    /**
     * Sends the single byte 1; callers from read() pass null, so only the reply path can refresh
     * mCharLightInfo.
     */
    fun getChargingLightInfo(result: TimeoutRunnable?) {
        writeSafy(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.CHARLIGHT.v,
            byteArrayOfInts(1), result, mCharLightInfoListeners
        )
    }

    /**
     * Sends a 12-byte payload: day, month, year, then datas padded with zeros or cut to 9 bytes.
     * byteArrayOfInts keeps only the low 8 bits of the year, so 2024 is sent as 0xE8.
     */
    fun sycYjs(datas: ByteArray, result: TimeoutRunnable?) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val date = calendar.get(Calendar.DATE)
        var syc: ByteArray = byteArrayOfInts(date, month, year)
        // 固定9个字节, 不足补0
        syc += ByteArray(9) { i -> if (i < datas.size) datas[i] else 0 }
        writeSafy(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.SYC_YJS.v,
            syc,
            result,
            mSysYjsListeners
        )
    }

    /**
     * Builds a full CharLightInfo so that only opened changes. With a valid cache the other three
     * fields are copied from it; otherwise they keep CharLightInfo's defaults.
     */
    fun writeChargingLightEnable(shuttingEnable: Int, result: TimeoutRunnable?) {
        var charData:CharLightInfo;
        if (mCharLightInfo.valid) {
            charData = CharLightInfo();
            charData.opened = shuttingEnable;
            charData.light = mCharLightInfo.light;
            charData.delayHour = mCharLightInfo.delayHour;
            charData.delayMins = mCharLightInfo.delayMins;
        } else {
            charData = CharLightInfo()
            charData.opened = shuttingEnable;
        }
        writeChargingLightInfo(charData, result);
    }
    /**
     * Any field of -1 or lower keeps the cached value, so a caller can change one setting: opened
     * 1 with every other field -1 sends opened 1 and the cached light and delays. It needs a valid
     * cache. Without one, it first requests the current values through a
     * WriteChargingLightInfoRunnable and returns, and the caller's timeout cancels that wrapper.
     */
    fun writeChargingLightInfo(info:CharLightInfo, result: TimeoutRunnable?) {
        if(!mCharLightInfo.valid) {
            // 等基础数据再更新
            val run = WriteChargingLightInfoRunnable(result, this@BleServicePresenter, info);
            result?.setOnTimeroutListener {
                run.cancel();
            }
            getChargingLightInfo(run);
            return;
        }

        var vSaveData = CharLightInfo();
        vSaveData.opened = if(info.opened > -1) info.opened else mCharLightInfo.opened;
        vSaveData.light = if(info.light > -1) info.light else mCharLightInfo.light;
        vSaveData.delayHour = if(info.delayHour > -1) info.delayHour else mCharLightInfo.delayHour;
        vSaveData.delayMins = if(info.delayMins > -1) info.delayMins else mCharLightInfo.delayMins;
        // The cache is updated only after the caller's runnable finishes without timeout or
        // cancel, regardless of getResult().
        result?.setOnRunListener { task ->
            if(!task.isTimeout() && !task.isCanceled()) {
                mCharLightInfo.opened = vSaveData.opened;
                mCharLightInfo.light = vSaveData.light;
                mCharLightInfo.delayHour = vSaveData.delayHour
                mCharLightInfo.delayMins = vSaveData.delayMins;
            }
        }
        // Payload order is opened, light, delayMins, delayHour: minutes come before hours.
        writeSafy(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_USER_MOB_DEV_SEND.v,
            BleCommond.MSG.SET_CHAR_LIGHT.v,
            byteArrayOfInts(vSaveData.opened, vSaveData.light, vSaveData.delayMins, vSaveData.delayHour),
            result, mSetCharLightInfoListeners
        )
    }

    fun writeVibrationMode(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 0, result)
    }
    fun writeThemeMode(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 5, result)
    }
    fun writeOpenMusicEnable(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 1, result)
    }
    fun writeOpenMusicType(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 2, result)
    }
    fun writeBrushLen(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 3, result)
    }
    fun writeHandType(type: Int, result: TimeoutRunnable?) {
        writeBaseInfo(type, 4, result)
    }
    /**
     * id selects the field: 0 vibration, 1 boot music on/off, 2 music type, 3 brush length, 4
     * hand, 5 theme. All six values are always sent, so the cache must be valid first; otherwise
     * it is loaded via WriteBaseInfoRunnable.
     */
    internal fun writeBaseInfo(type: Int, id: Int, result: TimeoutRunnable?) {
        // Without a valid cache the other five fields cannot be filled, so the settings are loaded
        // first. WriteBaseInfoRunnable carries type and id.
        if(!mBrushBaseInfo.volid) {
            val loadResult = WriteBaseInfoRunnable(result, this, type, id);
            // Cancelling the loader on the caller's timeout keeps a late base-info reply from
            // writing for a caller that has already given up.
            result?.setOnTimeroutListener {
                loadResult.cancel();
            }
            getBaseInfo(loadResult);
            return;
        };

        // The cache changes only after the caller's runnable finishes without timeout or cancel.
        // For id 1, any type other than 1 stores false.
        result?.setOnRunListener { task ->
            if (task.isTimeout() || task.isCanceled()) {
                return@setOnRunListener
            }
            // 修改缓存数据
            when(id) {
                0 -> mBrushBaseInfo.vMode = type;
                1 -> mBrushBaseInfo.bootMusicEnable = type == 1;
                2 -> mBrushBaseInfo.bootMusicType = type;
                3 -> mBrushBaseInfo.defBrushlength = type;
                4 -> mBrushBaseInfo.habituallyHands = type;
                5 -> mBrushBaseInfo.themeType = type;
            }
        }

        // Fields other than id come from the cache. For example, writeHandType(2) with cached
        // values 1, on, 0, 3, 0, 0 sends 1, 1, 0, 3, 2, 0.
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_USER_MOB_DEV_SEND.v,
            BleCommond.MSG.SET_BASE_INFO.v,
            byteArrayOfInts(
                if (id == 0) type else mBrushBaseInfo.vMode,
                if (id == 1) type else if (mBrushBaseInfo.bootMusicEnable) 1 else 0,
                if (id == 2) type else mBrushBaseInfo.bootMusicType,
                if (id == 3) type else mBrushBaseInfo.defBrushlength,
                if (id == 4) type else mBrushBaseInfo.habituallyHands,
                if (id == 5) type else mBrushBaseInfo.themeType
            ),
            result,
            mSetBaseInfoListeners
        )
    }

    fun restoreFactory(result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_USER_MOB_DEV_SEND.v,
            BleCommond.MSG.SET_RECOVER.v,
            byteArrayOfInts(1),
            result,
            mRestoreFactory)
    }

    /**
     * state is sent as one byte, keeping its low 8 bits.
     */
    fun tlyJz(state: Int, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_USER_MOB_DEV_SEND.v,
            BleCommond.MSG.REQ_JZ_TLY.v,
            byteArrayOfInts(state),
            result,
            mTlyInfoListeners)
    }

    /**
     * The payload is 11 bytes: the version's UTF-8 bytes from offset 0, then firmwareLen
     * little-endian in bytes 8..10. For example, 0x012345 gives 0x45, 0x23, 0x01. A version of 9
     * to 11 bytes has its tail overwritten by the length, and more than 11 bytes makes arraycopy
     * throw.
     */
    fun entryFirmwareUpdateMode(version: String, firmwareLen: Int, result: TimeoutRunnable?) {
        val vDatas = ByteArray(11);

        val info = (version + "").toByteArray();
        System.arraycopy(info, 0, vDatas, 0, info.size);
        var b1 = (firmwareLen and 0xFF).toByte();
        vDatas[8] = b1;
        b1 = ((firmwareLen ushr 8) and 0xFF).toByte();
        vDatas[9] = b1;
        b1 = ((firmwareLen ushr 16) and 0xFF).toByte();
        vDatas[10] = b1;

        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.FIRMWARE_UPDATE_INFO.v,
            vDatas,
            result,
            mTlyInfoListeners)
    }
    /**
     * arr is sent unchanged as the payload; the caller waits in mTlyInfoListeners.
     */
    fun sendFirmwareData(arr: ByteArray, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.FIRMWARE_UPDATE_DATA.v,
            arr,
            result,
            mTlyInfoListeners)
    }

    fun checkFirmwareMd5(arr: ByteArray, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.FIRMWARE_UPDATE_CRC.v,
            arr,
            result,
            mTlyInfoListeners)
    }

    /**
     * Last weather and temperature, both starting at 0; every sycInfo call reuses them until
     * updateWeather changes them.
     */
    private var mWeatherType = 0;
    private var mTemperature = 0;
    /**
     * Stores the values and resends the sync frame at once, with the last three time-length bytes
     * and no result runnable.
     */
    fun updateWeather(weatherType: Int, temperature: Int) {
        mWeatherType = weatherType;
        mTemperature = temperature;
        sycInfo(mTimeLen1, mTimeLen2, mTimeLen3, mWeatherType, mTemperature, null, "updateWeather");
    }

    /**
     * The only command here sent with the FROM_PC system id; the name goes out as UTF-8 bytes.
     */
    fun sendDomainName(name: String, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_PC.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.DOMAIN_NAME.v, name.toByteArray(),
            result,
            mTlyInfoListeners)
    }

    fun sendWiFiName(name: String, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.WIFI_NAME.v, name.toByteArray(),
            result,
            mTlyInfoListeners)
    }

    /**
     * The password travels as plain UTF-8 bytes in the frame payload.
     */
    fun sendWiFiPwd(pwd: String, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.WIFI_PWD.v, pwd.toByteArray(),
            result,
            mTlyInfoListeners)
    }

    fun sendWiFiWpa(wpaType: Int, result: TimeoutRunnable?) {
        writeSafy(BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.WIFI_WPA.v, byteArrayOfInts(wpaType),
            result,
            mTlyInfoListeners)
    }

    /**
     * The three minute bytes of the last sync, lowest first; updateWeather sends them again.
     */
    private var mTimeLen1:Byte = 0;
    private var mTimeLen2:Byte = 0;
    private var mTimeLen3:Byte = 0;
    /**
     * Clamps mins to 0xFFFFFF and splits it little-endian. For example, 70000 (0x011170) becomes
     * 0x70, 0x11, 0x01. Int.MAX_VALUE, which read() passes when no previous sync is known, becomes
     * FF FF FF.
     */
    fun sycInfo(mins: Int, result: TimeoutRunnable?) {
        isSycing = true;
        var times = mins
        if (times > 0xFFFFFF) {
            // 3个字节的最大值
            times = 0xFFFFFF;
        };
        sycInfo(((times and 0xFF)).toByte(),
            (((times and 0xFF00) shr 8)).toByte(),
            (((times and 0xFF0000) shr 16)).toByte(),
            mWeatherType,
            mTemperature,
            result,
            "read from start");
    }
    /**
     * Builds the 35-byte sync frame: date, month, 16-bit year, time, the three minute bytes,
     * timezone hours and minutes, two packed floats, weather, temperature, 12 reserved zeros and a
     * language flag. When not connected and a MAC is known, it only starts a connect and returns
     * without sending or running result. Calls are serialized by a lock on this presenter.
     */
    fun sycInfo(mins1: Byte, mins2: Byte, mins3: Byte, weatherType: Int, temperature: Int, result: TimeoutRunnable?, s: String? = "") {
        synchronized(this) {
            if (!mIsConnected) {
                mAddr?.let {
                    if(!it.isBlank()) {
                        connect(it)
                        return
                    }
                }
            }
            // Both flags are set before the frame is sent, so they do not reflect whether the
            // device accepted it.
            isSyced = true;
            isSycing = true;

            sycUserData.clear();
            sycData.clear()

            mTimeLen1 = mins1;
            mTimeLen2 = mins2;
            mTimeLen3 = mins3;
            //写时间和之前的电刷信息;
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH) + 1
            val date = c.get(Calendar.DATE)

            val hour = c.get(Calendar.HOUR_OF_DAY)
            val min = c.get(Calendar.MINUTE)
            val sec = c.get(Calendar.SECOND)

            val tz = TimeZone.getDefault()
            val timezone = tz.rawOffset

            // rawOffset ignores daylight saving. Hours truncate toward zero and minutes are the
            // absolute remainder: -9:30 (-34200000 ms) gives hZ -9 and hM 30, and +5:45 gives 5
            // and 45.
            val hZ = timezone / 3600000
            val hM = Math.abs(timezone - hZ * 3600000) / 60000


            var locationDatas = arrayOfNulls<Byte>(8)

            // coordinates[1] goes into bytes 12..15 and coordinates[0] into 16..19. Each passes
            // through MathUtils.m2, becomes float bits and is written little-endian; for example,
            // 100.0f has bits 0x42C80000 and is written 00 00 C8 42.
            val coordinates = DataUtils.getLocationInfo()
            if (coordinates != null && coordinates.size == 2) {
                val jing: Float = MathUtils.m2(coordinates[1]).toFloat();
                val wei: Float = MathUtils.m2(coordinates[0]).toFloat();
                val jing16 = Integer.toHexString(java.lang.Float.floatToIntBits(jing)).padStart(8, '0')
                var wei16 = Integer.toHexString(java.lang.Float.floatToIntBits(wei)).padStart(8, '0')
                // padStart guarantees 8 hex digits, so this check and the next always pass.
                if(jing16.length >= 8) {
                    locationDatas[0] = HexUtil.hexToByte(jing16.substring(6, 8));
                    locationDatas[1] = HexUtil.hexToByte(jing16.substring(4, 6));
                    locationDatas[2] = HexUtil.hexToByte(jing16.substring(2, 4));
                    locationDatas[3] = HexUtil.hexToByte(jing16.substring(0, 2));
                }

                if(wei16.length >= 8) {
                    locationDatas[4] = HexUtil.hexToByte(wei16.substring(6, 8));
                    locationDatas[5] = HexUtil.hexToByte(wei16.substring(4, 6));
                    locationDatas[6] = HexUtil.hexToByte(wei16.substring(2, 4));
                    locationDatas[7] = HexUtil.hexToByte(wei16.substring(0, 2));
                }
            } else {
                // Zero fill is needed because the frame below reads every slot with !!, which
                // would throw on a null.
                for (i in 0..7) {
                    locationDatas[i] = 0;
                }
            }

            var data = ByteArray(35)
            data[0] = date.toByte()
            data[1] = month.toByte()
            // The year is little-endian: 2024 (0x07E8) is sent as 0xE8, 0x07.
            data[2] = (year and 0xFF).toByte()
            data[3] = ((year and 0xFF00) shr 8).toByte()

            data[4] = hour.toByte()
            data[5] = min.toByte()
            data[6] = sec.toByte()

            data[7] = mins1
            data[8] = mins2
            data[9] = mins3

            data[10] = hZ.toByte()
            data[11] = hM.toByte()
            data[12] = locationDatas[0]!!
            data[13] = locationDatas[1]!!
            data[14] = locationDatas[2]!!
            data[15] = locationDatas[3]!!
            data[16] = locationDatas[4]!!
            data[17] = locationDatas[5]!!
            data[18] = locationDatas[6]!!
            data[19] = locationDatas[7]!!
            data[20] = weatherType.toByte();
            data[21] = temperature.toByte();
            // 预留字段
            data[22] = 0;
            data[23] = 0;
            data[24] = 0;
            data[25] = 0;
            data[26] = 0;
            data[27] = 0;
            data[28] = 0;
            data[29] = 0;
            data[30] = 0;
            data[31] = 0;
            data[32] = 0;
            data[33] = 0;

            // 1 表示中文
            data[34] = (if ("en" == getLanguageCode()) 0 else 1).toByte()
            writeSafy(
                BleCommond.SYSTEM.FROM_MOB_DEV.v,
                BleCommond.COMP.FROM_DEV_SEND.v,
                BleCommond.MSG.TO_SYC_USER_BURSH_INFO.v,
                data,
                result,
                mSycBrushInfoListeners
            )
        }
    }

    /**
     * Treats the default locale as Chinese when its string form equals zh or zh_CN_#Hans, or
     * contains zh_ or zh- anywhere (so zh_TW and zh_HK also count). Everything else is en.
     */
    private fun getLanguageCode(): String {
        val languageCode:String;
        val local_language = Locale.getDefault().toString();
        if("zh_CN" == local_language
            || "zh" == local_language
            || "zh_CN_#Hans" == local_language
            || local_language.indexOf("zh_") > -1
            || local_language.indexOf("zh-") > -1
        ) {
            languageCode = "zh";
        } else {
            languageCode = "en";
        }
        return languageCode
    }

    /**
     * Remembers the three bytes in curSycDateData and sends them in the same order; the caller
     * waits in mBrushInfoListeners.
     */
    fun getBrushDataInfo(timeLength1: Byte, timeLength2: Byte, timeLength3: Byte, result: TimeoutRunnable?) {
        this.curSycDateData[0] = timeLength1
        this.curSycDateData[1] = timeLength2
        this.curSycDateData[2] = timeLength3
        val bs = byteArrayOfInts(
            timeLength1.toInt(),
            timeLength2.toInt(),
            timeLength3.toInt()
        )
        Log.i(TAG, "--->getBrushDataInfo xxx,${Integer.toHexString(timeLength1.toInt())},${Integer.toHexString(timeLength2.toInt())},${Integer.toHexString(timeLength3.toInt())}")
        writeSafy(
            BleCommond.SYSTEM.FROM_MOB_DEV.v,
            BleCommond.COMP.FROM_DEV_SEND.v,
            BleCommond.MSG.GET_USER_BURSH_INFO.v,
            bs,
            result,
            mBrushInfoListeners
        )
    }

    /**
     * Runs once a link is up. It starts the battery poll, reads version and sn, requests base and
     * charge-light info with no callers, and clears pending sync data. One second later it starts
     * a sync. The delayed block reads sn at that point, so it uses whatever readSn has stored by
     * then to find the last-sync record.
     */
    internal open fun read(addr: String) {
        readBatteryLoop(addr)
        readVersion(addr)
        getBaseInfo(null)
        readSn(addr)
        getChargingLightInfo(null)

        sycUserData.clear()
        Handler().postDelayed({
            val loadData = BleDataUtils.getLasterGetInfoData(sn)
            if (loadData != null) {
                // Index 3 of the stored record is taken as the last sync time in ms, and the
                // elapsed whole minutes are sent little-endian: 90 minutes gives 0x5A, 0, 0. A
                // negative elapsed time falls back to the maximum value.
                var curTime = loadData[3]
                lastSycTime = curTime
                curTime = System.currentTimeMillis() - curTime
                curTime /= 1000 * 60
                if (curTime < 0) {
                    this.sycInfo(Int.MAX_VALUE, null)
                } else {
                    val mins1 = (curTime and 0xFF).toByte()
                    val mins2 = ((curTime ushr 8) and 0xFF).toByte()
                    val mins3 = ((curTime ushr 16) and 0xFF).toByte()
                    this.sycInfo(
                        mins1,
                        mins2,
                        mins3,
                        mWeatherType,
                        mTemperature,
                        null,
                        "read from last time"
                    );
                }
            } else {
                this.sycInfo(Int.MAX_VALUE, null)
            }
        }, 1000)
    }

    /**
     * Acts only for the current address. If a connect is running or up, it stops the timeout and
     * battery poll, drops stored reconnects and clears the flags. In every matching case it clears
     * BLeManager requests, disconnects, and forgets sn and MAC.
     */
    fun disconnect(addr: String) {
        if(addr == mAddr) {
            if (mIsConnecting || mIsConnected) {
                mDisconnectRun.clear()
                mHander.removeCallbacks(mConnectTimeoutRun)
                mRun?.let {
                    mHander.removeCallbacks(it)
                    mRun = null
                }
                mIsConnecting = false
                mIsConnected = false
                mConnectTimeout = false
            }
            BLeManager.clearRequest(0);
            BLeManager.disConnect("other device connect")
            sn = ""
            mAddr = ""
        }
    }
    /**
     * Uses the opposite test to disconnect: it tears down the current link only when addr differs
     * from mAddr. The queued battery poll is left in place; it stops on its own because mAddr
     * becomes empty.
     */
    fun disLastConnect(addr: String) {
        if (addr != mAddr) {
            if (mIsConnecting || mIsConnected) {
                mDisconnectRun.clear()
                mHander.removeCallbacks(mConnectTimeoutRun)
                mIsConnecting = false
                mIsConnected = false
                mConnectTimeout = false
            }
            BLeManager.clearRequest(0);
            BLeManager.disConnect("other device connect");
            sn = ""
            mAddr = ""
            Log.i(TAG, "address is not same, device is connected =====")
        }
    }
    interface OnBrushDataListener {
        fun value(v: ToothbrushData);
    }
    /**
     * suc is true only when the link came up; timeouts and exhausted retries report false.
     */
    interface OnConnectResult {
        fun result(suc: Boolean);
    }

    interface OnCharLightListener {
        fun value(v: CharLightInfo?);
    }

    /**
     * Holds its own copy of the sync records and an sn; updateDatas keeps only records for that sn
     * and uploads them in batches of up to 20.
     */
    class Updater constructor(sn: String, sycUserData: ArrayList<UserBrushInfo>) {
        internal var mSn: String = ""
        internal val mSycUserData = ArrayList<UserBrushInfo>()
        init {
            // Copying means later clears of the presenter's sycUserData do not empty this
            // snapshot.
            mSycUserData.addAll(sycUserData)
            this.mSn = sn
        }
        fun getMSn(): String {
            return mSn
        }
        fun setMSn(mSn: String) {
            this.mSn = mSn
        }
        fun getMSycUserData(): ArrayList<UserBrushInfo> {
            return mSycUserData
        }
        fun updateDatas() {
            val datas = ArrayList<UserBrushInfo>();
            for(item in mSycUserData) {
                if(item.sn == mSn) {
                    datas.add(item);
                }
            }
            Log.i(TAG, "updateDatas ${datas.size} , ${datas.isNotEmpty()}, all: ${mSycUserData.size}")
            // When no record matches the sn, nothing is posted, not even SYC_DATA_COMPLETE.
            if(datas.isNotEmpty()) {
                EventBus.post(EventBus.EventObject(BusEvent.SYC_DATA_ING, mSn));
                val datas2 = arrayListOf<ArrayList<UserBrushInfo>>();
                var lDatas = ArrayList<UserBrushInfo>();
                datas2.add(lDatas);
                // 每包20条
                for(item in datas) {
                    // A new batch starts only when the current one is full, so 45 records give
                    // batches of 20, 20 and 5 in record order, and no batch is empty.
                    if(lDatas.size == 20) {
                        lDatas = ArrayList<UserBrushInfo>();
                        datas2.add(lDatas);
                    }
                    lDatas.add(item);
                }
                updateDatasByUnPackeages(mSn, datas2);
            }
        }

        /**
         * An empty d posts SYC_DATA_COMPLETE with mSn, not the sn argument. Otherwise a new
         * BrushInfoService uploads one batch and is given an UpdateDatasCallBack holding d, sn and
         * this Updater.
         */
        internal fun updateDatasByUnPackeages(sn: String, d: ArrayList<ArrayList<UserBrushInfo>>) {
            Log.i(TAG, "updateDatasByUnPackeages ${d.size}")
            if(d.isEmpty()) {
                // 全部更新完成
                EventBus.post(EventBus.EventObject(BusEvent.SYC_DATA_COMPLETE, mSn));
                return;
            }
            val evtSvr = BrushInfoService();
            // Takes the last batch, so with batches of 20, 20 and 5 the 5-record batch is uploaded
            // first; d is not shortened here.
            val datas = d[d.size - 1];
            evtSvr.updateInfo(sn, datas, UpdateDatasCallBack(d, sn, this));
        }
    }

    /**
     * Keeps only the low 8 bits of each Int: 300 becomes 44 and -1 becomes 0xFF.
     */
    private fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size) { pos -> ints[pos].toByte() }

}
