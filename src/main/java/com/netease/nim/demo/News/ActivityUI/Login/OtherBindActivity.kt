/*
 * Collects a phone number and SMS code, chosen by the "type" extra, to bind a phone after
 * third-party sign-in, to register and link a third-party account, to bind from the profile
 * screen, or to complete user info. A click validates the number, then either requests a code with
 * a 60-second countdown or submits the binding. A successful reply is written to shared
 * preferences and Preferences. Type 1 also logs into the IM service before next() returns
 * RESULT_OK, opens the info-completion screen or starts the main screen. Rx subscriptions share
 * one CompositeDisposable that is cleared in onDestroy.
 */
package com.netease.nim.demo.News.ActivityUI.Login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.hm.op.yg_news.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.Base.BaseActivity
import com.netease.nim.demo.News.Bean.BaseTo
import com.netease.nim.demo.News.Bean.DataErrException
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.OtherLoginBean
import com.netease.nim.demo.News.Bean.User
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.StringUtils.removeAnyTypeStr
import com.netease.nim.demo.News.Utils.ToolsUtils.isConnectInternet
import com.netease.nim.demo.News.Utils.ToolsUtils.isMobileNO
import com.netease.nim.demo.News.Utils.ToolsUtils.showMsg
import com.netease.nim.demo.News.View.LoadingView
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.demo.login.RegisterWS_InfoActivity
import com.netease.nim.demo.main.activity.MainActivity
import com.netease.nim.demo.utils.AppSharePreferenceMgr
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.xutils.view.annotation.Event
import org.xutils.view.annotation.ViewInject

import java.util.concurrent.TimeUnit

/**
 * 绑定手机号。extra "type"：0 第三方登录的帐号还没有手机号；1 第三方登录失败，用手机号注册并关联第三方帐号；
 * 2 我的界面绑定手机号（返回 RESULT_OK）；3 完善个人信息（返回 RESULT_OK）
 */
class OtherBindActivity : BaseActivity() {
    @ViewInject(R.id.ed_sjhm)
    private lateinit var editPhone: EditText

    @ViewInject(R.id.ed_yzm)
    private lateinit var editYzm: EditText

    @ViewInject(R.id.txt_get_yzm)
    private lateinit var txtGetYzm: TextView

