/*
 * Shows and edits the signed-in user's profile: account line, nickname, address, birthday, sex and
 * a round avatar. onCreate takes a LoginResult from the "data" intent extra, fills the views
 * through refreshUserData, then draws the avatar from an http(s) URL or from Base64 image bytes.
 * Every edit follows one path: a dialog, picker or editor activity gives a value, a copy of
 * mLoginResult gets it, the presenter sends it, and only if RespChecker accepts the reply is the
 * copy saved, USER_INFO_CHANGED posted, a toast shown and a Runnable run to update the view and
 * mLoginResult. Avatar changes first go through runtime permission checks, whose results come back
 * via onRequestPermissionsResult.
 */
package com.mellavel.toothbrush_O1

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mellavel.toothbrush_O1.manager.PermissionRequest
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.UpHeadResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.GlideEngine
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

/**
 * All six tappable views share this activity as click listener, and onClick tells them apart by
 * comparing the clicked view with findViewById results.
 */
class AccInfoActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Request codes for the editor activity; nickname and address both open AccInfoEdNickActivity,
     * so onActivityResult relies on these codes alone to know which field the returned text
     * belongs to.
     */
    val REQ_CODE_EDT_NICK = 0x01
    val REQ_CODE_EDT_ADDR = 0x02
    /**
     * Cache-dir file that is deleted, if present, each time the avatar source dialog is opened.
     */
    lateinit var cropPath :String
    /**
     * Picker labels whose index is what gets stored in LoginResult.sex as a string, so the order
     * man, woman, other must match stored values; index 2 also serves as the fallback label.
     */
    lateinit var sexdatas :ArrayList<String>
    /**
     * Current user, taken from the intent extra or, failing that, from stored data in
     * refreshUserData; edits work on copies and write back here only in success runnables.
     */
    var mLoginResult :LoginResult?=null
    private val mPresenter= UserPresenter()
    /**
     * Replaced on each openCamera or openAlbum call; onRequestPermissionsResult forwards to
     * whichever was made last.
     */
    private var mPermissionReq : PermissionRequest? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_info)
        this.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_back).setOnClickListener(this)

        this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_ch_head).setOnClickListener(this)
        this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_bir).setOnClickListener(this)
        this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_sex).setOnClickListener(this)
        this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_nick).setOnClickListener(this)
        this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_setaddr).setOnClickListener(this)
        cropPath = this.cacheDir.path +"/temp.png"
        sexdatas= arrayListOf<String>(this.getString(R.string.const_label_man),this.getString(R.string.const_label_women),this.getString(
            R.string.const_label_other))
        mLoginResult = this.intent.getParcelableExtra<LoginResult>("data")
        // Tells EventBus subscribers that user info changed as soon as the screen opens.
        EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
        // refreshUserData already loads uinfo.head into img_head; when headPath is non-blank the
        // code below loads it over that image.
        refreshUserData(mLoginResult)
        val headpath = mLoginResult?.headPath
        if(!headpath.isNullOrBlank()){
            //二进制
            if(!(headpath.toLowerCase().startsWith("http://") || headpath.toLowerCase().startsWith("https://"))){
                try {
                    // Base64.DEFAULT accepts the line breaks that the DEFAULT encoding in onResult
                    // inserts.
                    val bt = Base64.decode(headpath,Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bt,0,bt.size)
                    // Skipping the memory cache and using DiskCacheStrategy.NONE means Glide
                    // neither serves nor stores a cached copy of this avatar.
                    Glide.with(this).applyDefaultRequestOptions( RequestOptions.bitmapTransform(
                        CircleCrop()
                    ).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) ).load(bitmap).into(this.findViewById<AutoAdaptiveSizeImageView>(
                        R.id.img_head))
                    // Both the success and the catch path return, so the URL load below runs only
                    // for http(s) paths.
                    return
                }
                catch (ex:Exception)
                {
                    ex.printStackTrace()
                    return
                }
            }
            Glide.with(this).applyDefaultRequestOptions( RequestOptions.bitmapTransform(
                CircleCrop()
            ).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) ).load(headpath).into(this.findViewById<AutoAdaptiveSizeImageView>(
                R.id.img_head))
        }
    }

    override fun onClick(v: View) {
        if(v==this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_ch_head)){
           val builder= AlertDialog.Builder(this)
            // Removes a leftover temp file and logs whether delete returned true.
            val f= File(cropPath)
            if(f.exists()){
               Log.i("des","dele "+ f.delete())
            }
            // Item 0 opens the camera; any other item opens the album.
            builder.setItems(arrayOf(this.getString(R.string.from_camera),this.getString(R.string.from_xc))){ dialogInterface: DialogInterface, i: Int ->
                if(i==0){
                    openCamera()
                }
                else{
                    openAlbum()
                }
            }
            builder.show()
        }
        else if(v.equals(this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_bir))){
            openSelectBirWindow()
        }
        else if(v.equals(this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_nick))){
            // The current value goes in as "data" and a field-specific hint as "hint"; the address
            // branch differs only in hint, value and request code.
            val it = Intent(this,AccInfoEdNickActivity::class.java)
            it.putExtra("data",mLoginResult!!.nick)
            it.putExtra("hint",this.getString(R.string.p_input_p_nick))
            startActivityForResult(it, REQ_CODE_EDT_NICK)
        }
        else if(v.equals(this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_sex))){
            openSelectSex()
        }
        else if(v.equals(this.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_back))){
            finish()
        }
        else if(v.equals(this.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_setaddr))){
            val it = Intent(this,AccInfoEdNickActivity::class.java)
            it.putExtra("hint",this.getString(R.string.p_input_p_addr))
            it.putExtra("data",mLoginResult!!.address)
            startActivityForResult(it, REQ_CODE_EDT_ADDR)
        }
    }
    /**
     * Uploads the Base64 head in loginResult. Unlike editComm, the reply carries the server's head
     * and headPath, which overwrite the copy before it is saved, so stored data hold server values
     * rather than the uploaded Base64. The dialog closes on every reply; the runnable runs only on
     * success.
     */
    internal fun editHead(loginResult: LoginResult,runnable: Runnable){
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.dealing)
        progressDialog.show()
        mPresenter.upHead(loginResult.head,object : ResultCallBack<BaseNetResponseData<UpHeadResult>>(){
            override fun call(reqid: Int, result: BaseNetResponseData<UpHeadResult>?) {
                progressDialog.dismiss()
                if(RespChecker(this@AccInfoActivity,reqid,result).checkResult()){
                    loginResult.head = result!!.data!!.head
                    loginResult.headPath = result.data!!.headPath
                    DataUtils.saveUserDataNoToken(loginResult)
                    EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
                    ToastUtils.show(this@AccInfoActivity,R.string.modfysuc)
                    runnable.run()
                }
            }
        })
    }
    /**
     * editSex, editBirthday, editNick and editAddress only choose which presenter setter starts
     * the request; editComm supplies the callback and the shared success steps.
     */
    private fun editSex(loginResult: LoginResult,sex:String,runnable: Runnable){
        editComm(loginResult, {
            mPresenter.setUserSex(sex,it)
        },runnable)
    }
    private fun editBirthday(loginResult: LoginResult,birthday:String,runnable: Runnable){
        editComm(loginResult, {
            mPresenter.setUserBirthday(birthday,it)
        },runnable)
    }
    private fun editNick(loginResult: LoginResult,nick:String,runnable: Runnable){
        editComm(loginResult, {
            mPresenter.setUserNick(nick,it)
        },runnable)
    }
    private fun editAddress(loginResult: LoginResult,address:String,runnable: Runnable){
        editComm(loginResult, {
            mPresenter.setUserAddress(address,it)
        },runnable)
    }
    /**
     * Shows a progress dialog, hands a ready callback to the lambda so the caller can start its
     * request, and on reply always dismisses the dialog. On success the copy, which already holds
     * the new value, is saved, USER_INFO_CHANGED posted, a toast shown and the runnable run;
     * otherwise nothing is saved and the runnable is skipped, so the view and mLoginResult keep
     * the old value.
     */
    private fun editComm(loginResult: LoginResult, callback: (ResultCallBack<BaseNetResponseData<VoidResult>>) -> Unit,runnable: Runnable){
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.dealing)
        progressDialog.show()
        callback(object : ResultCallBack<BaseNetResponseData<VoidResult>>(){
            override fun call(reqid: Int, result: BaseNetResponseData<VoidResult>?) {
                progressDialog.dismiss()
                if(RespChecker(this@AccInfoActivity,reqid,result).checkResult()){
                    DataUtils.saveUserDataNoToken(loginResult)
                    EventBus.post(EventBus.EventObject(BusEvent.USER_INFO_CHANGED,null))
                    ToastUtils.show(this@AccInfoActivity,R.string.modfysuc)
                    runnable.run()
                }
            }
        })
    }
    /**
     * Asks for CAMERA with request code 456 through a fresh PermissionRequest; the response opens
     * the camera only when every requested permission came back granted, otherwise nothing
     * happens.
     */
    private fun openCamera(){
        val needper = arrayOf(Manifest.permission.CAMERA)
        mPermissionReq= PermissionRequest()
        mPermissionReq!!.setResponse(object : PermissionRequest.OnResponse{
            override fun response(requestStatus: ArrayList<Int>) {
                val tmp_ar= ArrayList<Int>()
                requestStatus.forEach {
                    if(it==PermissionRequest.PERMISSION_GRANTED)
                        tmp_ar.add(it)
                }
                // Grants are counted, not matched by position: asking for one permission needs one
                // PERMISSION_GRANTED entry.
                if(tmp_ar.size== needper.size)
                // Captures a photo, crops it to 1:1, compresses it and hands it to
                // onResultCallbackListener.
                PictureSelector.create(this@AccInfoActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .withAspectRatio(1, 1) // 裁剪比例
                    .imageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                    .isCompress(true) // 是否压缩
                    .isEnableCrop(true)
                    .forResult(onResultCallbackListener);
            }
        })
        mPermissionReq!!.request(this,needper,456)
    }
    /**
     * Same flow as openCamera with two storage permissions and request code 123; both must be
     * granted, e.g. read granted and write denied gives a count of 1 against 2, so the gallery
     * never opens.
     */
    private fun openAlbum(){
        val needper = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mPermissionReq= PermissionRequest()
        mPermissionReq!!.setResponse(object : PermissionRequest.OnResponse{
            override fun response(requestStatus: ArrayList<Int>) {
                val tmp_ar= ArrayList<Int>()
                requestStatus.forEach {
                    if(it==PermissionRequest.PERMISSION_GRANTED)
                        tmp_ar.add(it)
                }
                if(tmp_ar.size== needper.size)
                    PictureSelector.create(this@AccInfoActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(1) // 单选
                        .isCompress(true) // 是否压缩
                        .isEnableCrop(true)
                        .withAspectRatio(1, 1) // 裁剪比例
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(onResultCallbackListener);
            }
        })
        mPermissionReq!!.request(this,needper,123)
    }
    /**
     * Shared result handler for camera and gallery. It takes the first item's cropped file, reads
     * its bytes, Base64-encodes them into a copy of mLoginResult and calls editHead; on success
     * the local file is drawn into img_head. Any exception is printed and swallowed, leaving the
     * avatar unchanged.
     */
    private val onResultCallbackListener= object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>) {
            try{
                if(result.isNotEmpty()){
                    val localmedia = result.first()
                    // A null cutPath turns into the string "null" here, and the exists check below
                    // then decides whether anything is sent.
                    val path = localmedia?.cutPath.toString()
                    val f= File(path)
                    if(f.exists()){
                        // use closes the stream even if readBytes throws.
                        val ar = FileInputStream(f).use { it.readBytes() }
                        val base=Base64.encodeToString(ar,Base64.DEFAULT)
                        val loginResult = mLoginResult!!.copy()
                        loginResult.head = base
                        // After a successful upload the local cropped file, not the server
                        // headPath, is shown, and with Glide's default caching instead of the
                        // cache-skipping options used in onCreate.
                        editHead(loginResult,Runnable {
                            Glide.with(this@AccInfoActivity)
                                .applyDefaultRequestOptions(RequestOptions.bitmapTransform(
                                    CircleCrop()
                                ))
                                .load(path).into(this@AccInfoActivity.findViewById<AutoAdaptiveSizeImageView>(
                                    R.id.img_head))
                        })
                    }
                }
            }
            catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        // Cancelling picks nothing and leaves the user data untouched.
        override fun onCancel() {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a returned Intent is handled; a missing "data" extra becomes an empty string, which
        // is then sent as the new value.
        if(data!=null){
            val res= data.getStringExtra("data")
            val res_str = res ?: ""
            if(requestCode== REQ_CODE_EDT_NICK){
                // The copy carries the new nickname into editNick; mLoginResult itself changes
                // only in the success runnable.
                val loginResult = mLoginResult!!.copy()
                loginResult.nick= res_str
                editNick(loginResult,res_str,Runnable {
                    this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_nick).text = res_str
                    // The stored nickname is read back from the TextView just set to res_str.
                    mLoginResult!!.nick = this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_nick).text.toString()
                })

            }
            else if(requestCode== REQ_CODE_EDT_ADDR){
                val loginResult = mLoginResult!!.copy()
                loginResult.address= res_str
                editAddress(loginResult,res_str,Runnable {
                    this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_addr).text = res_str
                    mLoginResult!!.address = this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_addr).text.toString()
                })
            }
        }
    }

    /**
     * Opens a one-column picker over sexdatas with text sized 16 and 15 times the adaptive scale.
     * Choosing an entry sends its index as a string, e.g. the second entry stores "1" and on
     * success shows sexdatas[1].
     */
    private fun openSelectSex(){
        val contentTextSize=(AutoAdaptiveSizeUtils.getSizeScale(null)*16).toInt()
        val sibTextSize=(AutoAdaptiveSizeUtils.getSizeScale(null)*15).toInt()
        // Stays 0 when no sex is stored, so the first entry is preselected.
        var selectIndex= 0
        val op= PickerOptions(1)
        op.context=this@AccInfoActivity
        op.textSizeSubmitCancel=sibTextSize
        op.textSizeContent=contentTextSize
        op.lineSpacingMultiplier=2.1f
        op.textColorConfirm=0xff4b4b5f.toInt()
        op.textColorCancel=0xff999999.toInt()
        op.bgColorTitle=Color.TRANSPARENT
        op.optionsSelectListener= OnOptionsSelectListener{options1, options2, options3, v ->
            val loginResult = mLoginResult!!.copy()
            loginResult.sex = options1.toString()
            editSex(loginResult,options1.toString(),Runnable {
                this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_sex).text = sexdatas[options1]
                mLoginResult!!.sex = options1.toString()
            })
        }
        val selector: OptionsPickerView<String> = OptionsPickerView(op)
        selector.setPicker(sexdatas)
        val sex = mLoginResult?.sex
        if(!sex.isNullOrBlank())
            // The preselected row comes from getSexInt on the current user.
            selectIndex = mLoginResult!!.getSexInt()
        selector.setSelectOptions(selectIndex)
        selector.show()
    }
    /**
     * Uses lret, else the data from stored user info, else returns and leaves the views as they
     * are; whichever user is found also becomes mLoginResult.
     */
    private fun refreshUserData(lret: LoginResult?) {
        val uinfo = lret ?: DataUtils.getUserDataOBject()?.data ?: return
        mLoginResult = uinfo
        var atxt = DataUtils.getLoastLoginAcc()
        // The account line uses the last login account if it is non-blank. Otherwise it uses
        // mobileNum when that is non-blank, else email. A null mobileNum counts as blank.
        this.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_acc).text = (
                if (atxt.isNullOrBlank()) {
                    uinfo.mobileNum.isNullOrBlank().let {
                        if (!it) {
                            uinfo.mobileNum
                        } else {
                            uinfo.email
                        }
                    }
                } else {
                    atxt
                })
        // Nickname, address and birthday are shown as stored, with no formatting.
        this.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_nick).text = (uinfo.nick)
        this.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_addr).text = (uinfo.address)
        this.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_birthday).text = (uinfo.birthday)
        val sex = uinfo.sex
        // A blank sex leaves txt_sex untouched; any exception while looking up the label, such as
        // an index outside 0 to 2, falls back to sexdatas[2].
        if (!sex.isNullOrBlank()) {
            this.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_sex).text = (
                    try {
                        sexdatas[uinfo.getSexInt()]
                    } catch (ex: Exception) {
                        sexdatas[2]
                    })
        }
        // Loads head with circle crop and Glide's default caching.
        Glide.with(this).applyDefaultRequestOptions(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).load(uinfo.head).into(this.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))

    }

    /**
     * Year-month-day picker, since only the first three type flags are true, limited from 1
     * January 1900 (Calendar months start at 0) to the current moment and opened on today's date.
     * Confirming formats the date as yyyy-MM-dd and sends it via editBirthday.
     */
    private fun openSelectBirWindow(){
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val contentTextSize=(AutoAdaptiveSizeUtils.getSizeScale(null)*16).toInt()
        val timerSelector: TimePickerView = TimePickerBuilder(
            this
        ) { date: Date?, v: View? ->
            val loginResult = mLoginResult!!.copy()
            // The pattern zero-pads, e.g. 5 March 2001 becomes "2001-03-05".
            loginResult.birthday = SimpleDateFormat("yyyy-MM-dd").format(date)
            editBirthday(loginResult,loginResult.birthday.toString(),Runnable{
                this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_birthday).text = loginResult.birthday
                mLoginResult!!.birthday=this@AccInfoActivity.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_birthday).text.trim().toString()
            })
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText(this.getString(R.string.const_label_cancel))
            .setSubmitText(this.getString(R.string.const_label_sure))
            .setContentTextSize(contentTextSize)
            .setTitleSize(20)
            .setLineSpacingMultiplier(2.1f)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(true)
            .setTitleColor(Color.BLACK)
            .setSubmitColor(0xff4b4b5f.toInt())
            .setSubCalSize((AutoAdaptiveSizeUtils.getSizeScale(null)*15).toInt())
            .setCancelColor(0xff999999.toInt())
            .setTitleBgColor(Color.WHITE)
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        // A stored birthday moves the initial selection only when it splits on "-" into exactly
        // three parts, which must be numeric for toInt; the month is reduced by 1 for Calendar,
        // e.g. "2001-03-05" sets YEAR 2001, MONTH 2, DATE 5.
        if(!mLoginResult!!.birthday.trim().isNullOrBlank()){
            val tmp_birth= mLoginResult!!.birthday!!
            val arbirth = tmp_birth.split("-")
            if(arbirth.size==3){
                val selectedCal = Calendar.getInstance()
                selectedCal.set(Calendar.YEAR,arbirth[0].toInt())
                selectedCal.set(Calendar.MONTH,arbirth[1].toInt()-1)
                selectedCal.set(Calendar.DATE,arbirth[2].toInt())
                // Called after build, so it replaces the today date given to the builder.
                timerSelector.setDate(selectedCal)
            }
        }
        timerSelector.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results to the PermissionRequest made by the last openCamera or openAlbum
        // call, which then runs its response callback.
        mPermissionReq!!.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }
}
