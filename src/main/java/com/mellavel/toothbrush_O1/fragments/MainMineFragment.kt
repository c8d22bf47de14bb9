/*
 * Fragment for the account and settings screen. Each row in the inflated layout goes to one click
 * handler that opens a settings activity. The account-info row instead fetches user info from the
 * server behind a progress dialog, saves it and opens AccInfoActivity with it. The nickname,
 * account and avatar come from user data stored through DataUtils. They are redrawn on every
 * USER_INFO_CHANGED bus event, through a listener that is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.mellavel.toothbrush_O1.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mellavel.toothbrush_O1.AboutActivity
import com.mellavel.toothbrush_O1.AccInfoActivity
import com.mellavel.toothbrush_O1.AccSafeSettingActivity
import com.mellavel.toothbrush_O1.CommSettingActivity
import com.mellavel.toothbrush_O1.NotifySettingActivity
import com.mellavel.toothbrush_O1.PrivPermSettingActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.UserNavChActivity
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class MainMineFragment: BaseFragment(), View.OnClickListener {
    private var mContentView: View? = null
    val mPresenter = UserPresenter()
    private var mEvent: EventBus.Event? = null
    companion object {
        /**
         * Creates the fragment with an empty arguments bundle, so arguments is non-null but holds
         * no keys.
         */
        fun newInstance(): MainMineFragment {
            val args = Bundle()
            val fragment = MainMineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Looks up each row again in mContentView and compares it with the clicked view; the first
     * match wins, and a view that matches no row does nothing.
     */
    override fun onClick(p0: View?) {
        if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_to_setting_notify)) {
            startActivity(Intent(context, NotifySettingActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_priv_setting)) {
            startActivity(Intent(context, PrivPermSettingActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_commsetting)) {
            startActivity(Intent(context, CommSettingActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_ac_safe_setting)) {
            startActivity(Intent(context, AccSafeSettingActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_user_nav)) {
            startActivity(Intent(context, UserNavChActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_about)) {
            startActivity(Intent(context, AboutActivity::class.java))
        } else if (p0 == mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.ac_info)) {
            // The non-null assertion relies on clicks only coming from rows wired in onCreateView,
            // which is where mContentView is set.
            val viewContext = mContentView!!.context
            val dlg = CProgressDialog(viewContext)
            dlg.setMessage(R.string.loading)
            dlg.show()
            mPresenter.userInfo(object: ResultCallBack<BaseNetResponseData<LoginResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<LoginResult>?) {
                    // The dialog is dismissed before the attachment check, so it is closed even
                    // when the response arrives after the fragment has detached.
                    dlg?.dismiss()
                    // Does nothing if the fragment is no longer attached when the response arrives.
                    val act = activity ?: return
                    // Only when RespChecker accepts the code and result is result.data assumed
                    // non-null. The data is both passed as the "data" extra and saved without the
                    // token before the activity starts.
                    if (RespChecker(act, code, result).checkResult()) {
                        val intent = Intent(context, AccInfoActivity::class.java)
                        intent.putExtra("data", result!!.data)
                        DataUtils.saveUserDataNoToken(result!!.data!!)
                        startActivity(intent)
                    }
                }
            })
        }
    }
    /**
     * Becomes true once onCreateView has run; no code here clears mContentView afterwards.
     */
    fun isInited():Boolean {
        return mContentView != null
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.ac_main_frg_mine, container, false)
        mContentView = contentView
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_to_setting_notify)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_priv_setting)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_commsetting)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_ac_safe_setting)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_user_nav)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_about)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveLinearLayout>(R.id.ac_info)?.setOnClickListener(this)
        mContentView?.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_country)?.apply {
            // Shows the region's language label, or an empty string when no region item is stored.
            text = app.getCommShared().getRegionItem()?.lang ?: ""
        }
        // The stored user data is drawn once here; later changes arrive through the bus listener
        // below.
        refreshUserData()

        // Registered on every view creation, replacing any earlier registration; the last one is
        // unregistered in onDestroy.
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                if (obj.eventType == BusEvent.USER_INFO_CHANGED) {
                    refreshUserData()
                }
            }

        }
        EventBus.register(mEvent!!)
        return mContentView
    }

    /**
     * Redraws the nickname, account and avatar from stored user data. The account lookup requires
     * both the stored object and its data to be non-null.
     */
    private fun refreshUserData() {
        val userData = DataUtils.getUserDataOBject();
        mContentView?.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_nick)?.apply {
            // A null nick becomes "", and an empty one shows the default nickname. For example,
            // null or "" shows default_nickname, and "Ann" shows "Ann".
            val nick = userData?.data?.nick.let {it ?: ""}
            text = if (nick.isEmpty()) app.resources.getString(R.string.default_nickname) else userData?.data?.nick
        }
        // Login type 0 shows the mobile number and 1 shows the email. Any other type prefers the
        // mobile number unless it is null or blank: with type 2, mobile "  " and email "a@b",
        // "a@b" is shown.
        val acc = when(DataUtils.getLoginTYpe()) {
            0-> userData!!.data!!.mobileNum
            1-> userData!!.data!!.email
            else->  userData!!.data!!.let{if(!it.mobileNum.isNullOrBlank()) it.mobileNum else it.email}
        }
        mContentView?.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_acc)?.apply {
            text = acc
        }

        // The avatar has three sources: the bundled logo, a remote URL, or inline Base64 image
        // bytes. Each is cropped to a circle.
        if (mContentView != null) {
            // A null or whitespace-only headPath falls back to the bundled logo.
            if (userData?.data?.headPath == null ||  userData?.data?.headPath!!.trim().isEmpty()) {
                Glide.with(this).applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop())).load(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logoea)).into(mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
            } else {
                val headPath = userData!!.data!!.headPath!!
                if (headPath.toLowerCase().startsWith("http://")  || headPath.toLowerCase().startsWith("https://") ) {
                    Glide.with(this).applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop())).load(headPath).into(mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
                } else {
                    // Not a URL: the head image is stored as Base64-encoded bytes
                    try {
                        // If the Base64 decoding throws, the exception is printed and the current
                        // avatar is left unchanged.
                        val data = Base64.decode(headPath, Base64.DEFAULT);
                        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size);
                        Glide.with(this).applyDefaultRequestOptions(RequestOptions.bitmapTransform(CircleCrop())).load(bitmap).into(mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.img_head))
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }
    }

    /**
     * Unregisters the listener from the most recent onCreateView, so it stops redrawing after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
    }
}
