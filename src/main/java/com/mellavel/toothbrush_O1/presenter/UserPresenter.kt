/*
 * Most methods here turn a user account action into one UserService call, building a new service
 * for it and passing the caller's callback through unchanged. Third-party login and binding first
 * go through authorize, which clears any stored ShareSDK authorization, asks the platform for the
 * user and reports 1 on success, 0 on cancel or no platform, and -1 on error. loginByThirth and
 * bindByThirth then read the platform's stored user data to make the matching service call.
 * mOpenId must be set through setOpenId before registerByEmail or registerByPhone, or those calls
 * send an empty id.
 */
package com.mellavel.toothbrush_O1.presenter

import android.app.Activity
import android.os.Bundle

import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.google.GooglePlus
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.utils.WechatClientNotExistException

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BindAccResult
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.RegisterResult
import com.mellavel.toothbrush_O1.pojo.SendEmailYzmResult
import com.mellavel.toothbrush_O1.pojo.ShareSnResp
import com.mellavel.toothbrush_O1.pojo.UpHeadResult
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.services.UserService
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod

class UserPresenter : BasePresenter() {

    /**
     * Open id sent with both registration calls; it stays empty until setOpenId is called and
     * keeps the last value given.
     */
    private var mOpenId = ""

    /**
     * 设置OPEN ID
     */
    fun setOpenId(openId :String?) {
        // A null id becomes an empty string, so the registration calls never receive null.
        mOpenId = openId ?:""
        Log.i("des", "设置OPENID  $mOpenId")
    }

    fun login(username:String, password: String, callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?) {
        val loginEmailStr = username
        val service = UserService()

        val email = loginEmailStr.indexOf("@")>-1

        // Exactly one of the first and fourth arguments carries the username and the other is
        // empty. The third argument is "2" for email and "1" for phone.
        service.login(
                if (email) loginEmailStr else ""
                , password
                , if (email) "2" else "1"
                , if (email) "" else loginEmailStr
                , ""
                , callBack)
    }


    fun sendEmailVzm(email: String, callBack: ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>?) {
        UserService().sendEmailVzm(
                email
                , callBack
        )
    }

    /**
     * mOpenId is sent as it stands, which is empty unless setOpenId ran earlier.
     */
    fun registerByEmail(email: String, code: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<RegisterResult>>) {
        UserService().registerByEmail(
                email
                , code
                , pas
                , mOpenId
                , callBack
        )
    }

    /**
     * 手机注册
     */
    fun registerByPhone(phone: String, phoneCountryCode: String, vcode: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().registerByPhone(
                phone
                , phoneCountryCode
                , vcode
                , pas
                , mOpenId
                , callBack
        )
    }

    /**
     * 获取手机验证码
     *
     * @param phone             手机号
     * @param code              手机区号
     * @param callBack          回调
     */
    fun sendPhoneVzm(phone: String, code: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        // Prefixes the area code only when it lacks the plus, so "86" becomes "+86" while "+86" is
        // unchanged. An empty code becomes "+".
        val areaCode = if (code.startsWith("+")) code else "+$code"
        UserService().sendPhoneVzm(phone, areaCode, callBack)
    }

    /**
     * 找回密码 - 邮箱
     */
    fun resetPawByEmail(email: String, code: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<RegisterResult>>?) {
        UserService().resetPawByEmail(
                email
                , code
                , pas
                , callBack
        )
    }

    /**
     * 找回密码 - 手机
     */
    fun resetPawByPhone(phone: String, phoneCountryCode: String, vcode: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().resetPawByPhone(
                phone
                , phoneCountryCode
                , vcode
                , pas
                , callBack
        )
    }

    /**
     * 移除旧授权后重新授权并获取用户信息
     */
    fun authorize(activity: Activity, plat: Platform?,
                  resultCallBack: ResultCallBack<Platform>?) {
        // A missing platform is reported with code 0 and a null result, the same as a user cancel,
        // so callers cannot tell the two apart.
        if (plat == null) {
            resultCallBack?.call(0, null)
            return
        }
        // The listener is replaced on the shared platform object each time, so only the most
        // recent caller's callback receives the result.
        plat.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                Log.i("des", hashMap.toString())
                resultCallBack?.call(1, platform)
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                // Clears the failed authorization so the next attempt starts fresh, and reports -1
                // before any toast is shown. Only a missing WeChat client shows the p_install_wx
                // message. Every other error is only logged with its action code.
                plat.removeAccount(true)
                resultCallBack?.call(-1, platform)
                if (throwable is WechatClientNotExistException) {
                    ToastUtils.show(activity, R.string.p_install_wx)
                } else {
                    Log.e("des", "error " + throwable.message + " code:" + i)
                }
            }

