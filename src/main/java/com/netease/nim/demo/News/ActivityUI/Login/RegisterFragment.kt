/*
 * Registers a new account from a phone number, SMS code, password and nickname, and runs a
 * 60-second resend countdown for the code. Clicks reach onViewClick, which clears the phone field,
 * opens the agreement page, validates and requests a code through sendMsg, or validates the whole
 * form through registerUser. Both requests build an HttpTo from a BaseTo of the host activity plus
 * a parameter map, run on the io scheduler and report on the main thread, with their subscriptions
 * held in disposables. The shared time field is both the displayed countdown and the gate against
 * a new code request, and onDestroy sets it to -1. On success the user data is written through
 * mEditor and a RegisterEven is posted on EventBus.
 */
package com.netease.nim.demo.News.ActivityUI.Login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.hm.op.yg_news.R
import com.netease.nim.demo.News.ActivityUI.WebYFXY_Activity
import com.netease.nim.demo.News.Base.BaseFragment
import com.netease.nim.demo.News.Bean.BaseTo
import com.netease.nim.demo.News.Bean.DataErrException
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.NewsBackResult
import com.netease.nim.demo.News.Bean.RegisterEven
import com.netease.nim.demo.News.Bean.User
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.netease.nim.uikit.common.util.string.MD5

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.xutils.view.annotation.Event
import org.xutils.view.annotation.ViewInject

class RegisterFragment : BaseFragment() {
    companion object {
        /**
         * onCreateView reads "sel" with arguments!!, so a fragment created without this factory
         * and without arguments throws there.
         */
        fun newInstance(sel: Int): RegisterFragment {
            val fragment = RegisterFragment()
            val bundle = Bundle()
            bundle.putInt("sel", sel)
            fragment.arguments = bundle
            return fragment
        }
    }

    @ViewInject(value = R.id.txt_get_yzm_yzm)
    private lateinit var mTxtGetYzm: TextView

    @ViewInject(value = R.id.ed_nc)
    private lateinit var mEdName: EditText

    @ViewInject(value = R.id.ed_sjhm)
    private lateinit var mEdSjhm: EditText

    @ViewInject(value = R.id.ed_mm_one)
    private lateinit var mEdMm: EditText

    @ViewInject(value = R.id.ch_box)
    private lateinit var mCkXy: CheckBox

    @ViewInject(value = R.id.ed_yzm)
    private lateinit var mEdYzm: EditText


    @ViewInject(value = R.id.cb_mm_one)
    private lateinit var mCbMM: CheckBox

    /**
     * Copied from the "sel" argument in onCreateView.
     */
    private var sel: Int = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        sel = arguments!!.getInt("sel")
        return inflater.inflate(R.layout.register_gragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        getData()
    }

    override fun initView() {
        super.initView()
        mCbMM.setOnCheckedChangeListener { buttonView, isChecked ->
            // checked hides the password, unchecked shows it
            mEdMm.inputType = if (isChecked) InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            val txt = mEdMm.text
            if (txt != null && txt.isNotEmpty()) {
                // lastIndex + 1 equals the text length, for example 8 for an 8-character password,
                // so the caret lands after the last character once the input type has changed.
                mEdMm.setSelection(mEdMm.text.lastIndex + 1)
            }
        }
    }

