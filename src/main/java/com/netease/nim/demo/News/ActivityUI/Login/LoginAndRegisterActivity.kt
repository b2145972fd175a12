/*
 * Hosts the login and registration fragments in one container and switches between them with two
 * tabs. onCreate reuses fragments the FragmentManager restored after recreation, or creates them
 * with the "sel" extra, adds both, then shows the login page. showPage shows the chosen fragment
 * and hides the other. An EventBus subscription returns to the login page after registration and
 * is removed in onDestroy.
 */
package com.netease.nim.demo.News.ActivityUI.Login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.hm.op.yg_news.R
import com.netease.nim.demo.News.Bean.RegisterEven
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录 / 注册：extra "sel"：0 首次登录，1 重新登录，2 切换帐号
 */
class LoginAndRegisterActivity : AppCompatActivity() {

    companion object {
        /**
         * No "sel" extra is set here, so onCreate reads the default 0.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginAndRegisterActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var sel = 0
    private lateinit var txtLogin: TextView
    private lateinit var txtRegister: TextView
    private lateinit var loginFragment: LoginFragment
    private lateinit var registerFragment: RegisterFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_and_register)
        sel = intent.getIntExtra("sel", 0)
        txtLogin = findViewById(R.id.txt_tab_login)
        txtRegister = findViewById(R.id.txt_tab_register)
        txtLogin.setOnClickListener { showPage(0) }
        txtRegister.setOnClickListener { showPage(1) }
        val restored = supportFragmentManager.fragments
        // Reusing restored instances keeps a recreated activity from stacking a second copy of
        // each fragment in the container.
        loginFragment = restored.filterIsInstance<LoginFragment>().firstOrNull() ?: LoginFragment.newInstance(sel)
        registerFragment = restored.filterIsInstance<RegisterFragment>().firstOrNull() ?: RegisterFragment.newInstance(sel)
        val addTransaction = supportFragmentManager.beginTransaction()
        if (!loginFragment.isAdded) addTransaction.add(R.id.login_content, loginFragment)
        if (!registerFragment.isAdded) addTransaction.add(R.id.login_content, registerFragment)
        // commitNow attaches both fragments synchronously so the showPage transaction below can
        // show and hide them.
        addTransaction.commitNow()
        EventBus.getDefault().register(this)
        showPage(0)
    }

    /** 注册成功：回到登录页（登录页已填好手机号） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegister(event: RegisterEven) {
        showPage(0)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** 0 登录页，1 注册页 */
    fun showPage(page: Int) {
        // Any page other than 0 is treated as the register page, both for tab state and for which
        // fragment is visible.
        txtLogin.isSelected = page == 0
        txtRegister.isSelected = page == 1
        val transaction = supportFragmentManager.beginTransaction()
        if (page == 0) {
            transaction.show(loginFragment).hide(registerFragment)
        } else {
            transaction.show(registerFragment).hide(loginFragment)
        }
        transaction.commitNow()
    }
}