            // Cancel passes a null result rather than the platform, unlike onComplete and onError.
            override fun onCancel(platform: Platform, i: Int) {
                Log.i("des", "oncancel")
                resultCallBack?.call(0, null)
            }
        }
        plat.SSOSetting(false)
        // Dropping the stored account makes showUser run a new authorization instead of reusing a
        // cached one.
        plat.removeAccount(true)
        // The activity is set before showUser so the SDK has an activity to launch its
        // authorization from.
        ShareSDK.setActivity(activity)
        // Results arrive later through the listener above, not as a return value.
        plat.showUser(null)
    }

    /**
     * Returns null until a third-party login has got past authorization, because mUserService is
     * only assigned in loginByThirth.
     */
    fun getThirthLoginOpenId(): String?{
        return mUserService?.getOpenId()
    }

    /**
     * 第三方登录
     */
    var mUserService: UserService? = null
    /**
     * Type 0 selects WeChat, 1 Google and any other value Facebook, but only types 0, 1 and 2 lead
     * to a service call.
     */
    fun loginByThirth(type: Int, activity: Activity, callBack: ResultCallBack<BaseNetResponseData<LoginResult>>) {

        authorize(activity, ShareSDK.getPlatform(when (type) {
                            0 -> Wechat.NAME
                            1 -> GooglePlus.NAME
                            else -> Facebook.NAME
                        }),
                object : ResultCallBack<Platform>() {
                    override fun call(code: Int, result: Platform?) {
                        when {
                            // A failed, cancelled or missing authorization is still reported as
                            // code 200 with an empty response object. Callers must therefore
                            // inspect the response body rather than the code.
                            code!= 1 || result == null -> {
                                callBack.call(200, BaseNetResponseData<LoginResult>())//自己处理
                            }
                            else -> {
                                // The service is kept in the field so getThirthLoginOpenId can
                                // later read the open id from this same instance.
                                mUserService = UserService()
                                when (type) {
                                    // WeChat login sends both the platform userId and the unionid,
                                    // using an empty string when the unionid is absent.
                                    0 -> mUserService!!. thirdLoginByWeixin(
                                            result.db.userId
                                            , result.db.get("unionid") ?:""
                                            , result.db.userIcon
                                            , result.db.userName
                                            , callBack
                                    )
                                    1 -> mUserService!!. thirdLoginByGoogle(
                                            result.db.userId
                                            , result.db.userIcon
                                            , result.db.userName
                                            ,callBack
                                    )
                                    2 -> mUserService!!.  thirdLoginByFacebook(
                                            result.db.userId
                                            , result.db.userIcon
                                            , result.db.userName
                                            , callBack
                                    )
                                }
                            }
                        }
                    }
                })

    }

    /**
     * Skips ShareSDK entirely: the caller supplies the Facebook id, icon and name, for example
     * taken from the response to makeFacebookUserRequest.
     */
    fun loginByFacebook(userId: String, userIcon: String, userName: String, callback: ResultCallBack<BaseNetResponseData<LoginResult>>?){
        UserService().thirdLoginByFacebook(userId,userIcon,userName,callback)
    }


    /**
     * Follows the same authorize flow and failure reporting as loginByThirth, but binds to the
     * current account and keeps no service instance.
     */
    fun bindByThirth(type: Int, activity: Activity, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>) {
        authorize(activity, ShareSDK.getPlatform(when (type) {
            0 -> Wechat.NAME
            1 -> GooglePlus.NAME
            else -> Facebook.NAME
        }),
                object : ResultCallBack<Platform>() {
                    override fun call(code: Int, result: Platform?) {
                        when {
                            code != 1 || result == null -> {
                                callBack.call(200, BaseNetResponseData<VoidResult>())//自己处理
                            }
                            else -> {
                                val service = UserService()
                                when (type) {
                                    0 -> {
                                        // 没有unionid时使用userId
                                        var userId = result.db.get("unionid")
                                        // isNullOrBlank also treats an empty or whitespace-only
                                        // unionid as absent. As a result, binding sends a single
                                        // id, whereas WeChat login sends both ids.
                                        if (userId.isNullOrBlank()) {
                                            userId = result.db.userId
                                        }
                                        service. thirdBindByWeixin(
                                                userId
                                                , result.db.userIcon
                                                , result.db.userName
                                                , callBack
                                        )
                                    }
                                    1 -> service. thirdBindByGoogle(
                                            result.db.userId
                                            , result.db.userIcon
                                            , result.db.userName
                                            ,callBack
                                    )
                                    2 -> service.  thirdBindByFacebook(
                                            result.db.userId
                                            , result.db.userIcon
                                            , result.db.userName
                                            , callBack
                                    )
                                }
                            }
                        }
                    }
                })

    }

    /**
     * 获取已经绑定账号信息
     */
    fun bindedAcc(callBack: ResultCallBack<BaseNetResponseData<BindAccResult>>?) {
        UserService().bindedAcc(callBack)
    }


    /**
     * 获取用户信息
     *
     */
    fun userInfo(callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?) {
        UserService().userInfo(callBack)
    }

    /**
     * 修改用户信息
     */
    fun edtUserInfo(loginResult: LoginResult, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        // Sends five profile fields together from one LoginResult, while the setters below each
        // send a single field.
        UserService().edtUserInfo(
                loginResult.head
                , loginResult.nick
                , loginResult.address
                , loginResult.birthday
                , loginResult.sex
                , callBack)
    }

    fun setUserAvatar(url: String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().setUserAvatar(url, callback)
    }

    fun setUserNick(nick: String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().setUserNick(nick, callback)
    }

    fun setUserAddress(address: String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().setUserAddress(address, callback)
    }

    fun setUserBirthday(birthday: String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().setUserBirthday(birthday, callback)
    }

    fun setUserSex(sex: String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().setUserSex(sex, callback)
    }

    /**
     * 通过原密码修改密码
     */
    fun modfyPawByOdPaw(newPaw: String, oldPaw: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().modfyPawByOdPaw(
                newPaw
                , oldPaw
                , callBack)
    }

    /**
     * 修改邮箱
     */
    fun modifyEmail(newEmail: String, oldEmail: String, code: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().modifyEmail(
                newEmail
                , oldEmail
                , code
                , callBack)
    }

    /**
     * 修改手机号
     */
    fun modifyPhone(newMobile: String, oldMobile: String, mobileArea: String, code: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        UserService().modifyPhone(
                newMobile
                , oldMobile
                , mobileArea
                , code
                , callBack)
    }

    /**
     * 解绑第三方
     *
     *  type       类型（0：微信、1：google、2：facebook）
     */
    fun unbindThird(type:Int, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        // The type is passed through unchanged and uses the same numbering as loginByThirth and
        // bindByThirth.
        UserService().unbindThird(
                type
                ,callBack)
    }


    /**
     * 修改头像
     */
    fun upHead(head: String, callBack: ResultCallBack<BaseNetResponseData<UpHeadResult>>?) {
        // Unlike setUserAvatar, this call returns an UpHeadResult in its response.
        UserService().upHead(
                head
                , callBack)
    }

    /**
     * 更新语言
     */
    fun updateLanguage(lang: String, callback: ResultCallBack<BaseResult>?) {
        // This call and the two below report through a plain BaseResult callback instead of
        // BaseNetResponseData.
        UserService().updateLanguage(lang, callback)
    }

    /**
     * 销毁账号
     */
    fun destroyAccount(callback: ResultCallBack<BaseResult>?) {
        UserService().destroyAccount(callback)
    }

    /**
     * 更新时区
     */
    fun updateTimezone(timezone: String, callback: ResultCallBack<BaseResult>?) {
        UserService().updateTimezone(timezone, callback)
    }

    /**
     * Queries the Facebook Graph API for the signed-in user with the current SDK access token. The
     * listed fields are requested in a single GET.
     */
    fun makeFacebookUserRequest(callback: GraphRequest.Callback?) {
        val parameters = Bundle()
        parameters.putString("fields", "picture,name,id,email,permissions")
        val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(), "/me",
                parameters,
                HttpMethod.GET,
                callback)
        // Runs in the background, and the response reaches the given callback later; nothing is
        // returned here.
        graphRequest.executeAsync()
    }

    /**
     * Looks up the share list for the given sn and passes the response to the callback.
     */
    fun getShareList(sn: String, callback: ResultCallBack<BaseNetResponseData<ShareSnResp>>?) {
        UserService().getShareList(sn, callback)
    }

    /**
     * Passes the sn and userId straight to the service, reporting through a plain BaseResult
     * callback.
     */
    fun deleteShare(sn: String, userId: String, callback: ResultCallBack<BaseResult>?) {
        UserService().deleteShare(sn, userId,callback)
    }


}