    private var type = 0
    /**
     * Seconds left before another code may be requested; 0 means a request is allowed.
     */
    private var time = 0
    private val disposables = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.other_bind

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, which uses the same title as type 2.
        type = intent.getIntExtra("type", 0)
        mLoadingDialog = LoadingView(this)
        txtTitle.text = when (type) {
            1 -> "关联手机号"
            3 -> "完善个人信息"
            else -> "绑定手机号"
        }
        txtTitle.typeface = DemoCache.typeface
        ivRight.visibility = View.GONE
        ivLeft.setOnClickListener { finish() }
    }

    @Event(R.id.txt_get_yzm, R.id.txt_bind)
    private fun onViewClick(view: View) {
        // Checks run in order: empty, format, then network. Only after that does the clicked view
        // decide, so the countdown blocks code requests but never the bind button.
        val phone = editPhone.text.toString().trim()
        if (phone.isEmpty()) {
            showMsg(this, "手机号码不可为空！")
        } else if (!isMobileNO(phone)) {
            showMsg(this, "手机号码格式错误！")
        } else if (!isConnectInternet(this)) {
            showMsg(this, R.string.err_network)
        } else if (view.id == R.id.txt_bind) {
            bind(phone)
        } else if (time > 0) {
            showMsg(this, "${time}秒后重试！")
        } else {
            sendCode(phone)
        }
    }

    /**
     * Every request carries the stored UID and the stored token passed through removeAnyTypeStr,
     * wrapped together with the caller's parameters.
     */
    private fun httpTo(map: HashMap<String, Any>): HttpTo {
        val base = BaseTo(this)
        base.uid = mSharedPreferences.getString("UID", "")
        base.token = removeAnyTypeStr(mSharedPreferences.getString("token", ""))
        val to = HttpTo()
        to.base = base
        to.params = map
        return to
    }

    private fun sendCode(phone: String) {
        // Dismissed in doOnNext once the code request succeeds, or in showErr if it fails.
        mLoadingDialog.show()
        val map = HashMap<String, Any>()
        map["phone"] = phone
        // After the code request succeeds, the stream switches to a timer that emits 0 to 60, one
        // value per second starting at once, 61 ticks in all. intervalRange emits on RxJava's
        // computation scheduler by default, so a second observeOn moves the ticks back to the main
        // thread.
        disposables.add(RetrofitDataUtils.sendBindCode(httpTo(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    mLoadingDialog.dismiss()
                    showMsg(this, "验证码已发送，请注意查收！")
                }
                .flatMap { Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Tick 0 gives time 60 and shows a countdown of 60. Tick 60 gives 0, restores
                    // the send label and lets onViewClick request a code again.
                    time = 60 - it.toInt()
                    txtGetYzm.text = if (time <= 0) "发送验证码" else "验证码（$time）"
                }, { showErr(it) }))
    }

    private fun bind(phone: String) {
        val code = editYzm.text.toString().trim()
        // Checked before the loading dialog or any request, so an empty code costs no network
        // call.
        if (code.isEmpty()) {
            showMsg(this, "请输入验证码！")
            return
        }
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["msgCode"] = code
        val call = if (type == 1) {//注册并关联第三方帐号
            // When the saved third-party profile parses to null, each of its fields is sent as an
            // empty string.
            val other = JSON.parseObject(AppSharePreferenceMgr.get(this, "OtherLoginBean", "") as String, OtherLoginBean::class.java)
            map["uniqueId"] = other?.userId ?: ""
            map["origin"] = "wechat"
            map["nickName"] = other?.name ?: ""
            map["avatar"] = other?.headImageUrl ?: ""
            map["jpushId"] = JPushInterface.getRegistrationID(this)
            map["jpushTag"] = "v1.2"
            RetrofitDataUtils.otherRegist(httpTo(map))
        } else {
            RetrofitDataUtils.otherBind(httpTo(map))
        }
        mLoadingDialog.show()
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A reply without a user throws here; RxJava routes that to the error
                    // consumer, so showErr shows the generic data error.
                    val user = it.user!!
                    mEditor.putString("LOGIN_NAME_NEWS", user.phone)
                    mEditor.putInt("userStatus", user.type)
                    mEditor.putString("UID", user.uid)
                    mEditor.putString("token", user.token)
                    mEditor.putString("userNum", user.userNum)
                    mEditor.putString("LOGIN_NAME", user.userNum)
                    mEditor.putString("NAME", user.nickName)
                    mEditor.putInt("SEX", user.sex)
                    // commit writes synchronously, so the values are stored before the IM login or
                    // the next screen reads them.
                    mEditor.commit()
                    Preferences.saveUserPhone(user.phone)
                    Preferences.saveUserType(user.type.toString())
                    // Only type 1 created a new account that still needs an IM login; other types
                    // go straight to next.
                    if (type == 1) loginIm(user) else next(user)
                }, { showErr(it) }))
    }

    /** 新注册的帐号登录云信 */
    private fun loginIm(user: User) {
        // The account number is the IM account and yxPassword is its token. Only on success are
        // they cached in DemoCache and Preferences; failures show the text mapped by
        // DemoCache.getErrCodeMsg.
        NimUIKit.login(LoginInfo(user.userNum, user.yxPassword), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                DemoCache.setAccount(user.userNum)
                Preferences.saveUserAccount(user.userNum)
                Preferences.saveUserToken(user.yxPassword)
                Preferences.saveUserUniqueid(user.uniqueId)
                next(user)
            }

            override fun onFailed(code: Int) {
                mLoadingDialog.dismiss()
                showMsg(this@OtherBindActivity, DemoCache.getErrCodeMsg(code))
            }

            override fun onException(exception: Throwable) {
                mLoadingDialog.dismiss()
                showMsg(this@OtherBindActivity, R.string.login_exception)
            }
        })
    }

    /**
     * Types 2 and 3 hand RESULT_OK back to the caller. Types 0 and 1 go to the main screen, first
     * through info completion when completeInformation is 0.
     */
    private fun next(user: User) {
        mLoadingDialog.dismiss()
        showMsg(this, "手机号绑定成功！")
        if (type > 1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (user.completeInformation == 0) {//未完善用户信息
            startActivityForResult(Intent(this, RegisterWS_InfoActivity::class.java), 1)
        } else {
            MainActivity.start(this, null)
            finish()
        }
    }

    /**
     * Request code 1 is the info-completion screen; if it returns anything but RESULT_OK, this
     * screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            MainActivity.start(this, null)
            finish()
        }
    }

    /**
     * DataErrException carries a server-supplied message; any other error shows the generic data
     * error.
     */
    private fun showErr(it: Throwable) {
        it.printStackTrace()
        mLoadingDialog.dismiss()
        if (it is DataErrException) {
            showMsg(this, it.myMessage)
        } else {
            showMsg(this, R.string.err_data)
        }
    }

    override fun onDestroy() {
        // Disposes pending requests and the countdown so none of their callbacks touch views after
        // the activity is gone.
        disposables.clear()
        super.onDestroy()
    }
}
