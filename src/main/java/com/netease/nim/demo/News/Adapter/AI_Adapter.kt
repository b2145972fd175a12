/*
 * Drives a RecyclerView chat list between the user and an AI responder, turning each AI_Message
 * into a row whose layout is picked by the message's integer type. Callers change the conversation
 * through addMessage, addMessages, reshData and clear. These mutate the shared aiMessageList,
 * notify the RecyclerView, and, in addMessage and reshData, persist the row through DemoCache.db
 * unless its type is -1. onBindViewHolder then styles each row for night or day mode and for the
 * stored font preference, and wires taps to the TryIml callbacks. It also plays a scale-and-fade
 * entrance on the last row when its message asks for one, and a long press opens a popup that
 * copies the row text to the clipboard.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.hm.op.yg_news.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.ActivityUI.WebViewCanOpenAppActivity
import com.netease.nim.demo.News.Bean.AI_Message
import com.netease.nim.demo.News.Iml.AIApi
import com.netease.nim.demo.News.Utils.DateTimeUtil
import com.netease.nim.demo.News.Utils.RetrofitUrils
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.netease.nim.uikit.common.ui.imageview.HeadImageView

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import org.xutils.view.annotation.ViewInject
import org.xutils.x

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * The adapter keeps the caller's aiMessageList itself rather than a copy of it, so every add,
 * replace and clear below changes the list the caller passed in. rvList is used only to scroll to
 * rows appended by addMessage and addMessages, and iml receives every tap the rows report.
 */