    /**
     * One handler serves all four listed ids, branching on the clicked view's id.
     */
    @Event(value = [R.id.txt_zc, R.id.txt_get_yzm_yzm, R.id.img_del_yfm, R.id.txt_xy_one])
    private fun onViewClick(view: View) {
        when (view.id) {
            R.id.img_del_yfm -> {
                mEdSjhm.setText("")
            }
            R.id.txt_zc -> {
                registerUser()
            }
            R.id.txt_xy_one -> {
                startActivity(Intent(context, WebYFXY_Activity::class.java))
            }
            R.id.txt_get_yzm_yzm -> {
                val phoneNum = mEdSjhm.text.toString().trim()
                if (phoneNum.isEmpty()) {
                    ToolsUtils.showMsg(context, "手机号码不可为空！")
                } else if (!ToolsUtils.isMobileNO(phoneNum)) {
                    ToolsUtils.showMsg(context, "手机号码格式错误！")
                } else {
                    // time is above zero only while a countdown runs. It starts at 0 and ends at
                    // -1, so both of those values allow a new request.
                    if (time <= 0) {
                        sendMsg(phoneNum)
                    } else {
                        ToolsUtils.showMsg(context, "${time}秒后重试！")
                    }
                }
            }
        }
    }

    /**
     * Returns early without a network connection, before the loading dialog is shown; otherwise
     * requests a code for phoneNum and starts the countdown once the first result arrives.
     */
    private fun sendMsg(phoneNum: String) {
        if (!ToolsUtils.isConnectInternet(context)) {
            ToolsUtils.showMsg(context, R.string.err_network)
            return
        }
        mLoadingDialog.show()
        // The cast throws if the fragment is not attached to an activity.
        val base = BaseTo(activity as Activity)
        val httpTo = HttpTo()
        httpTo.base = base
        val hashMap = HashMap<String, Any?>()
        hashMap["phone"] = phoneNum
        httpTo.params = hashMap
        disposables.add(
                RetrofitDataUtils.sendRegisterCode(httpTo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // Runs on the main thread for each sendRegisterCode result. The
                            // observeOn(io) that follows keeps the countdown's blocking sleep off
                            // the main thread.
                            mLoadingDialog.dismiss()
                            ToolsUtils.showMsg(context, "验证码已发送，请注意查收！")
                        }
                        .observeOn(Schedulers.io())
                        .flatMap<Int> {
                            // counts down once per second until time drops below zero
                            Observable.create<Int>(ObservableOnSubscribe { emitter: ObservableEmitter<Int> ->
                                time = nTime
                                // With nTime of 60 this emits 60, 59, ... 0 and sleeps one second
                                // after each value, so the label resets about 60 seconds after
                                // sending and time ends at -1. Setting time to -1 from elsewhere,
                                // as onDestroy does, ends the loop at its next check.
                                while (time >= 0) {
                                    emitter.onNext(time)
                                    try {
                                        Thread.sleep(1000L)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    time--
                                }
                            })
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // A value of 0 restores the send label. Other values show the
                            // remaining seconds, read from the shared time field.
                            if (it <= 0) {
                                mTxtGetYzm.text = "发送验证码"
                            } else {
                                mTxtGetYzm.text = "验证码（$time）"
                            }
                        }, Consumer<Throwable> { throwable: Throwable ->
                    throwable.printStackTrace()
                    // Failures of either the request or the countdown arrive here. A
                    // DataErrException carries the server's text in myMessage, and anything else
                    // gets the generic err_data message.
                    if (throwable is DataErrException) {
                        ToolsUtils.showMsg(context, throwable.myMessage)
                    } else {
                        ToolsUtils.showMsg(context, R.string.err_data)
                    }
                    mLoadingDialog.dismiss()
                })
        )
    }

    /**
     * Written by the countdown thread and read by the click handler to gate resends.
     */
    var time = 0

