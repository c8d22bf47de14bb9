/*
 * Wraps a remote service's account endpoints: sign-in by email, phone or third-party id,
 * registration and password reset with verification codes, profile edits, third-party binding,
 * language and timezone updates, account cancellation, and share-list handling. Each call builds a
 * fresh NetManager. If the endpoint needs a signed-in user, it adds a "token" header from
 * GlobalHelper.getToken(). It then posts a form map or a JSONObject and answers only through the
 * caller's ResultCallBack. Most handlers accept only code 200 with a non-null body and fill an
 * empty result object through BaseNetResponseData.fromJsonObject. The JSONObject-body calls,
 * getShareList and deleteShare parse any non-null body instead. Shared state is small: mOpenid,
 * which thirdLogin stores for getOpenId, and the login type that DataUtils.saveLoginTYpe records
 * after a login.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.manager.NetManager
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
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.NumUtils
import com.google.gson.Gson
import org.json.JSONObject
import java.util.TimeZone

/**
 * BaseService appears without a constructor call, so it is an interface. The only mutable field is
 * mOpenid. Apart from getOpenId, no method returns a value: results reach the caller only through
 * the callback.
 */
class UserService:BaseService {


    /**
     * Signs in with either an email or a phone number, and the map always carries all five keys,
     * whatever the caller passes for the unused ones. The password goes through NumUtils.getMD5Str
     * before it enters the map. On code 200 with a body, the login type is saved and the parsed
     * LoginResult is passed on. Any other outcome calls back with null.
     */
    fun login(email: String, password: String,loginType:String,mobileNum:String,mobileArea:String, callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?) {
        // No setHead call is made, so this request goes out without a token header.
        val netManager = NetManager()
        netManager.post(
            "/user/login",
            mapOf("email" to email, "password" to NumUtils.getMD5Str(password),"loginType" to loginType,"mobileNum" to mobileNum,"mobileArea" to mobileArea),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    // Only code 200 with a non-null body is parsed. A non-200 code and a null body
                    // both reach the callback as (code, null), so callers cannot tell these two
                    // cases apart from the result alone.
                    if (code == 200 && result != null) {
                        // JSONObject throws JSONException on a body that is not a JSON object.
                        // Nothing here catches it, unlike getShareList and the Gson-based methods
                        // further down.
                        val jsonObject = JSONObject(result)
                        // The type is stored before parsing and before the callback, on code 200
                        // alone, regardless of what the body reports. A blank mobileNum (e.g. ""
                        // or "  ") saves 1; anything else saves 0. thirdLogin uses 2 to 4 for the
                        // same setting.
                        DataUtils.saveLoginTYpe(if(mobileNum.isBlank()) 1 else 0)
                        var res = BaseNetResponseData<LoginResult>()
                        // fromJsonObject fills the empty LoginResult handed to it. Every map-based
                        // method below repeats this pattern with its own result type.
                        res.fromJsonObject(jsonObject, LoginResult())
                        // Inside run, this is the callback. A null callback makes the remaining
                        // handling a no-op, but the login type above has already been saved.
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        // Reached for any code other than 200, or for a null body with code 200.
                        // The caller gets the same code and no data.
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Fetches the signed-in user's profile as a LoginResult. With no stored token it returns at
     * once and the callback is never called, so callers must not wait on a response in that case.
     */
    fun userInfo( callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?) {
        // Every token-based method repeats this guard, and each one likewise returns without
        // calling back.
        var token =GlobalHelper.getToken()
        if(token==null)return
        val netManager = NetManager()
        // The header is set before post; each token-bearing method here keeps that order.
        netManager.setHead(mapOf("token" to token))
        // The form map is empty, so the token header alone identifies the user.
        netManager.post("/user/info", mapOf<String,String>(),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<LoginResult>()
                        res.fromJsonObject(jsonObject, LoginResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Posts all five profile fields together to /user/update, and each key is present even when
     * its value is empty. To send a single key instead, use updateUserInfo through the set*
     * wrappers.
     */
    fun edtUserInfo(head: String, nick: String, address:String,birthday:String,sex:String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null)return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/update",
            mapOf("head" to head, "nick" to nick,"address" to address,"birthday" to birthday,"sex" to sex),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * The set* wrappers differ only in the key they give updateUserInfo: "head", "nick",
     * "address", "birthday" or "sex".
     */
    fun setUserAvatar(url:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        updateUserInfo("head",url,callback)
    }

    fun setUserNick(nick:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        updateUserInfo("nick",nick,callback)
    }

    fun setUserAddress(address:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        updateUserInfo("address",address,callback)
    }

    fun setUserBirthday(birthday:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        updateUserInfo("birthday",birthday,callback)
    }

    fun setUserSex(sex:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        updateUserInfo("sex",sex,callback)
    }

    /**
     * Posts a one-entry map {key: value} to /user/info/update, a different path from edtUserInfo's
     * /user/update. The key is not checked, so any string a caller passes becomes the form field
     * name.
     */
    fun updateUserInfo(key:String, value:String, callback: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null)return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        // mapOf(key to value) with key "nick" and value "Ann" sends exactly one field, nick=Ann.
        netManager.post("/user/info/update", mapOf(key to value),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        val res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callback?.run {
                            this.call(code, res)
                        }
                    } else {
                        callback?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Requests an email verification code. No token header is set, and the reply is parsed into
     * SendEmailYzmResult.
     */
    fun sendEmailVzm(email: String, callBack: ResultCallBack<BaseNetResponseData<SendEmailYzmResult>>?){
        val netManager = NetManager()
        netManager.post("/user/email/code",
            mapOf("email" to email),
            object : ResultCallBack<String?>() {
                // Inside this callback, code is the response status. The request map was built
                // before the call, so the outer parameters are not read here.
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<SendEmailYzmResult>()
                        res.fromJsonObject(jsonObject, SendEmailYzmResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Holds the last openid passed to thirdLogin, written before that request goes out; it is ""
     * until then. It is not cleared when the request fails, and the class writes it nowhere else.
     */
    var mOpenid=""
    /**
     * 邮箱注册
     */
    fun registerByEmail(email: String, code: String, pas: String,openid:String, callBack: ResultCallBack<BaseNetResponseData<RegisterResult>>?) {
        // Registers with email, verification code and hashed password, plus the device's default
        // timezone id (such as "Europe/Berlin") and the openid as passed. The verification code
        // parameter is named code. The map is built before the callback, so the map carries that
        // value.
        val netManager = NetManager()
        netManager.post("/user/email/sign",
            mapOf("email" to email, "code" to code, "password" to NumUtils.getMD5Str(pas),"timezone" to TimeZone.getDefault().id,"openid" to openid),
            object : ResultCallBack<String?>() {
                // Here code is the status from NetManager, shadowing the verification-code
                // parameter of the same name.
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<RegisterResult>()
                        res.fromJsonObject(jsonObject, RegisterResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     *重置邮箱密码
     */
    fun resetPawByEmail(email: String, code: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<RegisterResult>>?){
        // Sends the same fields as registerByEmail, minus openid, to /user/email/password. The
        // reply is parsed as RegisterResult too.
        val netManager = NetManager()
        netManager.post("/user/email/password",
            mapOf("email" to email, "code" to code, "password" to NumUtils.getMD5Str(pas),"timezone" to TimeZone.getDefault().id),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<RegisterResult>()
                        res.fromJsonObject(jsonObject, RegisterResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Phone sign-up. mobileArea goes out exactly as passed, unlike modifyPhone, which adds a
     * leading "+" when it is missing. The password is hashed and the timezone comes from the
     * device.
     */
    fun registerByPhone(phone: String,phoneCountryCode:String, vcode: String, pas: String,openid:String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        val netManager = NetManager()
        netManager.post("/user/mobile/sign",
            mapOf("mobileNum" to phone, "mobileArea" to phoneCountryCode, "password" to NumUtils.getMD5Str(pas),"code" to vcode,"timezone" to TimeZone.getDefault().id,"openid" to openid ),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Phone counterpart of resetPawByEmail. Area, number and code are sent unchanged, and the
     * reply is parsed into VoidResult.
     */
    fun resetPawByPhone(phone: String,phoneCountryCode:String, vcode: String, pas: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        val netManager = NetManager()
        netManager.post("/user/mobile/password",
            mapOf("mobileNum" to phone, "mobileArea" to phoneCountryCode, "password" to NumUtils.getMD5Str(pas),"code" to vcode,"timezone" to TimeZone.getDefault().id),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Here code is the country area code, sent as "mobileArea" without any "+" handling. Inside
     * the callback, the name code refers to the response status instead.
     */
    fun sendPhoneVzm(phone: String,code:String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        val netManager = NetManager()
        netManager.post("/user/mobile/code",
            mapOf("mobileArea" to code, "mobileNum" to phone,"timezone" to TimeZone.getDefault().id),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * The Google and Facebook sign-ins pass "" as unionid; only thirdLoginByWeixin forwards a real
     * one.
     */
    fun thirdLoginByGoogle(userId: String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?){
        thirdLogin(userId,"","google",head,nick,callBack)
    }

    /**
     * The bind wrappers pass no unionid at all, since thirdBind has no such parameter.
     */
    fun thirdBindByGoogle(userId: String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        thirdBind(userId,"google",head,nick,callBack)
    }

    fun thirdLoginByFacebook(userId: String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?){
        thirdLogin(userId,"","facebook",head,nick,callBack)
    }

    fun thirdBindByFacebook(userId: String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        thirdBind(userId,"facebook",head,nick,callBack)
    }


    fun thirdLoginByWeixin(userId: String,unionid:String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?){
        thirdLogin(userId,unionid,"weixin",head,nick,callBack)
    }

    fun thirdBindByWeixin(userId: String,head:String,nick:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        thirdBind(userId,"weixin",head,nick,callBack)
    }

    /**
     * Returns the openid from the most recent thirdLogin call, even if that request failed, or ""
     * if there has been none.
     */
    fun getOpenId():String{
        return mOpenid
    }

    /**
     * type google/facebook/weixin
     */
    fun thirdLogin(openid: String,unionid:String, type:String,head:String,nick:String, callBack: ResultCallBack<BaseNetResponseData<LoginResult>>?) {
        // Signs in with a third-party id. mOpenid is written before posting, so getOpenId reports
        // the new id straight away. On code 200 the login type is saved: "weixin" gives 2,
        // "google" gives 3, and any other type, including "facebook", gives 4.
        val netManager = NetManager()
        mOpenid =openid
        netManager.post(
            "/third/android/login",
            mapOf("openid" to openid, "unionid" to unionid, "type" to type,
                "head" to head, "nick" to nick,
                "timezone" to TimeZone.getDefault().id),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {

                        // As in login, this runs before parsing and on code 200 alone. A type
                        // string other than the three named still stores 4.
                        DataUtils.saveLoginTYpe(if(type == "weixin") 2 else (if(type =="google") 3 else 4))
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<LoginResult>()
                        // lr is kept in a local so its head and nick can be patched after
                        // fromJsonObject fills it.
                        var lr = LoginResult();
                        res.fromJsonObject(jsonObject, lr)
                        // If the parsed head is blank, e.g. "" or "   ", the head the caller
                        // passed in is used; nick is handled the same way below. Only the parsed
                        // object changes, and nothing is sent back to the server.
                        if(lr.head.trim().isBlank()){
                            lr.head=head
                        }
                        if(lr.nick.trim().isBlank()){
                            lr.nick=nick
                        }

                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }


    /**
     * Links a third-party id to the signed-in account and requires a token. Unlike thirdLogin, it
     * leaves mOpenid and the stored login type untouched.
     */
    fun thirdBind(openid: String, type:String,head:String,nick:String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null)return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post(
            "/third/bind",
            mapOf("openid" to openid,"type" to type,
                "head" to head, "nick" to nick,
                "timezone" to TimeZone.getDefault().id),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }


    /**
     * Lists the bound third-party accounts into BindAccResult. The form is empty, so the token
     * alone identifies the user.
     */
    fun bindedAcc( callBack: ResultCallBack<BaseNetResponseData<BindAccResult>>?) {
        var token =GlobalHelper.getToken()
        if(token==null)return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/third/list", mapOf<String,String>(),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        var res = BaseNetResponseData<BindAccResult>()
                        res.fromJsonObject(jsonObject, BindAccResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Both the new and the old password go through NumUtils.getMD5Str, so neither plain string
     * enters the map.
     */
    fun modfyPawByOdPaw(newPaw: String,oldPaw:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null) return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/password",
            mapOf("newPassword" to NumUtils.getMD5Str(newPaw), "oldPassword" to NumUtils.getMD5Str(oldPaw)),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * The map is built before the callback, so "code" in it is the verification code. Inside
     * call() the same name is the response status.
     */
    fun modifyEmail(newEmail: String,oldEmail: String,code: String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        var token =GlobalHelper.getToken()
        if(token==null) return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/email/change",
            mapOf("oldEmail" to oldEmail, "newEmail" to newEmail,"code" to code),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Changes the phone number using a verification code. Only this method adjusts the area string
     * before sending it.
     */
    fun modifyPhone(newMobile: String,oldMobile: String,mobileArea: String,code: String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        var token =GlobalHelper.getToken()
        if(token==null) return
        val netManager = NetManager()
        // Normalises the area code: "86" becomes "+86", "+86" stays as it is, and an empty string
        // becomes "+".
        val areaStr =if(mobileArea.startsWith("+")) mobileArea else "+"+mobileArea
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/mobile/change",
            mapOf("oldMobile" to oldMobile, "newMobile" to newMobile,"code" to code,"mobileArea" to areaStr),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Maps the int to a provider name: 0 gives "weixin", 1 gives "google", and any other value
     * gives "facebook". These numbers differ from the 2/3/4 login types that thirdLogin saves. A
     * stored login type therefore cannot be passed here as is: a stored 3 for Google would unbind
     * "facebook".
     */
    fun unbindThird(type:Int,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null) return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/third/unbind",
            mapOf("type" to if(type==0) "weixin" else (if(type ==1 ) "google" else "facebook")),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)

                        var res = BaseNetResponseData<VoidResult>()
                        res.fromJsonObject(jsonObject, VoidResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Posts a head value to /user/head and parses an UpHeadResult. setUserAvatar, by contrast,
     * goes through /user/info/update.
     */
    fun upHead(head:String,callBack: ResultCallBack<BaseNetResponseData<UpHeadResult>>?){
        var token =GlobalHelper.getToken()
        if(token==null) return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/head", mapOf("head" to head),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        var res = BaseNetResponseData<UpHeadResult>()
                        res.fromJsonObject(jsonObject, UpHeadResult())
                        callBack?.run {
                            this.call(code, res)
                        }
                    } else {
                        callBack?.run {
                            this.call(code, null)
                        }
                    }
                }
            })
    }

    /**
     * Sends {"lang": lang} as a JSON body rather than a form map. Any non-null body is parsed by
     * Gson into BaseResult whatever the code, so callers must check the status themselves. A null
     * body and a parse failure both give null.
     */
    fun updateLanguage(lang:String, callback: ResultCallBack<BaseResult>?){
        // The elvis return exits with no stored token, so the callback is never called in that
        // case.
        val token =GlobalHelper.getToken()?:return
        val netManager = NetManager()
        val jsonObject = JSONObject()
        jsonObject.put("lang",lang)
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/lang", jsonObject,
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if(result==null){
                        callback?.run {
                            callback.call(code, null)
                        }
                    }else{
                        // The try expression yields the parsed BaseResult, or null after the stack
                        // trace is printed when Gson throws on malformed JSON.
                        val r = try {
                            Gson().fromJson(result,BaseResult::class.java)
                        }catch (e:Exception){
                            e.printStackTrace()
                            null
                        }
                        callback?.run {
                            callback.call(code, r)
                        }
                    }
                }
            })
    }

    /**
     * Cancels the account by posting an empty JSON body; only the token identifies the account.
     * The reply is handled as in updateLanguage.
     */
    fun destroyAccount(callback: ResultCallBack<BaseResult>?){
        val token =GlobalHelper.getToken()?:return
        val netManager = NetManager()
        val jsonObject = JSONObject()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/cancel", jsonObject,
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if(result==null){
                        callback?.run {
                            callback.call(code, null)
                        }
                    }else{
                        val r = try {
                            Gson().fromJson(result,BaseResult::class.java)
                        }catch (e:Exception){
                            e.printStackTrace()
                            null
                        }
                        callback?.run {
                            callback.call(code, r)
                        }
                    }
                }
            })
    }

    /**
     * No token is read and no header is set, so this request goes out even when no user is signed
     * in, and the method never returns early.
     */
    fun updateTimezone(timezone: String,callback: ResultCallBack<BaseResult>?){
        val netManager = NetManager()
        val jsonObject = JSONObject()
        jsonObject.put("timezone",timezone)
        // Uses the JSONObject overload of post, like updateLanguage, with {"timezone": timezone}
        // as the body.
        netManager.post("/user/timezone", jsonObject,
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if(result==null){
                        callback?.run {
                            callback.call(code, null)
                        }
                    }else{
                        val r = try {
                            Gson().fromJson(result,BaseResult::class.java)
                        }catch (e:Exception){
                            e.printStackTrace()
                            null
                        }
                        callback?.run {
                            callback.call(code, r)
                        }
                    }
                }
            })
    }

    /**
     * Fetches the share list for a device sn, sending only "sn" in the form.
     */
    fun getShareList(sn : String,callBack: ResultCallBack<BaseNetResponseData<ShareSnResp>>?){
        val netManager = NetManager()
        netManager.post("/user/follow/list", mapOf("sn" to sn),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    // There is no token and no status check here. Any non-null body, whatever the
                    // code, is parsed into ShareSnResp and passed on; a body that cannot be parsed
                    // reaches the callback as null.
                    if(result==null){
                        callBack?.run {
                            callBack.call(code, null)
                        }
                    }else{
                        // The JSONObject is built inside the try, so malformed JSON ends in the
                        // catch instead of escaping, as it would in the map-based methods above.
                        val res: BaseNetResponseData<ShareSnResp>? = try {
                            val json = JSONObject(result)
                            val parsed = BaseNetResponseData<ShareSnResp>()
                            parsed.fromJsonObject(json, ShareSnResp())
                            parsed
                        }catch (e:Exception){
                            e.printStackTrace()
                            null
                        }
                        callBack?.run {
                            callBack.call(code, res)
                        }
                    }
                }
            })
    }

    /**
     * Removes a user from the share list of sn, using the lowercase form key "userid". The reply
     * is parsed by Gson with no status check, as in updateLanguage, and with no token the method
     * exits without calling back.
     */
    fun deleteShare(sn:String, userId:String, callback: ResultCallBack<BaseResult>?){
        val token =GlobalHelper.getToken()?:return
        val netManager = NetManager()
        netManager.setHead(mapOf("token" to token))
        netManager.post("/user/follow/delete", mapOf(
            "sn" to sn,
            "userid" to userId,
            ),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if(result==null){
                        callback?.run {
                            callback.call(code, null)
                        }
                    }else{
                        val r = try {
                            Gson().fromJson(result, BaseResult::class.java)
                        }catch (e:Exception){
                            e.printStackTrace()
                            null
                        }
                        callback?.run {
                            callback.call(code, r)
                        }
                    }
                }
            })
    }



}