class AI_Adapter(
        internal val context: Activity,
        private val isNight: Boolean,
        internal val disposables: CompositeDisposable,
        private val rvList: RecyclerView,
        private val aiMessageList: MutableList<AI_Message>,
        private val iml: TryIml,
        internal val userid: String,
        internal val gender: String
) : RecyclerView.Adapter<AI_Adapter.BaseViewHolder>() {
    /**
     * 是否显示头像
     */
    var isShowHead = true
        set(showHead) {
            field = showHead
            // Hiding the head also forces isShowName to the new value, false, so a name never
            // shows without its head; that assignment triggers its own notifyDataSetChanged before
            // the one below. Showing the head leaves isShowName as it was.
            if (!showHead) {
                isShowName = isShowHead
            }
            notifyDataSetChanged()
        }
    /**
     * Font-size preference, reloaded from the "them" key on every bind with a default of 2; 1, 2
     * and 3 map to 14, 16 and 18 sp, and any other value leaves the text size as the layout or a
     * previous bind set it.
     */
    private var Them: Int = 0
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * 是否显示名字
     */
    var isShowName: Boolean = false
        set(showName) {
            field = showName
            notifyDataSetChanged()
        }
    private val mInflater: LayoutInflater
    internal lateinit var api: AIApi
    /**
     * Screen size from ToolsUtils; index 0 is taken as the width when s_w is derived in init.
     */
    private var sc: IntArray? = null
    /**
     * Pixel width given to a 60-second voice clip by getSoundWith; for a 1080-pixel-wide screen it
     * is 1080 / 2 + 50 = 590.
     */
    private var s_w: Int = 0
    var newSize: Int = 0

    private val maxW = 300

    /**
     * Construction fails at once with a NullPointerException when the screen size cannot be read,
     * so s_w is always set once an adapter exists.
     */
    init {
        mInflater = LayoutInflater.from(context)
        val url = "https://api.ai.qq.com/fcgi-bin/nlp/"
        api = RetrofitUrils.create(url).create(AIApi::class.java)
        sc = ToolsUtils.getScreenSize(context)
        if (sc == null) {
            throw NullPointerException()
        }
        s_w = sc!![0] / 2 + 50
    }

    /**
     * Appends one message, refreshes and scrolls the list, stores the message, and returns the new
     * row's index. For AI reply types 5 and 9 the new row becomes the one with headType 1, which
     * bind shows as an animated head. The first earlier row still marked that way is reset to 0,
     * saved and redrawn. The scan stops at its first match, so it relies on only one row carrying
     * headType 1 at a time.
     */
    fun addMessage(message: AI_Message): Int {
        if (message.type == 5 || message.type == 9) {
            message.headType = 1
            var mySel = -1
            // The bound is taken before the new message is added, so with 4 rows l is 3 and only
            // indices 0 to 2 are scanned; the current last row is not examined.
            val l = getItemCount() - 1
            for (i in 0 until l) {
                val info = aiMessageList[i]
                if (info.headType == 1) {
                    info.headType = 0
                    // A failed save is printed and ignored, and the in-memory reset still stands.
                    try {
                        DemoCache.db.saveOrUpdate(info)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    mySel = i
                    break
                }
            }
            if (mySel >= 0) {
                notifyItemChanged(mySel)
            }
        }

        // The row is inserted and shown before it is saved, so a database failure never keeps it
        // off screen.
        aiMessageList.add(message)
        val position = getItemCount() - 1
        notifyItemInserted(position)
        rvList.scrollToPosition(position)
        // Type -1 is the header row and is never stored. Other messages get the current time
        // before saveBindingId. For news types 6 and 7, each lab is tagged with message.index,
        // read after saveBindingId has run, and then saved as a batch.
        if (message.type != -1) {
            try {
                message.time = System.currentTimeMillis()
                DemoCache.db.saveBindingId(message)
                if (message.type == 6 || message.type == 7) {
                    val list = message.labs
                    if (list != null && list.isNotEmpty()) {
                        for (value in list) {
                            value.aiId = message.index
                        }
                        DemoCache.db.save(list)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return position
    }


    /**
     * Appends a batch without storing it. With 5 rows and 3 new ones the size becomes 8, the
     * insert is reported as 3 rows from index 5, the list scrolls to 7, and 7 is returned. An
     * empty batch reports a zero-length insert and returns the last existing index.
     */
    fun addMessages(list: List<AI_Message>): Int {
        aiMessageList.addAll(list)
        val position = getItemCount() - 1
        notifyItemRangeInserted(getItemCount() - list.size, list.size)
        rvList.scrollToPosition(position)
        return position
    }

    /**
     * Inserts a batch at a given index, for example older history placed above existing rows,
     * without storing it or scrolling. The same range is reported as inserted and then as changed.
     */
    fun addMessages(position: Int, list: List<AI_Message>) {
        aiMessageList.addAll(position, list)
        notifyItemRangeInserted(position, list.size)
        notifyItemRangeChanged(position, list.size)
    }


    /**
     * Replaces the message at position in place and redraws that row. Every type except the -1
     * header is written back with saveOrUpdate, and errors are printed and ignored.
     */
    fun reshData(position: Int, message: AI_Message) {
        aiMessageList.set(position, message)
        notifyItemChanged(position)
        if (message.type != -1) {
            try {
                DemoCache.db.saveOrUpdate(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Resets the conversation to a single header row of type -1 with status 1; nothing is deleted
     * from the database, and every visible row is rebound.
     */
    fun clear() {
        aiMessageList.clear()
        val message = AI_Message()
        message.type = -1
        message.status = 1
        aiMessageList.add(message)
        notifyDataSetChanged()
    }


    /**
     * Maps a view type to a layout and holder. Types 0, 8 and 10 share the user's text bubble, 5
     * and 9 share the AI text bubble, 2 is a voice clip, 6 and 7 are horizontal news lists, -1 is
     * the header and 111 the typing placeholder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): BaseViewHolder {
        var holder: BaseViewHolder? = BaseViewHolder(parent)
        run {
            when (type) {
                0 -> {
                    val mineView = mInflater.inflate(R.layout.ai_mine_msg_txt, parent, false)
                    holder = MineTxtViewHolder(mineView)
                }
                2 -> {
                    val soudView = mInflater.inflate(R.layout.soud_item, parent, false)
                    holder = MineAudioViewHolder(soudView)
                }

                5 -> {
                    val mineview = mInflater.inflate(R.layout.ai_other_msg_txt, parent, false)
                    holder = OtherTxtViewHolder(mineview)
                }

                8 -> {
                    val mineView = mInflater.inflate(R.layout.ai_mine_msg_txt, parent, false)
                    holder = MineTxtViewHolder(mineView)
                }

                9 -> {
                    val otherView = mInflater.inflate(R.layout.ai_other_msg_txt, parent, false)
                    holder = OtherTxtViewHolder(otherView)
                }

                6 -> {
                    val xgview = mInflater.inflate(R.layout.news_xgxw_item, parent, false)
                    holder = NewsXGXWViewHolder(xgview)
                }

                7 -> {
                    val zxview = mInflater.inflate(R.layout.news_item, parent, false)
                    holder = NewsZXXWViewHolder(zxview)
                }

                10 -> {
                    val mineview = mInflater.inflate(R.layout.ai_mine_msg_txt, parent, false)
                    holder = MineTxtViewHolder(mineview)
                }

                -1 -> {
                    val headview = mInflater.inflate(R.layout.headitem, parent, false)
                    holder = HeadViewHolder(headview)
                }

                // The placeholder layout is forced visible at inflation; bind later chooses which
                // side's bubble inside it shows.
                111 -> {
                    val view = mInflater.inflate(R.layout.loading_msg_txt, parent, false)
                    view.visibility = View.VISIBLE
                    holder = LoadingViewHolder(view)
                }
            }
        }
        return holder!!
    }

    /**
     * Binds one row in two phases. It first styles the row by message type: colours from isNight,
     * text and name, font size from the stored preference, and click and long-click listeners. It
     * then runs one shared animation step that either plays an entrance on the last row or shows
     * the finished content at once. Listeners capture the bind-time position, so a callback
     * reports the index the row had when it was last bound.
     */
    @SuppressLint("ObjectAnimatorBinding")
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Only types 5, 9, 6 and 7 set these two views; every other type leaves them null, and the
        // visibility swap below then does nothing.
        var contentView: View? = null
        var loadingView: View? = null
        val message = aiMessageList[position]
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.WindowManager")
        // Full display width, used both as the width of the content area and as the start offset
        // of the user's slide-in animation.
        val width = wm.defaultDisplay.getWidth()

        val time: Long = 1000
        var animatorSet: ObjectAnimator? = null
        // The preference file is read on every bind, so a font-size change takes effect on the
        // next rebind without rebuilding the adapter.
        mSharedPreferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE)
        Them = mSharedPreferences!!.getInt("them", 2)!!
        ToolsUtils.showLog(message.msg, "===>" + message.type)
        when (message.type) {
            -1 -> {
                val myHolder = holder as HeadViewHolder
                myHolder.tv_pa.text = message.msg
            }
            0 -> {
                val myHolder = holder as MineTxtViewHolder
                if (isNight) {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine_night)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                } else {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                }
                myHolder.txtMsg.text = message.msg
                // Status -1 marks a failed send: the error icon shows, and tapping it hands the
                // message and its position to sendTry.
                if (message.status == -1) {
                    myHolder.imgErr.visibility = View.VISIBLE
                } else {
                    myHolder.imgErr.visibility = View.GONE
                }
                myHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                //设置字体大小
                when (Them) {
                    1 -> //小
                        myHolder.txtMsg.textSize = 14f
                    2 -> //标准
                        myHolder.txtMsg.textSize = 16f
                    3 -> //大号
                        myHolder.txtMsg.textSize = 18f
                }

                myHolder.imgHead.loadBuddyAvatar(StringUtils.removeAnyTypeStr(message.userHead))
                myHolder.headChange()
                myHolder.imgErr.setOnClickListener { iml.sendTry(message, position) }
                myHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                // Returning false reports the long press as not consumed, after the copy popup has
                // been opened.
                myHolder.itemView.setOnLongClickListener {
                    showMenuPop(myHolder.txtMsg, myHolder.txtMsg.text!!.toString())
                    false
                }
            }
            2 -> {
                val myHolder = holder as MineAudioViewHolder
                if (isNight) {
                    myHolder.layout.setBackgroundResource(R.drawable.shape_item_mine_night)
                    myHolder.txtSJ.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    myHolder.layout.setBackgroundResource(R.drawable.shape_item_mine)
                    myHolder.txtSJ.setTextColor(Color.parseColor("#000000"))
                }
                myHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                if (message.status == -1) {
                    myHolder.imgErr.visibility = View.VISIBLE
                } else {
                    myHolder.imgErr.visibility = View.GONE
                }
                myHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                myHolder.imgHead.loadBuddyAvatar(StringUtils.removeAnyTypeStr(message.userHead))
                myHolder.headChange()
                myHolder.imgErr.setOnClickListener { iml.sendTry(message, position) }
                // Whole seconds of the clip, for example soudTime 12500 ms gives 12, which sets
                // the bubble width; the label instead shows playTime formatted as minutes and
                // seconds.
                val lath = (message.soudTime / 1000).toInt()
                myHolder.txtSJ.text = DateTimeUtil.getDateTime(Date(message.playTime), "mm:ss")
                val www = getSoundWith(lath)
                myHolder.layout.layoutParams.width = www
                myHolder.layout.setOnClickListener {
                    iml.playSoud(message, position)
                }
                // A finished clip rests on the third frame. While playing, playTime modulo 3 picks
                // the frame, so each rebind as playTime advances shows the next frame; playTime
                // 4000 gives 1 and the second frame.
                if (message.playTime == message.soudTime) {
                    myHolder.imgSrc.setImageResource(R.drawable.nim_audio_animation_list_right_3)
                } else {
                    when ((message.playTime % 3).toInt()) {
                        0 -> myHolder.imgSrc.setImageResource(R.drawable.nim_audio_animation_list_right_1)
                        1 -> myHolder.imgSrc.setImageResource(R.drawable.nim_audio_animation_list_right_2)
                        2 -> myHolder.imgSrc.setImageResource(R.drawable.nim_audio_animation_list_right_3)
                    }
                }
            }

            5 -> {
                val otehrHolder = holder as OtherTxtViewHolder
                loadingView = otehrHolder.loadingView
                contentView = otehrHolder.contentView
                if (isNight) {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    otehrHolder.txtMsg.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    otehrHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    otehrHolder.imgOne.setImageResource(R.drawable.right_night)
                    otehrHolder.imgTwo.setImageResource(R.drawable.right_night)
                } else {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other)
                    otehrHolder.txtMsg.setBackgroundResource(R.drawable.shape_newitem_other)
                    otehrHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    otehrHolder.imgOne.setImageResource(R.drawable.right)
                    otehrHolder.imgTwo.setImageResource(R.drawable.right)
                }
                // The animated GIF head is used only for the row marked headType 1, and only while
                // it is one of the last two rows; otherwise the static head shows. The corner
                // radius of 200 rounds the GIF.
                if (message.headType == 1 && (position == itemCount - 1 || position == itemCount - 2)) {

                    if (isNight) {
                        val gifFromResource = GifDrawable(context.resources, R.drawable.ai_night_head)
                        gifFromResource.cornerRadius = 200f
                        otehrHolder.imgHead.setImageDrawable(gifFromResource)
                    } else {
                        val gifFromResource = GifDrawable(context.resources, R.drawable.ai_white_head)
                        gifFromResource.cornerRadius = 200f
                        otehrHolder.imgHead.setImageDrawable(gifFromResource)
                    }
                } else {
                    if (isNight) {
                        otehrHolder.imgHead.setImageResource(R.drawable.xl_head)
                    } else
                        otehrHolder.imgHead.setImageResource(R.drawable.xl_head)
                }
                otehrHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                otehrHolder.txtMsg.text = message.msg
                // Linkify wraps web addresses in URLSpans. The text is then copied, all of its
                // spans are cleared, and each link range gets a MyURLSpan instead, so tapping a
                // link opens WebViewCanOpenAppActivity rather than the default URL handler.
                // Clearing also drops any other span the text carried.
                Linkify.addLinks(otehrHolder.txtMsg, Linkify.WEB_URLS)
                ToolsUtils.showLog("EEEEEE==>>", message.msg)
                val text = otehrHolder.txtMsg.text
                if (text is Spannable) {
                    val end = text.length
                    val urls = text.getSpans(0, end, URLSpan::class.java)
                    val style = SpannableStringBuilder(text)
                    //拔掉原来的点击事件
                    style.clearSpans()
                    for (urlSpan in urls) {
                        val url = urlSpan.url
                        //添加新的点击事件
                        style.setSpan(MyURLSpan(url), text.getSpanStart(urlSpan), text.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                    otehrHolder.txtMsg.text = style
                }
                otehrHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                //设置字体大小
                when (Them) {
                    1 -> //小
                        otehrHolder.txtMsg.textSize = 14f
                    2 -> //标准
                        otehrHolder.txtMsg.textSize = 16f
                    3 -> //大号
                        otehrHolder.txtMsg.textSize = 18f
                }
                otehrHolder.headChange()
                // For type 5 the single-line arrow stays hidden unless the provider check below
                // shows it.
                otehrHolder.imgOne.visibility = View.GONE
                otehrHolder.rlItem.setOnLongClickListener {
                    showMenuPop(otehrHolder.txtMsg, otehrHolder.txtMsg.text!!.toString())
                    false
                }

                // A recycled row may still hold the encyclopedia tap of an earlier message.
                if (otehrHolder.txtMsg.hasOnClickListeners()) otehrHolder.txtMsg.setOnClickListener(null)
                // Only the "v.kg" provider gets the arrow and a tap handler. The tap builds an
                // encyclopedia page address from message.key and opens it through MyURLSpan as if
                // a link had been clicked.
                if (!StringUtils.isEmpty(message.provider)) {
                    if ("v.kg" == message.provider) {
                        otehrHolder.imgOne.visibility = View.VISIBLE
                        otehrHolder.txtMsg.setOnClickListener {
                            val url = "https://wapbaike.baidu.com/item/"
                            val link = MyURLSpan(url + message.key)
                            link.onClick(otehrHolder.itemView!!)
                        }
                    }
                }
            }

            9 -> {
                val otehrHolder = holder as OtherTxtViewHolder
                loadingView = otehrHolder.loadingView
                contentView = otehrHolder.contentView
                if (isNight) {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    otehrHolder.txtMsg.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    otehrHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    otehrHolder.imgOne.setImageResource(R.drawable.right_night)
                    otehrHolder.imgTwo.setImageResource(R.drawable.right_night)
                } else {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other)
                    otehrHolder.txtMsg.setBackgroundResource(R.drawable.shape_newitem_other)
                    otehrHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    otehrHolder.imgOne.setImageResource(R.drawable.right)
                    otehrHolder.imgTwo.setImageResource(R.drawable.right)
                }
                // Posting defers the check until the TextView has been laid out with the new text;
                // before layout lineCount is still 0, which would always pick the single-line
                // arrow.
                otehrHolder.txtMsg.post {
                    // choose the arrow by how many lines the text takes
                    if (otehrHolder.txtMsg.lineCount > 1) {
                        otehrHolder.imgOne.visibility = View.GONE
                        otehrHolder.imgTwo.visibility = View.VISIBLE
                    } else {
                        otehrHolder.imgOne.visibility = View.VISIBLE
                        otehrHolder.imgTwo.visibility = View.GONE
                    }
                }
                if (message.headType == 1 && (position == itemCount - 1 || position == itemCount - 2)) {

                    if (isNight) {
                        val gifFromResource = GifDrawable(context.resources, R.drawable.ai_night_head)
                        gifFromResource.cornerRadius = 200f
                        otehrHolder.imgHead.setImageDrawable(gifFromResource)
                    } else {
                        val gifFromResource = GifDrawable(context.resources, R.drawable.ai_white_head)
                        gifFromResource.cornerRadius = 200f
                        otehrHolder.imgHead.setImageDrawable(gifFromResource)
                    }
                } else {
                    if (isNight) {
                        otehrHolder.imgHead.setImageResource(R.drawable.xl_head)
                    } else
                        otehrHolder.imgHead.setImageResource(R.drawable.xl_head)
                }
                otehrHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                otehrHolder.txtMsg.text = message.msg
                Linkify.addLinks(otehrHolder.txtMsg, Linkify.WEB_URLS)

                val text = otehrHolder.txtMsg.text
                if (text is Spannable) {
                    val end = text.length
                    val urls = text.getSpans(0, end, URLSpan::class.java)
                    val style = SpannableStringBuilder(text)
                    //拔掉原来的点击事件
                    style.clearSpans()
                    for (urlSpan in urls) {
                        val url = urlSpan.url
                        //添加新的点击事件
                        style.setSpan(MyURLSpan(url), text.getSpanStart(urlSpan), text.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                    otehrHolder.txtMsg.text = style
                }
                otehrHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                //设置字体大小
                when (Them) {
                    1 -> //小
                        otehrHolder.txtMsg.textSize = 14f
                    2 -> //标准
                        otehrHolder.txtMsg.textSize = 16f
                    3 -> //大号
                        otehrHolder.txtMsg.textSize = 18f
                }
                otehrHolder.headChange()
                // Type 9 rows report a tap on the bubble to onclickContent, unlike type 5, which
                // only reacts on its text.
                otehrHolder.rlItem.setOnClickListener { iml.onclickContent(message) }
                otehrHolder.rlItem.setOnLongClickListener {
                    showMenuPop(otehrHolder.txtMsg, otehrHolder.txtMsg.text!!.toString())
                    false
                }
            }
            6 -> {


                val newsHolder = holder as NewsXGXWViewHolder
                loadingView = newsHolder.loadingView
                contentView = newsHolder.contentView
                if (isNight) {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other_night)
                } else {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other)
                }
                // Type 6 shows message.labs in a horizontal list, building a new layout manager
                // and AiNewsAdapter with a fixed item width of 400 on each bind.
                if (message.labs != null) {
                    val width = 400
                    val linearLayoutManager = LinearLayoutManager(context)
                    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    newsHolder.fyxView.layoutManager = linearLayoutManager
                    val adapter = AiNewsAdapter(context, message.labs, width, isNight)
                    newsHolder.fyxView.adapter = adapter
                }
            }
            7 -> {
                val holder1 = holder as NewsZXXWViewHolder
                loadingView = holder1.loadingView
                contentView = holder1.contentView
                // The progress bar starts hidden on every bind; the scroll listener below is the
                // only thing that shows it.
                holder1.process.visibility = View.GONE
                if (isNight) {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other_night)
                } else {
                    loadingView!!.setBackgroundResource(R.drawable.shape_newitem_other)
                }
                if (message.labs != null) {
                    val width = 400
                    val linearLayoutManager = LinearLayoutManager(context)
                    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    holder1.ryView.layoutManager = linearLayoutManager
                    val adapter = AiNewsAdapter(context, message.labs, width, isNight)
                    holder1.ryView.adapter = adapter
                    // Captured by the listener so visibility is touched only when the at-end state
                    // flips, not on every scroll-state change.
                    var isShowProcess = false
                    holder1.ryView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // the progress bar shows while the news list rests at its end
                            val isAtEnd = !recyclerView.canScrollHorizontally(1)
                            if (isAtEnd != isShowProcess) {
                                isShowProcess = isAtEnd
                                holder1.process.visibility = if (isAtEnd) View.VISIBLE else View.GONE
                            }
                        }
                    })
                }
            }
            8 -> {
                val myHolder = holder as MineTxtViewHolder
                if (isNight) {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine_night)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                } else {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                }
                myHolder.txtMsg.text = message.msg
                if (message.status == -1) {
                    myHolder.imgErr.visibility = View.VISIBLE
                } else {
                    myHolder.imgErr.visibility = View.GONE
                }
                myHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                //设置字体大小
                when (Them) {
                    1 -> //小
                        myHolder.txtMsg.textSize = 14f
                    2 -> //标准
                        myHolder.txtMsg.textSize = 16f
                    3 -> //大号
                        myHolder.txtMsg.textSize = 18f
                }
                myHolder.imgHead.loadBuddyAvatar(StringUtils.removeAnyTypeStr(message.userHead))
                myHolder.headChange()
                myHolder.imgErr.setOnClickListener {
                    iml.sendTry(message, position)
                }
                myHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                myHolder.itemView.setOnLongClickListener {
                    showMenuPop(myHolder.txtMsg, myHolder.txtMsg.text!!.toString())
                    false
                }
            }

            10 -> {
                val myHolder = holder as MineTxtViewHolder
                if (isNight) {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine_night)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                } else {
                    myHolder.txtMsg.setBackgroundResource(R.drawable.shape_item_mine)
                    myHolder.txtMsg.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                }
                myHolder.txtMsg.text = message.msg
                if (message.status == -1) {
                    myHolder.imgErr.visibility = View.VISIBLE
                } else {
                    myHolder.imgErr.visibility = View.GONE
                }
                myHolder.txtName.text = StringUtils.removeAnyTypeStr(message.userName)
                //设置字体大小
                when (Them) {
                    1 -> //小
                        myHolder.txtMsg.textSize = 14f
                    2 -> //标准
                        myHolder.txtMsg.textSize = 16f
                    3 -> //大号
                        myHolder.txtMsg.textSize = 18f
                }
                myHolder.imgHead.loadBuddyAvatar(StringUtils.removeAnyTypeStr(message.userHead))
                myHolder.headChange()
                myHolder.imgErr.setOnClickListener {
                    iml.sendTry(message, position)
                }
                myHolder.imgHead.setOnClickListener { iml.onclickHead(message, position) }
                myHolder.itemView.setOnLongClickListener {
                    showMenuPop(myHolder.txtMsg, myHolder.txtMsg.text!!.toString())
                    false
                }
            }

            // The typing placeholder uses one bubble per side: the user's side when isMe is set,
            // the AI side otherwise.
            111 -> {
                val loadHolder = holder as LoadingViewHolder
                if (isNight) {
                    holder.rlMine.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    holder.rlOther.setBackgroundResource(R.drawable.shape_newitem_other_night)
                } else {
                    holder.rlMine.setBackgroundResource(R.drawable.shape_newitem_other)
                    holder.rlOther.setBackgroundResource(R.drawable.shape_newitem_other)
                }
                if (message.isMe) {
                    holder.rlMine.visibility = View.VISIBLE
                    holder.rlOther.visibility = View.GONE
                } else {
                    holder.rlMine.visibility = View.GONE
                    holder.rlOther.visibility = View.VISIBLE
                }
            }
        }
        // Entrance animation shared by all types: alpha, scaleX and scaleY run over three evenly
        // spaced keyframes 0, 1, 1. Over 1000 ms the row reaches full size and opacity at 500 ms
        // and holds there for the rest.
        val v = holder.itemView
        val pvhY = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f)
        val pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f)
        val pvhvp = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f)
        animatorSet = ObjectAnimator.ofPropertyValuesHolder(v, pvhvp, pvhY, pvhZ)
        animatorSet!!.duration = time
        // Swapping at the start rather than the end lets the content grow in, so the loading
        // bubble and the content never show together during the entrance.
        animatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // the item appears with its content in place of the loading bubble
                loadingView?.visibility = View.GONE
                contentView?.visibility = View.VISIBLE
            }
        })
        // The content is made invisible, keeping its layout space, and the loading bubble is
        // shown, so every path below starts from the same state. The content width is set to the
        // full display width.
        if (contentView != null) {
            val params = contentView!!.layoutParams
            params.width = width
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView!!.layoutParams = params
            contentView!!.visibility = View.INVISIBLE
        }
        if (loadingView != null) {
            loadingView!!.visibility = View.VISIBLE
        }

        // Only the last row can animate. An AI message that still has isNeedShowAnnim clears the
        // flag, so later rebinds skip the entrance. The loading bubble then plays the entrance
        // first, and its end starts the content's entrance. Without a loading bubble, the content
        // entrance starts directly.
        if (itemCount - 1 == position) {
            if (message.isNeedShowAnnim && !message.isMe) {
                message.isNeedShowAnnim = false
                if (loadingView != null) {
                    val loadAnimatorSet = ObjectAnimator.ofPropertyValuesHolder(loadingView, pvhvp, pvhY, pvhZ)
                    loadAnimatorSet.duration = time
                    loadAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // the content animation follows the loading animation
                            animatorSet!!.start()
                        }
                    })
                    loadAnimatorSet.start()
                } else {
                    if (contentView != null) {

                    }
                    animatorSet!!.start()
                }
            } else if (message.isNeedShowAnnim && message.isMe) {
                val mAlphaAnimation = PropertyValuesHolder.ofFloat("translationX", (width / 2).toFloat(), 0f)
                val mge = ObjectAnimator.ofPropertyValuesHolder(holder.itemView, mAlphaAnimation)
                mge.duration = 900
                mge.start()
            } else {
                // No entrance wanted: any running view animation is cancelled and the finished
                // content is shown at once.
                if (v.animation != null) {
                    v.animation.cancel()
                }
                if (loadingView != null) {
                    loadingView!!.visibility = View.GONE
                }
                if (contentView != null) {
                    contentView!!.visibility = View.VISIBLE
                }
            }
        } else {
            // Rows above the last never animate; when they have a loading bubble it is hidden and
            // the content shown.
            if (loadingView != null) {
                loadingView!!.visibility = View.GONE
                if (contentView != null) {
                    contentView!!.visibility = View.VISIBLE
                }

            }
        }

        // The view is tagged with its bind-time position.
        v.tag = position
    }

    //判断recyclerView是否滑至底部
    private fun isSlideToBottom(recyclerView: RecyclerView?): Boolean {
        // True when the visible extent plus the scroll offset covers the whole scroll range; for
        // example 800 + 1200 >= 2000. A null view gives false.
        return if (recyclerView != null) {
            (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                    >= recyclerView.computeVerticalScrollRange())
        } else false

    }

    /**
     * 根据最大的时间和当前声音的时间来装换长度比例
     */
    private fun getSoundWith(time: Int): Int {
        // Width is seconds / 60 times s_w, plus a 200-pixel base. A 12-second clip with s_w 590
        // gives 0.2 * 590 = 118, so 318 px. A 0-second clip gets 200, and clips over 60 seconds
        // grow past s_w because no upper limit is applied.
        ToolsUtils.showLog("时间长度", "" + time)
        ToolsUtils.showLog("最大长度", "" + s_w)
        val soud_w = time / 60.toFloat() * s_w
        ToolsUtils.showLog("装换后长度", "" + soud_w)
        return soud_w.toInt() + 200
    }


    /**
     * The message type is the view type, so every type stored in aiMessageList must have a case in
     * onCreateViewHolder and in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return aiMessageList[position].type
    }


    override fun getItemCount(): Int {
        return aiMessageList.size
    }

    /**
     * Click target used both for linkified addresses and for the "v.kg" text tap; it opens
     * WebViewCanOpenAppActivity with the address in the "url" extra.
     */
    private inner class MyURLSpan(private val url: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            val ints = Intent(context, WebViewCanOpenAppActivity::class.java)
            ints.putExtra("url", url)
            context.startActivity(ints)
        }
    }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            x.view().inject(this, itemView)
        }

        open fun headChange() {

        }

    }

    /**
     * Header row whose single TextView shows the message text.
     */
    inner class HeadViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.tv_pa)
        lateinit var tv_pa: TextView

    }

    /**
     * Typing placeholder with one bubble for each side; bind shows exactly one of them from isMe.
     */
    inner class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_mine)
        lateinit var rlMine: RelativeLayout

        @ViewInject(R.id.rl_other)
        lateinit var rlOther: RelativeLayout


    }


    /**
     * Holder for the user's text bubbles of types 0, 8 and 10. headChange shows the head area only
     * when isShowHead is set, and within it the name only when isShowName is also set.
     */
    inner class MineTxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.txt_msg)
        lateinit var txtMsg: TextView
        @ViewInject(R.id.img_arr)
        lateinit var imgErr: ImageView
        @ViewInject(R.id.user_head)
        lateinit var imgHead: HeadImageView
        @ViewInject(R.id.txt_user_name)
        lateinit var txtName: TextView
        @ViewInject(R.id.rl_head)
        lateinit var rlHead: RelativeLayout

        /**
         * The retry icon starts hidden; bind shows it again only for status -1.
         */
        init {
            imgErr.visibility = View.GONE
        }

        override fun headChange() {
            if (isShowHead) {
                rlHead.visibility = View.VISIBLE
                if (isShowName) {
                    txtName.visibility = View.VISIBLE
                } else {
                    txtName.visibility = View.GONE
                }
            } else {
                rlHead.visibility = View.GONE
            }
        }

    }

    /**
     * Voice clip holder; layout is the clickable bubble whose width bind sets from the clip
     * length, and imgSrc shows the playback frame.
     */
    inner class MineAudioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.txt_sj)
        lateinit var txtSJ: TextView
        @ViewInject(R.id.l_p)
        lateinit var layout: RelativeLayout
        @ViewInject(R.id.img_err)
        lateinit var imgErr: ImageView
        @ViewInject(R.id.user_head)
        lateinit var imgHead: HeadImageView
        @ViewInject(R.id.txt_user_name)
        lateinit var txtName: TextView
        @ViewInject(R.id.img_src)
        lateinit var imgSrc: ImageView
        @ViewInject(R.id.rl_head)
        lateinit var rlHead: RelativeLayout

        init {
            imgErr.visibility = View.GONE
        }

        override fun headChange() {
            if (isShowHead) {
                rlHead.visibility = View.VISIBLE
                if (isShowName) {
                    txtName.visibility = View.VISIBLE
                } else {
                    txtName.visibility = View.GONE
                }
            } else {
                rlHead.visibility = View.GONE
            }
        }
    }

    /**
     * Holder for AI text bubbles of types 5 and 9. loadingView and contentView are the two areas
     * the entrance animation swaps. imgOne and imgTwo are the arrows chosen by line count or by
     * provider.
     */
    inner class OtherTxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.txt_msg)
        lateinit var txtMsg: TextView
        @ViewInject(R.id.user_head)
        lateinit var imgHead: GifImageView
        @ViewInject(R.id.txt_user_name)
        lateinit var txtName: TextView
        @ViewInject(R.id.img_r_two)
        lateinit var imgTwo: ImageView
        @ViewInject(R.id.img_r_one)
        lateinit var imgOne: ImageView
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.rl_head)
        lateinit var rlHead: RelativeLayout
        @ViewInject(R.id.rl_item_lab)
        lateinit var rlItem: RelativeLayout

        override fun headChange() {
            if (isShowHead) {
                rlHead.visibility = View.VISIBLE
                if (isShowName) {
                    txtName.visibility = View.VISIBLE
                } else {
                    txtName.visibility = View.GONE
                }
            } else {
                rlHead.visibility = View.GONE
            }
        }


    }


    /**
     * Holder for the related-news list of type 6. Its headChange always hides the head area,
     * whatever isShowHead says.
     */
    inner class NewsXGXWViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rv_list_x)
        lateinit var fyxView: RecyclerView
        @ViewInject(R.id.img_arr)
        lateinit var imgErr: ImageView
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.relativeLayout)
        lateinit var contentView: View
        @ViewInject(R.id.rl_head)
        lateinit var rlHead: RelativeLayout

        init {
            imgErr.visibility = View.GONE
        }

        override fun headChange() {
            super.headChange()
            rlHead.visibility = View.GONE
        }

    }

    /**
     * Holder for the type 7 news list, with a progress bar shown while the inner list rests at its
     * end; headChange always hides the head area.
     */
    inner class NewsZXXWViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rv_list_item)
        lateinit var ryView: RecyclerView
        @ViewInject(R.id.img_arr)
        lateinit var imgErr: ImageView
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.relativeLayout)
        lateinit var contentView: View
        @ViewInject(R.id.progressBar)
        lateinit var process: ProgressBar
        @ViewInject(R.id.rl_head)
        lateinit var rlHead: RelativeLayout

        init {
            imgErr.visibility = View.GONE
        }

        override fun headChange() {
            super.headChange()
            rlHead.visibility = View.GONE
        }
    }

    /**
     * Callbacks the host implements to act on taps: playing a clip, resending a failed message, a
     * head tap and an AI bubble tap. The first three also receive the row's bind-time position.
     */
    interface TryIml {
        fun playSoud(item: AI_Message, position: Int)
        //重发
        fun sendTry(item: AI_Message, position: Int)

        //点击头像
        fun onclickHead(item: AI_Message, position: Int)

        fun onclickContent(item: AI_Message)
    }

    /**
     * Builds a new copy popup on each long press and places it beside the pressed view. A
     * transparent background together with focusable and outside-touchable lets a tap outside
     * dismiss it. Tapping the popup text puts msg on the clipboard as plain text, shows a toast
     * and closes the popup.
     */
    private fun showMenuPop(view: View?, msg: String) {
        val mView = View.inflate(context, R.layout.show_pop, null)
        val popupWindowMenuUp = PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindowMenuUp.setBackgroundDrawable(ColorDrawable(0))
        popupWindowMenuUp.isFocusable = true
        popupWindowMenuUp.isOutsideTouchable = true
        val imgUp = mView.findViewById(R.id.img_up) as ImageView
        val imgDown = mView.findViewById(R.id.img_d) as ImageView
        val txtContext = mView.findViewById(R.id.txt_context) as TextView
        txtContext.setOnClickListener {
            // 将要复制的文本存入剪贴板
            val cm = context.getSystemService("clipboard") as ClipboardManager?
                    ?: throw TypeCastException("null cannot be cast to non-null type android.content.ClipboardManager")
            val mClipData = ClipData.newPlainText("Label", msg)
            cm.primaryClip = mClipData
            ToolsUtils.showMsg(context, "内容已复制到剪贴板！")
            if (popupWindowMenuUp.isShowing) {
                popupWindowMenuUp.dismiss()
            }
        }
        // The popup was just created and not shown yet, so this call goes on to the placement
        // branch.
        if (popupWindowMenuUp.isShowing) {
            popupWindowMenuUp.dismiss()
        } else {
            // 得到屏幕的宽和高.
            val p = Point()
            val windowManager = context.windowManager
            windowManager.defaultDisplay.getSize(p)

            // 获取view在当前窗口中的绝对坐标
            val location = IntArray(2)
            // A null anchor throws, since both the position and the size of the popup depend on
            // it.
            if (view == null) {
                throw NullPointerException()
            }
            view.getLocationInWindow(location) // 获取在当前窗口内的绝对坐标
            // 根据当前内容在屏幕中的位置，判断向上和向下弹出.
            if (location[1] >= p.y / 2) { // view的顶部Y轴坐标 >=
                // 屏幕高度的一半，说明现在该内容是在屏幕下部了.
                imgUp.visibility = View.GONE

                // 让框下限与view的中心对齐，距离左边为view的宽度的三分之一
                popupWindowMenuUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 3, location[1]
                        - view.height / 2)
            } else {// 内容现在是在屏幕的上部，就正常显示就行了.
                // Upper-half case: the down arrow hides and the popup opens half the view's height
                // below its top.
                imgDown.visibility = View.GONE

                // 距离左边为view的宽度的三分之一
                popupWindowMenuUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 3, location[1]
                        + view.height / 2)
            }

        }


    }


}
