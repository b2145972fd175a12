/*
 * Logs a user in with a phone number plus either a password or an SMS code, or through a WeChat
 * authorization passed on to a server login, then signs into the NIM instant-messaging layer and
 * routes to the next screen. xUtils injects the views, and clicks arrive in onViewClick. userLogin
 * or doOtherLogin builds an HttpTo request, sends it through RetrofitDataUtils on RxJava, stores
 * the returned user fields in shared preferences, posts a RegisterEven over EventBus and calls
 * userLoginIm, whose success runs saveLoginInfo and then enterView. The `type` field, set by the
 * mode checkbox, picks the request and its parameters, and `sel` from the fragment arguments picks
 * where enterView goes. All subscriptions share one CompositeDisposable, which onDestroy clears
 * while also stopping the countdown and unregistering from EventBus.
 */
package com.netease.nim.demo.News.ActivityUI.Login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.PlatformDb
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.alibaba.fastjson.JSON
import com.hm.op.yg_news.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.ActivityUI.WebViewActivity
import com.netease.nim.demo.News.Base.BaseFragment
import com.netease.nim.demo.News.Bean.BaseTo
import com.netease.nim.demo.News.Bean.DataErrException
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.OtherLoginBean
import com.netease.nim.demo.News.Bean.RegisterEven
import com.netease.nim.demo.News.Bean.User
import com.netease.nim.demo.News.Utils.IsInstallWeChatOrAliPay.isWeixinAvilible
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.StringUtils.removeAnyTypeStr
import com.netease.nim.demo.News.Utils.ToolsUtils.isConnectInternet
import com.netease.nim.demo.News.Utils.ToolsUtils.isMobileNO
import com.netease.nim.demo.News.Utils.ToolsUtils.showLog
import com.netease.nim.demo.News.Utils.ToolsUtils.showMsg
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.demo.config.preference.UserPreferences
import com.netease.nim.demo.login.RegisterWS_InfoActivity
import com.netease.nim.demo.main.activity.MainActivity
import com.netease.nim.demo.utils.AppSharePreferenceMgr
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.common.util.string.MD5
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xutils.view.annotation.Event
import org.xutils.view.annotation.ViewInject

/**
 * 登录注册
 */
class LoginFragment : BaseFragment(), PlatformActionListener {
    /**
     * Phone number field; initView prefills it from the stored LOGIN_NAME_NEWS, and onMessageEvent
     * overwrites it whenever a RegisterEven arrives.
     */
    @ViewInject(R.id.ed_sjhm)
    private lateinit var editPhoneNum: EditText

    @ViewInject(R.id.cb_mm_one)
    private lateinit var checkPwd: CheckBox //显示/隐藏密码

    @ViewInject(R.id.ed_yzm)
    private lateinit var editYzm: EditText

    @ViewInject(R.id.ed_mm_one)
    private lateinit var editPwd: EditText

    /**
     * Checked shows the password row and sets type to 2; unchecked shows the code row and sets
     * type to 3, which is the value userLogin reads.
     */
    @ViewInject(R.id.ch_box_type)
    private lateinit var checkBox: CheckBox //验证码登录和密码登录

    @ViewInject(R.id.rl_mm)
    private lateinit var relativeLayoutMM: RelativeLayout

    @ViewInject(R.id.rl_yzm)
    private lateinit var relativeLayoutYZM: RelativeLayout

    /**
     * Shows the resend countdown as "验证码（n）" while waiting and returns to its send label when the
     * count reaches 0.
     */
    @ViewInject(R.id.txt_get_yzm)
    private lateinit var textView: TextView//获取验证码

    @ViewInject(R.id.id_wechat)
    private lateinit var id_wechat: Button
    /**
     * Unchecking this box makes txt_dl and id_wechat unclickable and gray, and checking it
     * restores both.
     */
    @ViewInject(R.id.ch_box_null)
    private lateinit var ch_box_null: CheckBox //是否同意注册协议
    @ViewInject(R.id.txt_dl)
    private lateinit var txt_dl: TextView