    /**
     * Countdown length in seconds.
     */
    val nTime = 60
    /**
     * Checks the fields in a fixed order and stops at the first failure with one toast: phone
     * (non-empty, isMobileNO), code (non-empty, isNumeric), password (at least 6 characters after
     * trimming), nickname (at most 15 characters), then the agreement checkbox.
     */
    private fun registerUser() {
        if (!ToolsUtils.isConnectInternet(context)) {
            ToolsUtils.showMsg(context, R.string.err_network)
            return
        }

        val hashMap = HashMap<String, Any?>()

        //电话号码
        val phoneNum = mEdSjhm.text.toString().trim()
        if (phoneNum.isEmpty()) {
            ToolsUtils.showMsg(context, "请输入手机号码！")
            return
        } else if (!ToolsUtils.isMobileNO(phoneNum)) {
            ToolsUtils.showMsg(context, "手机号码格式错误！")
            return
        }

        hashMap["phone"] = phoneNum

        //验证码
        val yzm = mEdYzm.text.toString().trim()
        if (yzm == "") {
            ToolsUtils.showMsg(context, "请输入验证码！")
            return
        } else if (!ToolsUtils.isNumeric(yzm)) {
            ToolsUtils.showMsg(context, "验证码格式错误！")
            return
        }
        hashMap["msgCode"] = yzm

        //密码
        val mm = mEdMm.text.toString().trim()
        if (mm == "") {
            ToolsUtils.showMsg(context, "请输入密码！")
            return
        } else if (mm.length < 6) {
            ToolsUtils.showMsg(context, "密码至少为6位！")
            return
        }


        //昵称
        val nc = mEdName.text.toString().trim()
        if (nc == "") {
            ToolsUtils.showMsg(context, "请输入昵称！")
            return
        } else if (nc.length > 15) {
            ToolsUtils.showMsg(context, "昵称最大长度不能超过15个字符！")
            return
        }

        //协议
        if (!mCkXy.isChecked) {
            ToolsUtils.showMsg(context, "请同意用户协议！")
            return
        }

        // sex, avatar and type have the same fixed values on every registration. The password is
        // sent only as its MD5 hash, and jpushId is this device's JPush registration ID.
        hashMap["nickName"] = nc
        hashMap["sex"] = "0"
        hashMap["password"] = MD5.getStringMD5(mm)
        hashMap["avatar"] = ""
        hashMap["type"] = "2"
        hashMap["jpushId"] = JPushInterface.getRegistrationID(context)

        mLoadingDialog.show()

        val newsBase = BaseTo(activity as Activity)
        val httpTo = HttpTo()
        httpTo.base = newsBase
        httpTo.params = hashMap
        disposables.add(
                RetrofitDataUtils.createUserUrl(httpTo).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<NewsBackResult<User>> {
                    // Each field dereferences it.user with !!. A success result without a user
                    // therefore throws inside this consumer, and RxJava 2 routes that to the error
                    // consumer below. PASSWORF_NEWS stores the trimmed plain password mm rather
                    // than the hash.
                    mEditor.putString("UID", it.user!!.uid)
                    mEditor.putString("PASSWORF", it.user!!.yxPassword)
                    mEditor.putString("LOGIN_NAME", it.user!!.userNum)
                    mEditor.putString("LOGIN_NAME_NEWS", it.user!!.phone)
                    mEditor.putString("PASSWORF_NEWS", mm)
                    mEditor.putString("NAME", it.user!!.nickName)
                    mEditor.putInt("userStatus", it.user!!.type)
                    // commit writes synchronously, so the values are stored before the event below
                    // is posted.
                    mEditor.commit()
                    val user = RegisterEven()
                    user.user = it.user!!
                    // Delivers the created user to subscribers of RegisterEven on the default
                    // EventBus.
                    EventBus.getDefault().post(user)
                    mLoadingDialog.dismiss()
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    if (it is DataErrException) {
                        ToolsUtils.showMsg(context, it.myMessage)
                    } else {
                        ToolsUtils.showMsg(context, R.string.err_data)
                    }
                    mLoadingDialog.dismiss()
                })
        )
    }


    /**
     * Holds the subscriptions of both requests. clear disposes them but leaves the container
     * usable.
     */
    private val disposables = CompositeDisposable()
    override fun onDestroy() {
        super.onDestroy()
        // Setting -1 makes the countdown loop's condition false so its thread exits. clear then
        // disposes the pending chains so no callback updates the destroyed views.
        time = -1
        disposables.clear()
        EventBus.getDefault().unregister(this)
    }

}
