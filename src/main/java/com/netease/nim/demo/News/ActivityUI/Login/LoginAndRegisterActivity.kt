package com.netease.nim.demo.News.ActivityUI.Login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.hm.op.yg_news.R

/**
 * 登录 / 注册：extra "sel"：0 首次登录，1 重新登录，2 切换帐号
 */
class LoginAndRegisterActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginAndRegisterActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var sel = 0
    private lateinit var txtLogin: TextView
    private lateinit var txtRegister: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_and_register)
        sel = intent.getIntExtra("sel", 0)
        txtLogin = findViewById(R.id.txt_tab_login)
        txtRegister = findViewById(R.id.txt_tab_register)
        txtLogin.setOnClickListener { showPage(0) }
        txtRegister.setOnClickListener { showPage(1) }
        showPage(0)
    }

    /** 0 登录页，1 注册页 */
    fun showPage(page: Int) {
        txtLogin.isSelected = page == 0
        txtRegister.isSelected = page == 1
    }
}