    /**
     * Receives the codes posted by onComplete (0 QQ, 1 WeChat, 2 Sina Weibo) and reads the
     * PlatformDb stored in db, so db must be assigned before the message is sent; the handler is
     * bound to the looper of the thread that constructs the fragment, so this work runs there
     * rather than on the ShareSDK callback thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val token = db!!.token
                val userID = db!!.userId//QQ用户ID
                val userIcon = db!!.userIcon
                val userName = db!!.userName

            } else if (msg.what == 1) {
                val token = db!!.token
                val userID = db!!.userId//wechat用户ID
                val userIcon = db!!.userIcon
                val userName = db!!.userName
                // Saves the WeChat token, user id, icon and name as one JSON string under
                // "OtherLoginBean", then uses the WeChat user id as the uniqueId for the server's
                // third-party login with origin "wechat".
                AppSharePreferenceMgr.put(context,
                        "OtherLoginBean",
                        JSON.toJSONString(OtherLoginBean().apply {
                            this.token = token
                            this.userId = userID
                            this.headImageUrl = userIcon
                            this.name = userName
                        }))
                doOtherLogin(userID, "wechat")
            } else if (msg.what == 2) {

                val token = db!!.token
                val userID = db!!.userId
                val userIcon = db!!.userIcon
                val userName = db!!.userName

            }
        }
    }
    /**
     * The code request with its countdown and every login request join this container, so clearing
     * it in onDestroy disposes all of them at once.
     */
    private var disposables = CompositeDisposable()
    /**
     * Last user returned by a successful login; the third-party branch of enterView dereferences
     * it, so doOtherLogin assigns it before calling userLoginIm.
     */
    private var user:User?=null

    private var userRegister:User?=null//注册返回的user
    /**
     * Seconds left before another code may be requested; the countdown writes it from an io thread
     * and the click handler reads it on the main thread, and a value of 0 or less allows a new
     * request.
     */
    private var time: Int = 0
    /**
     * Starting value of the resend countdown, in seconds.
     */
    private val nTime = 60
    /**
     * Login mode sent to the server as "type": 2 means password and 3 means SMS code; it starts at
     * 3.
     */
    private var type = 3
    /**
     * Destination mode read from the arguments in onCreateView; enterView handles the values 0, 1
     * and 2.
     */
    private var sel=0//0注册跳转  1找回密码跳转
    private var imm: InputMethodManager? = null//键盘类
    //其他登录
    var db: PlatformDb? = null
    /**
     * Pending NimUIKit login; onLoginDone sets it back to null after success, failure or
     * exception.
     */
    private var loginRequest: AbortableFuture<LoginInfo>? = null

    companion object {
        /**
         * Stores sel in the arguments bundle so it survives fragment recreation; onCreateView
         * reads it back with arguments!!, so the fragment must be created through this factory.
         */
        fun newInstance(sel: Int): LoginFragment {
            val loginFragment = LoginFragment()
            val bundle = Bundle()
            bundle.putInt("sel", sel)
            loginFragment.arguments = bundle
            return loginFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        sel = arguments!!.getInt("sel")
        return inflater.inflate(R.layout.login_gragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when this fragment is not already registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        imm=activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initView()
    }


    /**
     * xUtils binds clicks on these view ids to this method, so new clickable ids must be added
     * both here and in the when below.
     */
    @Event(R.id.img_del_yfm, R.id.txt_get_yzm, R.id.txt_dl, R.id.tv_zhucexieyi
            , R.id.id_qq, R.id.id_wechat, R.id.id_sina)
    private fun onViewClick(view: View) {
        when (view.id) {
            R.id.img_del_yfm -> editPhoneNum.setText("")
            // Checks run in order: empty phone, bad format, then the countdown; for example, with
            // time at 42 the user sees "42秒后重试！" and no request is sent.
            R.id.txt_get_yzm -> {
                val phone = editPhoneNum.text.toString().trim()
                if (phone.isEmpty()) {
                    showMsg(context, "手机号码不可为空！")
                }else if (!isMobileNO(phone)) {
                    showMsg(context, "手机号码格式错误！")
                }else if(this.time<=0){
                    sendMsg(phone)
                }else{
                    showMsg(context, time.toString()+"秒后重试！")
                }
            }
            R.id.txt_dl -> {//登录
                // Hides the soft keyboard before login starts so it does not cover the loading
                // dialog or the next screen.
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                userLogin()
            }
            R.id.tv_zhucexieyi->{
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("url",StringUtils.removeAnyTypeStr("http://portal.example/web/aggrement.html"))
                context!!.startActivity(intent)
            }
            // Sets this fragment as the listener, then calls showUser(null) to request the
            // signed-in user's profile; the result arrives in onComplete with ACTION_USER_INFOR.
            R.id.id_qq -> {
                showMsg(context, "id_qq")
                val plat = ShareSDK.getPlatform(QQ.NAME)
                plat.platformActionListener = this
                plat.SSOSetting(true) // true表示不使用SSO授权方式
                plat.showUser(null)
            }
            // Continues only if WeChat is installed; if the platform still reports a valid
            // authorization with a non-empty user id, it stops with a message, otherwise showUser
            // starts authorization and ends in onComplete and then handler message 1.
            R.id.id_wechat -> {
                if(!id_wechat.isClickable){
                    showMsg(context, "请先同意用户注册协议")
                }
                if(isWeixinAvilible(context)){
                    val plat = ShareSDK.getPlatform(Wechat.NAME)
                    plat.removeAccount(true)
                    plat.SSOSetting(true) // true表示不使用SSO授权方式
                    plat.platformActionListener = this
                    if(plat.isAuthValid){
                        val platformDb = plat.db
                        val payID = platformDb.userId
                        if(!TextUtils.isEmpty(payID)){
                            showMsg(context, "已经授权过了")
                            return
                        }
                    }
                    plat.showUser(null)
                }else{
                    showMsg(context, "请先安装微信！")
                }
            }
            R.id.id_sina -> {
                showMsg(context, "id_sina")
                val plat = ShareSDK.getPlatform(SinaWeibo.NAME)
                plat.platformActionListener = this
                plat.SSOSetting(true) // true表示不使用SSO授权方式
                plat.showUser(null)
            }
        }
    }
    override fun initView() {
        super.initView()
        // Prefills the phone and password from LOGIN_NAME_NEWS and PASSWORF_NEWS, which a
        // successful password login writes.
        editPhoneNum.setText(mSharedPreferences.getString("LOGIN_NAME_NEWS", ""))
        editPwd.setText(mSharedPreferences.getString("PASSWORF_NEWS", ""))
        checkBox.setOnCheckedChangeListener{ compoundButton, b ->
            if (b) {//密码登录
                relativeLayoutMM.visibility=View.VISIBLE
                relativeLayoutYZM.visibility=View.GONE
                editPwd.requestFocus()
                type = 2
            } else {//验证码登录
                relativeLayoutMM.visibility=View.GONE
                relativeLayoutYZM.visibility=View.VISIBLE
                editYzm.requestFocus()
                type=3
            }
        }
        // Checked masks the password and unchecked shows it; after the input type changes, the
        // cursor is put after the last character, so "abc123" (lastIndex 5) gets selection 6, and
        // empty text returns before setSelection.
        checkPwd.setOnCheckedChangeListener { _, isChecked ->
            val inputType = if (isChecked) {//隐藏密码
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {//显示密码
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            editPwd.inputType = inputType
            val editText = editPwd
            val text = editPwd.text
            if(text == null||text.isEmpty())
                return@setOnCheckedChangeListener
            val length = editPwd.text!!.lastIndex
            editText.setSelection(length+1)//游标位置
        }

        // The login button and the WeChat button are enabled only while the agreement box is
        // checked.
        ch_box_null.setOnCheckedChangeListener{
            _, isChecked ->
            if(!isChecked){
                txt_dl.isClickable = false
                txt_dl.setBackgroundResource(R.drawable.btn_cycle_gray)
                id_wechat.isClickable = false
                id_wechat.setBackgroundResource(R.drawable.btn_wechat_bg2)
            }else{
                txt_dl.isClickable = true
                txt_dl.setBackgroundResource(R.drawable.btn_login)
                id_wechat.isClickable = true
                id_wechat.setBackgroundResource(R.drawable.btn_wechat_bg)
            }
        }
    }

    /**
     * The code-sending chain works in steps: the request runs on io, the dialog closes on the main
     * thread, then flatMap switches to io and emits from 60 down to 0, one value per second. Each
     * value goes back to the main thread to update the label. Sleeping on io keeps Thread.sleep
     * off the UI thread.
     */
    private fun sendMsg(phone:String) {
        if (!isConnectInternet(context)) {
            showMsg(context, R.string.err_network)
        } else {
            mLoadingDialog.show()
            val base = BaseTo(activity as Activity)
            val to = HttpTo()
            to.base = base
            val map = HashMap<String, Any>()
            map.put("phone",phone)
            to.params = map
            disposables.add(RetrofitDataUtils.sendLoginCode(to)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext({
                        mLoadingDialog.dismiss()
                        showMsg(context, "验证码已发送，请注意查收！")
                    })
                    .observeOn(Schedulers.io())
                    .flatMap({
                        //倒计时，每秒发出一次剩余秒数
                        Observable.create<Int> {
                            // Setting the shared time to 60 makes the click handler refuse resends
                            // until it reaches 0; the loop emits 61 values (60 down to 0), and
                            // onDestroy sets time to -1 so the loop condition fails after the
                            // current sleep.
                            this.time = nTime
                            while (time >= 0) {
                                it.onNext(time)
                                try {
                                    Thread.sleep(1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                time--
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // At 0 the label and its btn_login background are restored; any positive
                        // value shows the gray countdown label.
                        if (it <= 0) {
                            textView.text = "发送验证码"
                            textView.setBackgroundResource(R.drawable.btn_login)
                        } else {
                            textView.text = "验证码（$time）"
                            textView.setBackgroundResource(R.drawable.btn_cycle_gray)
                        }
                    }, {
                        it.printStackTrace()
                        // A DataErrException carries the server's own message in myMessage; any
                        // other error shows the generic err_data text.
                        if (it is DataErrException) {
                            showMsg(context, it.myMessage)
                        } else {
                            showMsg(context, R.string.err_data)
                        }
                        mLoadingDialog.dismiss()
                    }))
        }
    }

    /**
     * Checks run in order: network, non-empty phone, phone format, then the secret for the current
     * type. A 1–5 character password such as "12345" is rejected with a length message. An empty
     * one falls through to the empty check, which closes the just-shown dialog and shows errInfo,
     * for example "请输入密码！".
     */
    private fun userLogin() {
        if (!isConnectInternet(context)) {
            showMsg(context, R.string.err_network)
        } else {
            val user = editPhoneNum.text.toString()
            var pw = ""
            if (user.isEmpty()) {
                showMsg(context, "请输入手机号码！")
                return
            }
            if (!isMobileNO(user)) {
                showMsg(context, "手机号码格式错误！")
                return
            }
            var errInfo=""
            when (type) {
                2 -> {//密码登录
                    pw=editPwd.text.toString()
                    errInfo="请输入密码！"
                    if(pw.length in 1..5){
                        showMsg(context, "密码长度至少为6位！")
                        return
                    }
                }
                3->{//验证码登录
                    pw=editYzm.text.toString()
                    errInfo="请输入验证码！"
                    // Code login also records the Umeng event codeConfirm_skip before anything is
                    // sent.
                    MobclickAgent.onEvent(context, "codeConfirm_skip")
                }
                else->{}
            }
            mLoadingDialog.show()
            if (pw.isEmpty()) {
                showMsg(context, errInfo)
                mLoadingDialog.dismiss()
                return
            }
            val base = BaseTo(activity as Activity)
            val to = HttpTo()
            // The request base carries the stored UID and token, which are empty strings if
            // nothing has been stored yet.
            base.uid = mSharedPreferences.getString("UID", "")
            base.token = removeAnyTypeStr(mSharedPreferences.getString("token", ""))
            to.base = base
            val map = HashMap<String, Any>()
            // Every request carries type, the JPush registration id and a fixed jpushTag;
            // passwords are sent as an MD5 hash, while an SMS code is sent as typed under msgCode.
            map.put("type",type.toString())
            map.put("jpushId",JPushInterface.getRegistrationID(activity))
            map.put("jpushTag","v1.2")
            when(type){
                1->{//账号密码
                    map.put("loginName",user)
                    map.put("password", MD5.getStringMD5(pw))
                }
                2->{//密码
                    map.put("phone",user)
                    map.put("password", MD5.getStringMD5(pw))
                }
                3->{//验证码
                    map.put("phone",user)
                    map.put("msgCode",pw)
                }
            }
            to.params = map
            // Types 1 and 2 call getUserInfo and type 3 calls getUserInfo2; the two success and
            // error handlers that follow are identical.
            when(type){
                1,2->{
                    disposables.add(RetrofitDataUtils.getUserInfo(to).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                MobclickAgent.onProfileSignIn(it.user!!.uid)
                                mEditor.putString("LOGIN_NAME_NEWS", removeAnyTypeStr(user))
                                // Only non-code logins store the secret as PASSWORF_NEWS, so a
                                // one-time SMS code is not saved as a password.
                                if(type!=3)//非验证码登陆
                                    mEditor.putString("PASSWORF_NEWS", removeAnyTypeStr(pw))
                                mEditor.putInt("userStatus", it.user!!.type)
                                mEditor.putString("UID", it.user!!.uid)
                                mEditor.putString("token", it.user!!.token)
                                mEditor.putString("userNum", it.user!!.userNum)//username
                                mEditor.putString("LOGIN_NAME", it.user!!.userNum)
                                mEditor.putString("NAME", it.user!!.nickName)
                                mEditor.putInt("SEX", it.user!!.sex)
                                mEditor.commit()
                                val registerEven = RegisterEven()
                                registerEven.user=it.user!!
                                EventBus.getDefault().post(registerEven)//广播-显示用户信息
                                mLoadingDialog.dismiss()
                                this.user = it.user
                                //登录云信
                                val userType = it.user!!.type
                                val phone = it.user!!.phone
                                val uniqueId = it.user!!.uniqueId
                                val account = it.user!!.userNum//userid
                                val token = it.user!!.yxPassword
                                userLoginIm(userType,phone,uniqueId,account,token,it.user!!.completeInformation,0)
                            }, {
                                it.printStackTrace()
                                if (it is DataErrException) {
                                    showMsg(context, it.myMessage)
                                } else {
                                    showMsg(context, R.string.err_data)
                                }
                                mLoadingDialog.dismiss()
                            }))
                }
                3->{
                    // `type` is read again when the response arrives, so the stored-password check
                    // below uses the mode selected at that moment.
                    disposables.add(RetrofitDataUtils.getUserInfo2(to).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                MobclickAgent.onProfileSignIn(it.user!!.uid)
                                mEditor.putString("LOGIN_NAME_NEWS", removeAnyTypeStr(user))
                                if(type!=3)//非验证码登陆
                                    mEditor.putString("PASSWORF_NEWS", removeAnyTypeStr(pw))
                                mEditor.putInt("userStatus", it.user!!.type)
                                mEditor.putString("UID", it.user!!.uid)
                                mEditor.putString("token", it.user!!.token)
                                mEditor.putString("userNum", it.user!!.userNum)//username
                                mEditor.putString("LOGIN_NAME", it.user!!.userNum)
                                mEditor.putString("NAME", it.user!!.nickName)
                                mEditor.putInt("SEX", it.user!!.sex)
                                mEditor.commit()
                                val registerEven = RegisterEven()
                                registerEven.user=it.user!!
                                EventBus.getDefault().post(registerEven)//广播-显示用户信息
                                mLoadingDialog.dismiss()
                                this.user = it.user
                                //登录云信
                                val userType = it.user!!.type
                                val phone = it.user!!.phone
                                val uniqueId = it.user!!.uniqueId
                                val account = it.user!!.userNum//userid
                                val token = it.user!!.yxPassword
                                userLoginIm(userType,phone,uniqueId,account,token,it.user!!.completeInformation,0)
                            }, {
                                it.printStackTrace()
                                if (it is DataErrException) {
                                    showMsg(context, it.myMessage)
                                } else {
                                    showMsg(context, R.string.err_data)
                                }
                                mLoadingDialog.dismiss()
                            }))
                }
            }
        }
    }

    /**
     * On NIM success the order is saveLoginInfo, initNotificationConfig, onLoginDone, then
     * enterView, so the account and token are stored before the next screen opens. Failure shows
     * the text from DemoCache.getErrCodeMsg(code), and an exception shows a toast; both close the
     * dialog through onLoginDone. The type, phone and uniqueId arguments only reach saveLoginInfo.
     */
    private fun userLoginIm(type: Int, phone: String,uniqueId:String, account: String, token: String,completeInformation:Int,loginSource:Int) {
        mLoadingDialog.show()
        //登录云信
        loginRequest = NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                saveLoginInfo(type,phone,uniqueId, account, token)
                initNotificationConfig()
                onLoginDone()
                enterView(completeInformation,loginSource)
            }

            override fun onFailed(code: Int) {
                showMsg(context, DemoCache.getErrCodeMsg(code))
                onLoginDone()
            }

            override fun onException(exception: Throwable) {
                Toast.makeText(context, R.string.login_exception, Toast.LENGTH_LONG).show()
                onLoginDone()
            }
        })

    }

    /**
     * With loginSource 0, sel 0, 1 and 2 open RegisterWS_InfoActivity with request codes 1, 2 and
     * 3 when completeInformation is 0; otherwise they start MainActivity and finish. For example,
     * sel 1 with completeInformation 0 uses request code 2, which onActivityResult turns into
     * RESULT_OK for the caller.
     */
    private fun enterView(completeInformation:Int,loginSource:Int){
        //sel0注册 1找回密码
        showLog("sel的值",sel.toString())
        if(loginSource==0){//直接登录验证码跳转
            when(sel){
                0->{
                    if(completeInformation==0){//未完善用户信息
                        startActivityForResult(Intent(context, RegisterWS_InfoActivity::class.java),1)
                    }else{
                        MainActivity.start(context, null)
                        activity!!.finish()
                    }
                }
                1->{//返回找回密码界面
                    if(completeInformation==0){//未完善用户信息
                        startActivityForResult(Intent(context, RegisterWS_InfoActivity::class.java),2)
                    }else{
                        MainActivity.start(context, null)
                        activity!!.finish()
                    }
                }
                2->{//我的界面登录跳转
                    // Logging in from the "my" screen also stores ReshMyINFO as true before
                    // routing.
                    mEditor.putBoolean("ReshMyINFO", true)
                    mEditor.commit()
                    if(completeInformation==0){//未完善用户信息
                        startActivityForResult(Intent(context, RegisterWS_InfoActivity::class.java),3)
                    }else{
                        MainActivity.start(context, null)
                        activity!!.finish()
                    }
                }
            }
        }else{//第三方登录跳转
            // A third-party user with no phone is sent to OtherBindActivity with type 0 and this
            // activity stays open; otherwise the routing matches sel 0.
            if(StringUtils.isEmpty(user!!.phone)){
                startActivity(Intent(context, OtherBindActivity::class.java).putExtra("type", 0))
                return
            }
            if(completeInformation==0){//未完善用户信息
                startActivityForResult(Intent(context, RegisterWS_InfoActivity::class.java),1)
            }else{
                MainActivity.start(context, null)
                activity!!.finish()
            }
        }
    }

    /**
     * Only RESULT_OK does anything: request 1 opens MainActivity, while 2 and 3 pass RESULT_OK
     * back to the caller; in both cases the activity then finishes, and a cancelled result leaves
     * this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                1->{//直接登录验证码跳转
                    MainActivity.start(context, null)
                    activity!!.finish()
                }
                2,3->{//找回密码登录跳转   我的界面登录跳转
                    activity!!.setResult(Activity.RESULT_OK)
                    activity!!.finish()
                }
            }
        }
    }

    private fun initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle())

        // 加载状态栏配置
        var statusBarNotificationConfig = UserPreferences.getStatusConfig()
        // When no status-bar config is stored yet, DemoCache's default is saved so later launches
        // find it, and either config is then pushed to NIMClient.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig()
            UserPreferences.setStatusConfig(statusBarNotificationConfig)
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig)
    }

    private fun onLoginDone() {
        loginRequest = null
        // Closes the loading dialog that userLoginIm opened, whichever callback ended the login.
        if(mLoadingDialog!=null)
            mLoadingDialog.dismiss()
    }

    /**
     * Clears DemoCache and calls clearDB before storing the new account, so data left from an
     * earlier account is removed first. It then saves the NIM token, account, type, phone and
     * uniqueId through Preferences and overwrites LOGIN_NAME_NEWS with the phone the server
     * returned.
     */
    @SuppressLint("CommitPrefEdits")
    private fun saveLoginInfo(type: Int, phone: String, uniqueId:String,account: String, token: String) {
        //保存用户信息
        DemoCache.clear()
        mSharedPreferences!!.edit().putBoolean("IS_FIRST_USER", true).apply()

        clearDB()

        DemoCache.setAccount(account)
        Preferences.saveUserToken(token)
        Preferences.saveUserAccount(account)
        Preferences.saveUserType(type.toString())
        Preferences.saveUserPhone(phone)
        Preferences.saveUserUniqueid(uniqueId)

        val editor = mSharedPreferences!!.edit()
        editor.putString("LOGIN_NAME_NEWS", phone)
        editor.apply()
    }

    /**
     * Only ACTION_USER_INFOR results are handled; db is stored before the handler message so the
     * handler can read it, and platforms with other names are ignored.
     */
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        if (i == Platform.ACTION_USER_INFOR) {
            db = platform!!.db
            if (platform.name == QQ.NAME) {//QQ登陆
                handler.sendEmptyMessage(0)
            } else if (platform.name == Wechat.NAME) {//微信登陆
                handler.sendEmptyMessage(1)
            } else if (platform.name == SinaWeibo.NAME) {//新浪微博
                handler.sendEmptyMessage(2)
            }
        }
    }

    /**
     * Any authorization or profile error, on any platform, shows the same failure message.
     */
    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        showMsg(context,"登录失败")
    }

    /**
     * Cancelling on any platform shows the same cancel message and changes no state.
     */
    override fun onCancel(platform: Platform?, i: Int) {
        showMsg(context,"登录取消")
    }

    /**
     * Sends the platform user id as uniqueId together with origin and the JPush fields. Success
     * stores the same user fields as userLogin, except LOGIN_NAME_NEWS and the password. It then
     * calls userLoginIm with loginSource 1, so enterView takes the third-party branch.
     */
    private fun doOtherLogin(uniqueId:String,origin:String) {
        val base = BaseTo(activity as Activity)
        val to = HttpTo()
        base.uid = mSharedPreferences.getString("UID", "")
        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""))
        to.base = base
        val map = HashMap<String, Any>()
        map.put("uniqueId",uniqueId+"")
        map.put("origin",origin+"")
        map.put("jpushId",JPushInterface.getRegistrationID(activity))
        map.put("jpushTag","v1.2")
        to.params = map
        disposables.add(RetrofitDataUtils.otherLogin(to).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    MobclickAgent.onProfileSignIn(it.user!!.uid)
                    mEditor.putInt("userStatus", it.user!!.type)
                    mEditor.putString("UID", it.user!!.uid)
                    mEditor.putString("token", it.user!!.token)
                    mEditor.putString("userNum", it.user!!.userNum)//username
                    mEditor.putString("LOGIN_NAME", it.user!!.userNum)
                    mEditor.putString("NAME", it.user!!.nickName)
                    mEditor.putInt("SEX", it.user!!.sex)
                    mEditor.commit()
                    val registerEven = RegisterEven()
                    registerEven.user=it.user!!
                    EventBus.getDefault().post(registerEven)//广播-显示用户信息
                    mLoadingDialog.dismiss()
                    this.user=it.user
                    //登录云信
                    val userType = it.user!!.type
                    val phone = it.user!!.phone
                    val uniqueId = it.user!!.uniqueId
                    val account = it.user!!.userNum//userid
                    val token = it.user!!.yxPassword
                    userLoginIm(userType,phone,uniqueId,account,token,it.user!!.completeInformation,1)
                }, {
                    // Any error, of any kind, closes the dialog and opens OtherBindActivity with
                    // type 1.
                    mLoadingDialog.dismiss()
                    startActivity(Intent(context, OtherBindActivity::class.java).putExtra("type", 1))
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting time to -1 ends the countdown loop on its next check, and clearing disposables
        // stops callbacks from touching views after the fragment is gone.
        this.time=-1
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and fills the phone field with the phone of the posted user,
     * including the RegisterEven this fragment posts itself after login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RegisterEven) {
        this.userRegister = event.user
        editPhoneNum.setText(userRegister!!.phone)
    }
}
