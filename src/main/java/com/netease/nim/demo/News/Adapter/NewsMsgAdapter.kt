/*
 * Shows a chat-style news feed in a RecyclerView, building one of eleven row kinds for each
 * NewsMsg: text from others, image, GIF, audio, video, group link, own text, two loading kinds, a
 * divider that can carry an image banner, and a header. getItemViewType asks each message for its
 * kind, onCreateViewHolder inflates the matching layout, and xUtils injects the holder's views.
 * onBindViewHolder applies day or night backgrounds, calls setItemValue to fill in the content,
 * and then decides whether the last row plays an entrance animation. Media rows first use a bitmap
 * or GifDrawable cached on the NewsMsg. If there is none they decode a file under
 * FileConfig.file_path and cache the result on the message, and failing that they ask the host
 * through ClickGroup to download; the message's status field decides which progress and download
 * controls are visible. The message list, the night flag and the font-size setting are shared
 * across all binds, and the adapter writes to the list itself.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.hm.op.yg_news.R
import com.netease.nim.demo.News.ActivityUI.WebViewCanOpenAppActivity
import com.netease.nim.demo.News.AppConfig.MainApplication
import com.netease.nim.demo.News.Bean.NewsMsg
import com.netease.nim.demo.News.Config.FileConfig
import com.netease.nim.demo.News.Utils.BitmapFillet
import com.netease.nim.demo.News.Utils.DateTimeUtil
import com.netease.nim.demo.News.Utils.DensityUtil
import com.netease.nim.demo.News.Utils.GlideImageLoader
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.netease.nim.demo.NimApplication
import com.netease.nim.demo.main.activity.AdWebActivity
import com.netease.nim.demo.main.entity.BannerBean
import com.netease.nim.demo.utils.AppSharePreferenceMgr
import com.netease.nim.demo.utils.NetWorkUtils
import com.netease.nim.demo.utils.PreferenceUtil
import com.netease.nim.demo.video.AndTools
import com.netease.nim.demo.view.BigTxtPoupview
import com.netease.nim.demo.view.TextViewD
import com.netease.nim.demo.widget.CustomRoundAngleImageView
import com.netease.nim.uikit.ConfigUitls
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date

import org.xutils.view.annotation.ViewInject
import org.xutils.x

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Takes the host Activity, used for inflating, system services, preferences and starting
 * activities. It also takes the live message list, which the adapter reads and writes back into,
 * and a ClickGroup that receives user actions and download requests. Callers that add, remove or
 * change messages must notify the adapter themselves. The adapter notifies on its own only in
 * setIsNight and when the banner row is closed.
 */
class NewsMsgAdapter(private val context: Activity, var msg: MutableList<NewsMsg>, val click: ClickGroup) : RecyclerView.Adapter<NewsMsgAdapter.BaseViewHolder>() {

    /**
     * Setting the flag alone changes nothing on screen. notifyDataSetChanged makes every visible
     * row bind again, so onBindViewHolder and setItemValue apply the night or day drawables, text
     * colours and icons.
     */
    fun setIsNight(b: Boolean) {
        isNight = b
        notifyDataSetChanged()
    }

    /**
     * Read both during binding and inside Runnables posted to text views. A posted Runnable
     * therefore uses whatever value the flag holds when it runs, not the value it had at bind
     * time.
     */
    private var isNight = false
    /**
     * Fetched again on every setItemValue call, using the file name YG_NEWS.XML in private mode.
     * It is only used to read the font-size setting into Them.
     */
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Font-size setting read from key "them", default 2, on every bind. Values 1, 2 and 3 set 14,
     * 16 and 18 sp on the text, group and own-text rows. Any other value leaves a recycled
     * TextView at whatever size it had before.
     */
    private var Them: Int = 0
    /**
     * Holds the popup most recently built by showMenuPop. Each call replaces it with a new
     * PopupWindow, so only the latest one can be reached through this field.
     */
    private var popupWindowMenuUp: PopupWindow? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * imgJD_BIG and imgJD_LTTILE are always passed together as the two extra arguments to
     * BitmapFillet.fillet, for image rows and video previews.
     */
    private val imgJD_BIG = 5
    private val imgJD_LTTILE = 5
    /**
     * minW, maxW and maxTime are read only by getSoundWith, which turns an audio length into a
     * bubble width.
     */
    private val minW = 100//最小宽度 100
    private val maxW = 300//最大宽度 300
    private val maxTime = 120//最大时间 120s
    /**
     * Screen size from ToolsUtils, captured once when the adapter is constructed. getSoundWith
     * uses sc[0] / 2 as the upper limit on an audio bubble's width.
     */
    private val sc = ToolsUtils.getScreenSize(context)
    /**
     * The width that a bubble at maxW is scaled to before the cap is applied; with sc[0] = 1080 it
     * is 540 + 200 = 740.
     */
    private val s_w = sc[0] / 2 + 200
    private val s_h = sc[1]


    /**
     * Callbacks the host implements. The adapter calls them from click listeners and also directly
     * while binding. downloadFile is called whenever a media row binds with status 0 or a local
     * GIF file is missing. downloadFileSLT is called whenever a needed imgSLT file is absent or
     * cannot be opened. The holder passed along is the one bound at that moment, and RecyclerView
     * may later rebind it to a different position.
     */
    interface ClickGroup {
        fun playVideo(info: NewsMsg)
        fun shareNews(info: NewsMsg)
        fun playSound(position: Int, info: NewsMsg, holder: BaseViewHolder)
        /**
         * isOpen is true only when called from the audio row's tap handler. Download buttons and
         * automatic starts during binding pass false.
         */
        fun downloadFile(position: Int, info: NewsMsg, holder: BaseViewHolder, isOpen: Boolean)
        fun lookGif(position: Int, info: NewsMsg, holder: BaseViewHolder)
        fun lookImg(position: Int, info: NewsMsg, holder: BaseViewHolder)
        /**
         * Receives no holder. Whatever it produces reaches the screen only when that position is
         * bound again and reads bitmapSLT or the file.
         */
        fun downloadFileSLT(position: Int, info: NewsMsg)
        fun doubleClick(txt: String)
        /**
         * Invoked when the group row's rlMainGroup is tapped.
         */
        fun clikGroup(info: NewsMsg)
    }

    /**
     * Puts newsMsg at index ins by removing and re-inserting it, so the list length stays the same
     * and no other index shifts. ins must be a valid index, or removeAt throws
     * IndexOutOfBoundsException. Each caller passes the object it got from getItem for that same
     * index.
     */
    private fun setData(ins: Int, newsMsg: NewsMsg) {
        msg.removeAt(ins)
        msg.add(ins, newsMsg)
    }

    /**
     * Converts an audio length in seconds into a bubble width in pixels. The length maps to time *
     * 3 + minW, clipped at maxW, and any length above maxTime goes straight to maxW. That value is
     * scaled by s_w / maxW and capped at sc[0] / 2. With sc[0] = 1080, 10 s gives 130, then 740 *
     * 130 / 300 = 320 after integer division. 40 s gives 220, then 542, capped to 540, so every
     * length from 40 s upward shows 540. A length of 0 still gives minW, which becomes 740 * 100 /
     * 300 = 246.
     */
    private fun getSoundWith(time: Int): Int {
        var soud_w = if (time > maxTime) {
            maxW
        } else {
            val www = time * 3 + minW
            if (www > maxW) {
                maxW
            } else {
                www
            }
        }
        var www = s_w * soud_w / maxW
        if (www > sc[0] / 2) {
            www = sc[0] / 2
        }
        return www
    }

    /**
     * Indexes msg directly; a position outside 0 until msg.size throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): NewsMsg = msg[position]

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return msg.size
    }

    /**
     * viewType comes from getItemViewType, which asks NewsMsg.viewType(). Each branch inflates one
     * row layout and sets ConfigUitls.typeface on its text views once per holder; recycled holders
     * keep that typeface across binds. Types 7 and 8 build the same LoadingViewHolder from the
     * same layout. A type outside 0 to 10 leaves holder null, and the final !! then throws
     * NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsMsgAdapter.BaseViewHolder {
        var holder: NewsMsgAdapter.BaseViewHolder? = null
        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.other_msg_txt, parent, false)
                val otherTxtViewHolder = OtherTxtViewHolder(view)
                otherTxtViewHolder.txtOther.typeface = ConfigUitls.typeface
                otherTxtViewHolder.txtLy.typeface = ConfigUitls.typeface
                holder = otherTxtViewHolder
            }
            1 -> {
                val view = inflater.inflate(R.layout.other_msg_img, parent, false)
                val otherImgViewHolder = OtherImgViewHolder(view)
                otherImgViewHolder.txtImgJD.visibility = View.GONE
                otherImgViewHolder.txtLy.typeface = ConfigUitls.typeface
                holder = otherImgViewHolder
            }
            2 -> {
                val view = inflater.inflate(R.layout.other_gif_img, parent, false)
                val otherGifViewHolder = OtherGifViewHolder(view)
                otherGifViewHolder.txtLy.typeface = ConfigUitls.typeface
                holder = otherGifViewHolder
            }
            3 -> {
                val view = inflater.inflate(R.layout.other_msg_audio, parent, false)
                val otherAudioViewHolder = OtherAudioViewHolder(view)
                otherAudioViewHolder.txtLy.typeface = ConfigUitls.typeface
                holder = otherAudioViewHolder
            }
            4 -> {
                val view = inflater.inflate(R.layout.other_msg_vedio, parent, false)
                val otherVedioViewHolder = OtherVedioViewHolder(view)
                otherVedioViewHolder.txtVideoTime.typeface = ConfigUitls.typeface
                otherVedioViewHolder.txtLy.typeface = ConfigUitls.typeface
                holder = otherVedioViewHolder
            }
            5 -> {
                val view = inflater.inflate(R.layout.other_msg_group, parent, false)
                val goupViewHolder = GoupViewHolder(view)
                goupViewHolder.txt2.typeface = ConfigUitls.typeface
                holder = goupViewHolder
            }
            6 -> {
                val view = inflater.inflate(R.layout.mine_msg_txt, parent, false)
                val mineTxtViewHolder = MineTxtViewHolder(view)
                mineTxtViewHolder.txtMine.typeface = ConfigUitls.typeface
                holder = mineTxtViewHolder
            }
            7 -> {
                // Both loading types force the inflated root visible before wrapping it in the
                // holder.
                val view = inflater.inflate(R.layout.loading_msg_txt, parent, false)
                view.visibility = View.VISIBLE
                val loadingViewHolder = LoadingViewHolder(view)
                holder = loadingViewHolder
            }
            8 -> {
                val view = inflater.inflate(R.layout.loading_msg_txt, parent, false)
                view.visibility = View.VISIBLE
                val loadingViewHolderData = LoadingViewHolder(view)
                holder = loadingViewHolderData
            }
            9 -> {
                val view = inflater.inflate(R.layout.line, parent, false)
                val lineViewHolder = LineViewHolder(view)
                lineViewHolder.txtNew.typeface = ConfigUitls.typeface
                holder = lineViewHolder
            }
            10 -> {
                val view = inflater.inflate(R.layout.headitem, parent, false)
                holder = HeadViewHolder(view)
            }
        }

        return holder!!
    }

    /**
     * The suppression covers the Lint check on ObjectAnimator property names, because the
     * properties "scaleX", "scaleY" and "alpha" are passed as strings.
     */
    @SuppressLint("ObjectAnimatorBinding")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Full display width in pixels. It sizes contentView and sets the slide distance for own
        // messages.
        val wm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay
        val width = d.width
        val msgs = getItem(position)

        // Only row types 0 to 5 fill contentView and loadingView. For the other types both stay
        // null, and the visibility and animation steps below skip them.
        var contentView: View? = null
        var loadingView: View? = null
        // Duration in milliseconds shared by the loading-bubble animation and the row entrance
        // animation.
        val time = 850

        // This first pass only collects the two views and applies the theme backgrounds. The row's
        // content is written by setItemValue afterwards.
        when (getItemViewType(position)) {
            0 -> {
                (holder as OtherTxtViewHolder).apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    // Night mode swaps both bubble shapes to the night drawable and uses
                    // index_color text. Day mode uses the plain shape and zt_color text.
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.txtOther.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.txtOther.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.txtOther.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.txtOther.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    }
                }
            }
            1 -> {
                val otherImgViewHolder = holder as OtherImgViewHolder
                otherImgViewHolder.apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                    }

                }
            }
            2 -> {
                (holder as OtherGifViewHolder).apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                    }
                }
            }
            3 -> {
                (holder as OtherAudioViewHolder).apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                    }
                }
            }
            4 -> {
                (holder as OtherVedioViewHolder).apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                    }
                }
            }
            5 -> {
                (holder as GoupViewHolder).apply {
                    contentView = this.contentView
                    loadingView = this.loadingView
                    if (isNight) {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.rlGroupBG.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.txt2.setTextColor(ContextCompat.getColor(
                                context, R.color.index_color))
                    } else {
                        this.loadingView.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.rlGroupBG.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.txt2.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    }
                }
            }
            // Own text uses index_color in both modes; only the bubble drawable changes between
            // day and night.
            6 -> {
                (holder as MineTxtViewHolder).apply {
                    if (isNight) {
                        txtMine.setBackgroundResource(R.drawable.shape_item_mine_night)
                        txtMine.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    } else {
                        txtMine.setBackgroundResource(R.drawable.shape_item_mine)
                        txtMine.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    }
                }
            }
            // Types 7 and 8 are themed identically. Whether rlMine or rlOther shows is decided
            // later in setItemValue from isMe.
            7 -> {
                (holder as LoadingViewHolder).apply {
                    if (isNight) {
                        this.rlMine.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.rlOther.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.rlMine.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.rlOther.setBackgroundResource(R.drawable.shape_newitem_other)
                    }
                }
            }
            8 -> {
                (holder as LoadingViewHolder).apply {
                    if (isNight) {
                        this.rlMine.setBackgroundResource(R.drawable.shape_newitem_other_night)
                        this.rlOther.setBackgroundResource(R.drawable.shape_newitem_other_night)
                    } else {
                        this.rlMine.setBackgroundResource(R.drawable.shape_newitem_other)
                        this.rlOther.setBackgroundResource(R.drawable.shape_newitem_other)
                    }
                }
            }
            // Line and header rows need no theming here. The casts only check the holder class and
            // throw ClassCastException on a mismatch.
            9 -> {
                holder as LineViewHolder
            }
            10 -> {
                holder as HeadViewHolder
            }
        }

        val itemView = holder.itemView
        // Content is filled in before the visibility and animation logic below, and that logic may
        // hide contentView again.
        setItemValue(holder, position)
        // Each holder animates from 0 to 1 and then holds at 1. The same three holders are shared
        // by animator1 and by the loading animator, so both grow their view from nothing while
        // fading it in.
        val pvhY = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f, 1f)
        val pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f, 1f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f)
        // animator1 runs on the whole item view; its listener reveals content only when the
        // animation starts, not when it is created.
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(
                itemView, alpha, pvhY, pvhZ)
        animator1.duration = time.toLong()
        // the real content replaces the loading bubble once the item animation begins
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                loadingView?.visibility = View.GONE
                contentView?.visibility = View.VISIBLE
                itemView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Every content bubble is stretched to the display width minus 35 dp and then hidden. The
        // branch below decides whether it stays hidden until an animation starts. The existing
        // layout params object is changed in place and assigned back, so the view lays out again
        // with the new width.
        if (contentView != null) {
            contentView!!.layoutParams.apply {
                this.width = width - DensityUtil.dip2px(context, 35f)
                this.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                contentView!!.layoutParams = this
            }
            contentView!!.visibility = View.INVISIBLE
        }
        if (loadingView != null) {
            loadingView!!.visibility = View.VISIBLE
        }
        // Only the last row can animate. A message from someone else with isNeedShowAnnim set
        // plays once, because the flag is cleared before anything starts. A later rebind of the
        // same message therefore shows it directly. For example, a new text arriving at the end
        // binds with the flag true. Its loading bubble grows for 850 ms, then the whole row grows
        // for another 850 ms while the content replaces the bubble.
        if (itemCount - 1 == position) {
            if (msgs.isNeedShowAnnim && !msgs.isMe) {
                msgs.isNeedShowAnnim = false
                // Messages whose str4 equals "head" skip the loading bubble and grow the whole row
                // directly.
                if (msgs.str4 != null && msgs.str4 == "head") {
                    animator1.start()
                } else if (loadingView != null) {
                    val loading = ObjectAnimator.ofPropertyValuesHolder(
                            loadingView, alpha, pvhY, pvhZ)
                    loading.duration = time.toLong()
                    // the item animation follows the loading animation
                    loading.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            animator1.start()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    loading.start()
                } else {
                    animator1.start()
                }
            } else if (msgs.isNeedShowAnnim && msgs.isMe) {
                // Own messages slide in horizontally from half the display width to their resting
                // place over 750 ms. isNeedShowAnnim is not changed in this branch.
                val holder5 = PropertyValuesHolder.ofFloat("translationX", (width / 2).toFloat(), 0f)
                ObjectAnimator.ofPropertyValuesHolder(holder.itemView, holder5).setDuration(750).start()
            } else {
                // A last row with no pending animation is shown at once. Any view Animation still
                // attached to itemView is cancelled first; this does not touch the ObjectAnimators
                // started above.
                if (itemView.animation != null) {
                    itemView.animation.cancel()
                }
                if (loadingView != null) {
                    loadingView!!.visibility = View.GONE
                }
                if (contentView != null) {
                    contentView!!.visibility = View.VISIBLE
                }
            }
        } else {
            // Rows other than the last never animate, so their loading bubble is hidden and their
            // content shown on every bind. contentView is made visible only when loadingView
            // exists; every row type that sets one also sets the other.
            if (loadingView != null) {
                loadingView!!.visibility = View.GONE
                if (contentView != null) {
                    contentView!!.visibility = View.VISIBLE
                }
            }
        }
        // Only the last row's content gets a new RelativeLayout.LayoutParams copied from its
        // current params, with 10 dp on all four sides. These margins use AndTools.dp2px, while
        // the width above uses DensityUtil.dip2px.
        if (contentView != null && position == itemCount - 1) {
            val layoutParams = RelativeLayout.LayoutParams(contentView!!.layoutParams)
            layoutParams.setMargins(AndTools.dp2px(context, 10f), AndTools.dp2px(context, 10f), AndTools.dp2px(context, 10f), AndTools.dp2px(context, 10f))
            contentView!!.layoutParams = layoutParams
        }
        itemView.tag = position
    }

    /**
     * The row kind comes from the message itself. onCreateViewHolder and the when blocks in
     * onBindViewHolder and setItemValue all rely on this value being 0 to 10 and matching the
     * holder class built for it.
     */
    override fun getItemViewType(position: Int) = msg[position].viewType()

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            x.view().inject(this, itemView)
        }
    }

    /**
     * Holder for text from others. txtOther is a TextViewD, whose Click interface reports double
     * taps. imgLY and imgLY2 are two placements of the same icon, one used when the text wraps and
     * one when it fits on a single line; setItemValue picks between them after layout.
     */
    inner class OtherTxtViewHolder(view: View) : BaseViewHolder(view) {
        @ViewInject(R.id.txt_other)
        lateinit var txtOther: TextViewD
        /**
         * In this holder and the other media holders, loadingView and contentView form the pair
         * that onBindViewHolder swaps and animates.
         */
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.txt_ly)
        lateinit var txtLy: TextView
        @ViewInject(R.id.img_ly_url)
        lateinit var imgLY: ImageView
        @ViewInject(R.id.img_ly_url_2)
        lateinit var imgLY2: ImageView
        @ViewInject(R.id.pl_p)
        lateinit var rl_p: RelativeLayout
    }

    inner class MineTxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.img_hare)
        lateinit var imgShare: ImageView
        @ViewInject(R.id.txt_mine)
        lateinit var txtMine: TextView
    }

    /**
     * Image row. imgSLT stays visible until a full bitmap is shown in imgContent. rlLayoutImgJD is
     * the progress container, txtImgJD its percentage text, and imgDown the manual download
     * button.
     */
    inner class OtherImgViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.img_other_slt)
        lateinit var imgSLT: CustomRoundAngleImageView
        @ViewInject(R.id.txt_ly)
        lateinit var txtLy: TextView

        //原图
        @ViewInject(R.id.rl_other_img)
        lateinit var rlMainImg: RelativeLayout
        @ViewInject(R.id.rl_jd)
        lateinit var rlLayoutImgJD: RelativeLayout
        @ViewInject(R.id.txt_jd)
        lateinit var txtImgJD: TextView
        @ViewInject(R.id.img_d)
        lateinit var imgDown: ImageView
        @ViewInject(R.id.img_other)
        lateinit var imgContent: CustomRoundAngleImageView
    }

    /**
     * Divider row that can also host the image banner. txtNew shows either a formatted date or the
     * message text.
     */
    inner class LineViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rlty_banner)
        lateinit var rlty_banner: RelativeLayout
        @ViewInject(R.id.banner_viewpager)
        lateinit var banner_viewpager: Banner

        @ViewInject(R.id.iv_close)
        lateinit var iv_close: ImageView

        @ViewInject(R.id.tz)
        lateinit var txtNew: TextView
    }

    /**
     * One holder class serves both loading types; setItemValue shows rlMine or rlOther depending
     * on NewsMsg.isMe.
     */
    inner class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var rlOther: RelativeLayout
        @ViewInject(R.id.rl_mine)
        lateinit var rlMine: RelativeLayout
    }

    inner class HeadViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.tv_pa)
        lateinit var tv_pa: TextView
    }

    /**
     * GIF row. imgContent is a GifImageView that receives the GifDrawable cached on the message.
     * The other views play the same roles as in the image row.
     */
    inner class OtherGifViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.txt_ly)
        lateinit var txtLy: TextView
        @ViewInject(R.id.img_slt)
        lateinit var imgSLT: CustomRoundAngleImageView//缩略图

        //原图
        @ViewInject(R.id.rl_other_img)
        lateinit var rlMainImg: RelativeLayout
        @ViewInject(R.id.rl_jd)
        lateinit var rlLayoutImgJD: RelativeLayout
        @ViewInject(R.id.txt_jd)
        lateinit var txtImgJD: TextView
        @ViewInject(R.id.img_d)
        lateinit var imgDown: ImageView
        @ViewInject(R.id.img_other)
        lateinit var imgContent: GifImageView
    }

    /**
     * Audio row. rlSoundBg takes its width from getSoundWith, txtSJJD shows the duration or the
     * current play time, and txtStatus is hidden once the message is read.
     */
    inner class OtherAudioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.txt_ly)
        lateinit var txtLy: TextView
        @ViewInject(R.id.img_other)
        lateinit var imgContent: ImageView

        @ViewInject(R.id.txt_sj)
        lateinit var txtSJJD: TextView
        @ViewInject(R.id.txt_status)
        lateinit var txtStatus: TextView

        @ViewInject(R.id.kl)
        lateinit var rlSoundBg: RelativeLayout
        @ViewInject(R.id.rl_other_img)
        lateinit var rlMainImg: RelativeLayout
        @ViewInject(R.id.rl_jd)
        lateinit var rlLayoutImgJD: RelativeLayout
        @ViewInject(R.id.txt_jd)
        lateinit var txtImgJD: TextView
        @ViewInject(R.id.img_d)
        lateinit var imgDown: ImageView
    }

    /**
     * Video row. rlLayoutVideoBG is sized from the thumbnail dimensions, imgVideoContent shows the
     * filleted bitmapSLT, and tapping rlMainVideo hands the message to playVideo.
     */
    inner class OtherVedioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.txt_ly)
        lateinit var txtLy: TextView
        @ViewInject(R.id.img_video)
        lateinit var imgVideoContent: CustomRoundAngleImageView
        @ViewInject(R.id.txt_time)
        lateinit var txtVideoTime: TextView

        @ViewInject(R.id.txt_jd_video)
        lateinit var txtVideoJD: TextView
        @ViewInject(R.id.video_d)
        lateinit var videoDown: ImageView

        @ViewInject(R.id.rl_other_video)
        lateinit var rlMainVideo: RelativeLayout
        @ViewInject(R.id.rl_jd_video)
        lateinit var rlLayoutVideoJD: RelativeLayout
        @ViewInject(R.id.kls)
        lateinit var rlLayoutLookVideo: RelativeLayout
        @ViewInject(R.id.wk)
        lateinit var rlLayoutVideoBG: RelativeLayout
    }

    /**
     * Group row. imgLogo depends on groupId2, imgLY and imgLY2 are chosen after layout as in the
     * text row, and rlGroupBG takes the theme background.
     */
    inner class GoupViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.rl_other)
        lateinit var loadingView: View
        @ViewInject(R.id.rl_content)
        lateinit var contentView: View
        @ViewInject(R.id.txt_op)
        lateinit var txt2: TextView
        @ViewInject(R.id.rl_other_goup)
        lateinit var rlMainGroup: RelativeLayout
        @ViewInject(R.id.img_ql)
        lateinit var imgLogo: ImageView
        @ViewInject(R.id.img_ly_url)
        lateinit var imgLY: ImageView
        @ViewInject(R.id.img_ly_url_2)
        lateinit var imgLY2: ImageView
        @ViewInject(R.id.qwqe)
        lateinit var rlGroupBG: RelativeLayout
    }

    /**
     * Sizes a view for a full image using the image edge limits from the companion object. Callers
     * pass intArrayOf(width, height). A null array does nothing; when an array is given, thumbnail
     * must not be null or the !! throws. With a 1080 px screen width the limits passed are 675 and
     * 371.
     */
    private fun setImageSize(bounds: IntArray?, thumbnail: View?) {
        if (bounds != null) {
            val imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], imageMaxEdge, imageMinEdge)
            val width = imageSize.width
            val height = imageSize.height
            setLayoutParams(width, height, thumbnail!!)

        }
    }

    /**
     * Works like setImageSize but uses the gif edge limits. The companion computes both pairs with
     * the same factors, so the two methods currently produce the same size. Callers use this one
     * mostly for placeholder sizing before a file has been decoded.
     */
    private fun setGSize(bounds: IntArray?, thumbnail: View?) {
        if (bounds != null) {
            val imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], gifMaxEdge, gifMinEdge)
            val width = imageSize.width
            val height = imageSize.height
            setLayoutParams(width, height, thumbnail!!)
        }
    }

    /**
     * Overwrites width and height on each view's existing layout params and assigns them back,
     * which requests a new layout. A view with no layout params yet would throw
     * NullPointerException here.
     */
    fun setLayoutParams(width: Int, height: Int, vararg views: View) {
        for (view in views) {
            val maskParams = view.layoutParams
            maskParams.width = width
            maskParams.height = height
            view.layoutParams = maskParams
        }
    }

    /**
     * Builds and shows a copy popup for msg next to view. The view's y position in the window is
     * compared with half the display height. In the lower half, the popup appears above at y -
     * height / 2 with img_up hidden; otherwise it appears below at y + height / 2 with img_d
     * hidden. x is shifted right by a third of the view's width. For example, with a display 1920
     * px high, a view at y 1200 and 200 px tall places the popup at y 1100.
     */
    private fun showMenuPop(view: View?, msg: String) {

        val mView = View.inflate(context, R.layout.show_pop, null)
        popupWindowMenuUp = PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindowMenuUp!!.setBackgroundDrawable(ColorDrawable(0))
        popupWindowMenuUp!!.isFocusable = true
        popupWindowMenuUp!!.isOutsideTouchable = true
        val imgUp = mView.findViewById(R.id.img_up) as ImageView
        val imgDown = mView.findViewById(R.id.img_d) as ImageView
        val txtContext = mView.findViewById(R.id.txt_context) as TextView
        // Tapping the text copies msg to the system clipboard as plain text under the label
        // "Label", shows a toast, and closes the popup if it is still showing.
        txtContext.setOnClickListener(View.OnClickListener {

            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", msg)
            cm.primaryClip = mClipData
            ToolsUtils.showMsg(context, "内容已复制到剪贴板！")
            if (popupWindowMenuUp!!.isShowing) {
                popupWindowMenuUp!!.dismiss()
            }
        })
        if (popupWindowMenuUp!!.isShowing) {
            popupWindowMenuUp!!.dismiss()
        } else {
            val p = Point()
            val windowManager = this.context.windowManager
            windowManager.defaultDisplay.getSize(p)
            val location = IntArray(2)
            // view must not be null; the !! throws otherwise.
            view!!.getLocationInWindow(location)
            when {
                location[1] >= p.y / 2 -> {
                    imgUp.visibility = View.GONE
                    popupWindowMenuUp!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 3, location[1] - view.height / 2)
                }
                else -> {
                    imgDown.visibility = View.GONE
                    popupWindowMenuUp!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 3, location[1] + view.height / 2)
                }
            }
        }
    }

    /**
     * Writes one row's content according to its view type, using the message at position. ly is
     * the cleaned source text, and msgStr is the cleaned message passed through StringUtils.ToDBC.
     * Listeners set here capture this bind's position and newsMsg, so a later tap acts on those
     * values. Binding can itself trigger downloads and mutate the message, since status, bitmaps
     * and drawables are written back to the NewsMsg.
     */
    private fun setItemValue(viewHolder: NewsMsgAdapter.BaseViewHolder, position: Int) {
        val newsMsg = getItem(position)
        val type = newsMsg.viewType()
        val ly = StringUtils.removeAnyTypeStr(newsMsg.source)
        val msgStr = StringUtils.ToDBC(StringUtils.removeAnyTypeStr(newsMsg.msg))

        // The font-size setting is read again on every bind, so a change takes effect the next
        // time a row binds.
        mSharedPreferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE)
        this.Them = mSharedPreferences!!.getInt("them", 2)
        when (type) {
            0 -> {
                val otherTxtViewHolder = viewHolder as OtherTxtViewHolder
                otherTxtViewHolder.txtOther.text = msgStr
                // fz holds the text shared by the double-tap large-text popup and the long-press
                // copy menu.
                val fz = msgStr
                val s_url = StringUtils.removeAnyTypeStr(newsMsg.sourceUrl)
                when (this.Them) {
                    1 -> {
                        otherTxtViewHolder.txtOther.textSize = 14f
                    }
                    2 -> {
                        otherTxtViewHolder.txtOther.textSize = 16f
                    }
                    3 -> {
                        otherTxtViewHolder.txtOther.textSize = 18f
                    }
                }
                // A double tap opens BigTxtPoupview anchored on the row with the full text.
                otherTxtViewHolder.txtOther.setClick(object : TextViewD.Click {
                    override fun onDoubleClick() {
                        BigTxtPoupview(otherTxtViewHolder.itemView, context, fz).show()
                    }
                })
                // Tapping the row does something only when sourceUrl is non-empty. It opens
                // WebViewCanOpenAppActivity with that URL and, if the shared
                // MainApplication.audioPlayer is playing, stops it and clears the reference.
                otherTxtViewHolder.itemView.setOnClickListener(View.OnClickListener {
                    if ("" != s_url) {
                        val ints = Intent(context, WebViewCanOpenAppActivity::class.java)
                        ints.putExtra("url", s_url)
                        context.startActivity(ints)
                        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying) {
                            MainApplication.audioPlayer.stop()
                            MainApplication.audioPlayer = null
                        }
                    }
                })
                // Returns false, so the long press is reported as not consumed.
                otherTxtViewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(it: View): Boolean {
                        showMenuPop(otherTxtViewHolder.txtOther, fz)
                        return false
                    }
                })
                otherTxtViewHolder.txtLy.text = ly
                // The source label shows only when it contains a non-whitespace character; null,
                // empty and blank values all hide it.
                if (!ly.isNullOrEmpty()) {
                    if (!ly.isBlank()) {
                        otherTxtViewHolder.txtLy.visibility = View.VISIBLE
                    } else {
                        otherTxtViewHolder.txtLy.visibility = View.GONE
                    }
                } else {
                    otherTxtViewHolder.txtLy.visibility = View.GONE
                }
                // lineCount is valid only after layout, so the check is posted to the TextView.
                // More than one line shows imgLY, one line shows imgLY2, and both receive the
                // theme drawable either way. Without a source URL both icons are hidden.
                if ("" != s_url) {
                    otherTxtViewHolder.txtOther.post(object : Runnable {
                        override fun run() {
                            if (otherTxtViewHolder.txtOther.lineCount > 1) {
                                otherTxtViewHolder.imgLY.visibility = View.VISIBLE
                                otherTxtViewHolder.imgLY2.visibility = View.GONE
                                if (isNight) {
                                    otherTxtViewHolder.imgLY.setImageResource(R.drawable.right_night)
                                    otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right_night)
                                } else {
                                    otherTxtViewHolder.imgLY.setImageResource(R.drawable.right)
                                    otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right)
                                }
                            } else {
                                otherTxtViewHolder.imgLY.visibility = View.GONE
                                otherTxtViewHolder.imgLY2.visibility = View.VISIBLE
                                if (isNight) {
                                    otherTxtViewHolder.imgLY.setImageResource(R.drawable.right_night)
                                    otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right_night)
                                } else {
                                    otherTxtViewHolder.imgLY.setImageResource(R.drawable.right)
                                    otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right)
                                }
                            }
                        }
                    })
                } else {
                    otherTxtViewHolder.imgLY2.visibility = View.GONE
                    otherTxtViewHolder.imgLY.visibility = View.GONE
                    if (isNight) {
                        otherTxtViewHolder.imgLY.setImageResource(R.drawable.right_night)
                        otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right_night)
                    } else {
                        otherTxtViewHolder.imgLY.setImageResource(R.drawable.right)
                        otherTxtViewHolder.imgLY2.setImageResource(R.drawable.right)
                    }
                }
            }
            1 -> {
                val otherImgViewHolder = viewHolder as OtherImgViewHolder
                otherImgViewHolder.txtLy.text = ly
                if (!ly.isNullOrEmpty()) {
                    if (!ly.isBlank()) {
                        otherImgViewHolder.txtLy.visibility = View.VISIBLE
                    } else {
                        otherImgViewHolder.txtLy.visibility = View.GONE
                    }
                } else {
                    otherImgViewHolder.txtLy.visibility = View.GONE
                }
                Log.e("NetWorkUtils________", NetWorkUtils.getAPNType(context).toString())
                // If NetWorkUtils.getAPNType returns 1, url is chosen; any other value chooses
                // thumbnailUrl. url0 only decides whether the imgSLT block below runs; the file
                // read there is always named from fileNameOfSLT.
                val url0 = if (NetWorkUtils.getAPNType(context) == 1) {
                    StringUtils.removeAnyTypeStr(newsMsg.url)
                } else {
                    StringUtils.removeAnyTypeStr(newsMsg.thumbnailUrl)
                }

                // When the message carries a positive width and height, both image views get
                // placeholder sizes before any bitmap is known.
                var w = StringUtils.removeNullToInt(newsMsg.width)
                var h = StringUtils.removeNullToInt(newsMsg.height)
                if (w > 0 && h > 0) {
                    val bounds = intArrayOf(w, h)
                    setGSize(bounds, otherImgViewHolder.imgContent)
                    setGSize(bounds, otherImgViewHolder.imgSLT)

                }
                //slt
                if ("" != url0) {
                    // bitmapSLT on the message acts as a cache. Once it is decoded, later binds
                    // reuse it and the file is not read again. A missing file, or one that cannot
                    // be opened, hands the message to downloadFileSLT; a file that fails to open
                    // is deleted first. The file name is FileConfig.file_path, then fileNameOfSLT,
                    // a dot, the literal "xw" and fileType.
                    if (newsMsg.bitmapSLT == null) {
                        val file = File(FileConfig.file_path + newsMsg.fileNameOfSLT + "." + "xw" + newsMsg.fileType)
                        if (file.exists()) {
                            val filePath = file.absolutePath
                            newsMsg.bitmapSLT = null
                            var fis: FileInputStream? = null
                            try {
                                fis = FileInputStream(filePath)
                                newsMsg.bitmapSLT = BitmapFactory.decodeStream(fis)
                                otherImgViewHolder.imgSLT.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmapSLT, imgJD_BIG, imgJD_LTTILE))
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                file.delete()
                                click.downloadFileSLT(position, newsMsg)
                            }
                        } else {
                            click.downloadFileSLT(position, newsMsg)
                        }
                        // Runs on both the decode path and the download path, before the
                        // cached-bitmap else branch.
                        setData(position, newsMsg)
                    } else {
                        otherImgViewHolder.imgSLT.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmapSLT, imgJD_BIG, imgJD_LTTILE))
                    }
                }
                // The recycled imgContent is cleared before the branch below decides what it
                // should show.
                otherImgViewHolder.imgContent.setImageBitmap(null)
                // Manual retry: resets status to 0 and downNum to 0, then asks the host to
                // download with isOpen false.
                otherImgViewHolder.imgDown.setOnClickListener {
                    newsMsg.status = 0
                    newsMsg.downNum = 0
                    click.downloadFile(position, newsMsg, otherImgViewHolder, false)
                }
                otherImgViewHolder.rlMainImg.setOnClickListener {
                    click.lookImg(position, newsMsg, otherImgViewHolder)
                }
                var w1 = 0
                var h1 = 0
                // isLocld messages skip the status ladder and always try the local file, hiding
                // both the progress and download controls. Other messages show imgSLT and let
                // status decide. -1 shows the download button. 0 starts a download on every bind
                // that sees it. 1 only shows progress. 2 loads the finished file. 3 loads it and
                // promotes the message to 2.
                when {
                    newsMsg.isLocld -> {
                        otherImgViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                        otherImgViewHolder.imgDown.visibility = View.GONE//下载按钮
                        // Decodes the full file named from fileName and caches it on
                        // newsMsg.bitmap, then sizes with setImageSize and hides imgSLT. If the
                        // file cannot be opened, placeholder sizing, imgSLT and the download
                        // button come back. If the file is simply absent, only the placeholder and
                        // imgSLT show.
                        if (newsMsg.bitmap == null) {
                            val file = File(FileConfig.file_path + newsMsg.fileName + "." + "xw" + newsMsg.fileType)
                            if (file.exists()) {
                                val filePath = file.absolutePath
                                var fis: FileInputStream? = null
                                try {
                                    otherImgViewHolder.imgContent.setImageBitmap(null)
                                    fis = FileInputStream(filePath)
                                    newsMsg.bitmap = BitmapFactory.decodeStream(fis)
                                    w = StringUtils.removeNullToInt(newsMsg.width)
                                    h = StringUtils.removeNullToInt(newsMsg.height)
                                    if (w > 0 && h > 0) {
                                        val bounds = intArrayOf(w, h)
                                        setImageSize(bounds, otherImgViewHolder.imgContent)
                                    }
                                    otherImgViewHolder.imgSLT.visibility = View.GONE
                                    otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                    w1 = StringUtils.removeNullToInt(newsMsg.width)
                                    h1 = StringUtils.removeNullToInt(newsMsg.height)
                                    if (w1 > 0 && h1 > 0) {
                                        val bounds = intArrayOf(w1, h1)
                                        setGSize(bounds, otherImgViewHolder.imgContent)
                                    }
                                    otherImgViewHolder.imgDown.visibility = View.VISIBLE
                                    otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                    otherImgViewHolder.imgContent.setImageBitmap(null)
                                }
                            } else {
                                w1 = StringUtils.removeNullToInt(newsMsg.width)
                                h1 = StringUtils.removeNullToInt(newsMsg.height)
                                if (w1 > 0 && h1 > 0) {
                                    val bounds = intArrayOf(w1, h1)
                                    setGSize(bounds, otherImgViewHolder.imgContent)
                                }
                                otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                otherImgViewHolder.imgContent.setImageBitmap(null)

                            }
                        } else {
                            otherImgViewHolder.imgContent.setImageBitmap(null)
                            w1 = StringUtils.removeNullToInt(newsMsg.width)
                            h1 = StringUtils.removeNullToInt(newsMsg.height)
                            if (w1 > 0 && h1 > 0) {
                                val bounds = intArrayOf(w1, h1)
                                setImageSize(bounds, otherImgViewHolder.imgContent)
                            }
                            otherImgViewHolder.imgSLT.visibility = View.GONE
                            otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                        }
                        otherImgViewHolder.txtImgJD.visibility = View.GONE//进度条
                        // Writes the message back at its own index; it is the same object that
                        // getItem returned.
                        msg[position] = newsMsg

                    }
                    else -> {
                        otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                        otherImgViewHolder.imgContent.setImageBitmap(null)
                        // A status outside -1 to 3 matches no branch. The row then keeps imgSLT
                        // visible, an empty imgContent, and whatever control visibility the
                        // recycled holder had.
                        when (newsMsg.status) {
                            -1 -> {
                                otherImgViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                                otherImgViewHolder.imgDown.visibility = View.VISIBLE//下载按钮
                            }
                            // txtImgJD receives downNum plus "%" (42 becomes "42%") but stays
                            // GONE; only the rlLayoutImgJD container is shown. Every bind in this
                            // state calls downloadFile again.
                            0 -> {
                                otherImgViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                                otherImgViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                                otherImgViewHolder.txtImgJD.visibility = View.GONE//进度条
                                otherImgViewHolder.imgDown.visibility = View.GONE//下载按钮
                                click.downloadFile(position, newsMsg, otherImgViewHolder, false)
                            }
                            1 -> {
                                otherImgViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                                otherImgViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                                otherImgViewHolder.imgDown.visibility = View.GONE//下载按钮
                                otherImgViewHolder.txtImgJD.visibility = View.GONE//进度条
                            }
                            2 -> {
                                otherImgViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                                otherImgViewHolder.imgDown.visibility = View.GONE//下载按钮
                                // Same decode, cache and fallback steps as the isLocld branch.
                                // Here a file that cannot be opened also brings back the download
                                // button, and so does an absent file.
                                if (newsMsg.bitmap == null) {
                                    val file = File(FileConfig.file_path + newsMsg.fileName + "." + "xw" + newsMsg.fileType)
                                    if (file.exists()) {
                                        val filePath = file.absolutePath
                                        var fis: FileInputStream? = null
                                        try {
                                            otherImgViewHolder.imgContent.setImageBitmap(null)
                                            fis = FileInputStream(filePath)
                                            newsMsg.bitmap = BitmapFactory.decodeStream(fis)
                                            w1 = StringUtils.removeNullToInt(newsMsg.width)
                                            h1 = StringUtils.removeNullToInt(newsMsg.height)
                                            if (w1 > 0 && h1 > 0) {
                                                val bounds = intArrayOf(w1, h1)
                                                setImageSize(bounds, otherImgViewHolder.imgContent)
                                            }

                                            otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                                            otherImgViewHolder.imgDown.visibility = View.GONE
                                            otherImgViewHolder.imgSLT.visibility = View.GONE
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                            otherImgViewHolder.imgDown.visibility = View.VISIBLE
                                            w1 = StringUtils.removeNullToInt(newsMsg.width)
                                            h1 = StringUtils.removeNullToInt(newsMsg.height)
                                            if (w1 > 0 && h1 > 0) {
                                                val bounds = intArrayOf(w1, h1)
                                                setGSize(bounds, otherImgViewHolder.imgContent)
                                            }
                                            otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                            otherImgViewHolder.imgContent.setImageBitmap(null)
                                        }
                                    } else {
                                        w1 = StringUtils.removeNullToInt(newsMsg.width)
                                        h1 = StringUtils.removeNullToInt(newsMsg.height)
                                        if (w1 > 0 && h1 > 0) {
                                            val bounds = intArrayOf(w1, h1)
                                            setGSize(bounds, otherImgViewHolder.imgContent)
                                        }
                                        otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                        otherImgViewHolder.imgContent.setImageBitmap(null)
                                        otherImgViewHolder.imgDown.visibility = View.VISIBLE

                                    }
                                } else {
                                    otherImgViewHolder.imgContent.setImageBitmap(null)
                                    w1 = StringUtils.removeNullToInt(newsMsg.width)
                                    h1 = StringUtils.removeNullToInt(newsMsg.height)
                                    if (w1 > 0 && h1 > 0) {
                                        val bounds = intArrayOf(w1, h1)
                                        setImageSize(bounds, otherImgViewHolder.imgContent)
                                    }
                                    otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                                    otherImgViewHolder.imgSLT.visibility = View.GONE
                                }
                                otherImgViewHolder.txtImgJD.visibility = View.GONE//进度条
                                msg[position] = newsMsg
                            }
                            // Loads the finished file like status 2. A successful decode promotes
                            // the message to status 2, so later binds take that branch.
                            3 -> {
                                otherImgViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                                otherImgViewHolder.imgDown.visibility = View.GONE//下载按钮
                                if (newsMsg.bitmap == null) {
                                    val file = File(FileConfig.file_path + newsMsg.fileName + "." + "xw" + newsMsg.fileType)
                                    if (file.exists()) {
                                        val filePath = file.absolutePath
                                        var fis: FileInputStream? = null
                                        try {
                                            otherImgViewHolder.imgContent.setImageBitmap(null)
                                            otherImgViewHolder.imgSLT.visibility = View.GONE
                                            fis = FileInputStream(filePath)
                                            w1 = StringUtils.removeNullToInt(newsMsg.width)
                                            h1 = StringUtils.removeNullToInt(newsMsg.height)
                                            if (w1 > 0 && h1 > 0) {
                                                val bounds = intArrayOf(w1, h1)
                                                setImageSize(bounds, otherImgViewHolder.imgContent)
                                            }
                                            // In this branch the view is sized before decoding
                                            // rather than after.
                                            newsMsg.bitmap = BitmapFactory.decodeStream(fis)
                                            otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                                            newsMsg.status = 2
                                            msg[position] = newsMsg
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                            w1 = StringUtils.removeNullToInt(newsMsg.width)
                                            h1 = StringUtils.removeNullToInt(newsMsg.height)
                                            if (w1 > 0 && h1 > 0) {
                                                val bounds = intArrayOf(w1, h1)
                                                setGSize(bounds, otherImgViewHolder.imgContent)
                                            }
                                            otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                            otherImgViewHolder.imgContent.setImageBitmap(null)
                                        }
                                    } else {
                                        w1 = StringUtils.removeNullToInt(newsMsg.width)
                                        h1 = StringUtils.removeNullToInt(newsMsg.height)
                                        if (w1 > 0 && h1 > 0) {
                                            val bounds = intArrayOf(w1, h1)
                                            setGSize(bounds, otherImgViewHolder.imgContent)
                                        }
                                        otherImgViewHolder.imgSLT.visibility = View.VISIBLE
                                        otherImgViewHolder.imgContent.setImageBitmap(null)
                                    }
                                } else {
                                    otherImgViewHolder.imgContent.setImageBitmap(null)
                                    w1 = StringUtils.removeNullToInt(newsMsg.width)
                                    h1 = StringUtils.removeNullToInt(newsMsg.height)
                                    if (w1 > 0 && h1 > 0) {
                                        val bounds = intArrayOf(w1, h1)
                                        setImageSize(bounds, otherImgViewHolder.imgContent)
                                    }
                                    otherImgViewHolder.imgContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmap, imgJD_BIG, imgJD_LTTILE))
                                    otherImgViewHolder.imgSLT.visibility = View.GONE
                                }
                                otherImgViewHolder.txtImgJD.visibility = View.GONE//进度条
                            }
                        }
                    }
                }
            }
            // GIF row. The download button and the rlMainImg tap work like the image row, but the
            // tap goes to lookGif. imgSLT here receives the raw decoded bitmap without
            // BitmapFillet.
            2 -> {
                val otherGifViewHolder = viewHolder as OtherGifViewHolder
                otherGifViewHolder.txtLy.text = ly
                if (!ly.isNullOrEmpty()) {
                    if (!ly.isBlank()) {
                        otherGifViewHolder.txtLy.visibility = View.VISIBLE
                    } else {
                        otherGifViewHolder.txtLy.visibility = View.GONE
                    }
                } else {
                    otherGifViewHolder.txtLy.visibility = View.GONE
                }
                // Manual retry: resets status and downNum to 0, then requests the download.
                otherGifViewHolder.imgDown.setOnClickListener {
                    newsMsg.status = 0
                    newsMsg.downNum = 0
                    click.downloadFile(position, newsMsg, otherGifViewHolder, false)
                }
                otherGifViewHolder.rlMainImg.setOnClickListener {
                    click.lookGif(position, newsMsg, otherGifViewHolder)
                }
                val w_img = StringUtils.removeNullToInt(newsMsg.width)
                val h_img = StringUtils.removeNullToInt(newsMsg.height)
                if (w_img > 0 && h_img > 0) {
                    val bounds = intArrayOf(w_img, h_img)
                    setGSize(bounds, otherGifViewHolder.imgContent)
                    setGSize(bounds, otherGifViewHolder.imgSLT)
                }
                //slt
                val urlSLU = StringUtils.removeAnyTypeStr(newsMsg.thumbnailUrl)
                if ("" != urlSLU) {
                    when {
                        // Only reached with a non-empty thumbnailUrl. The nested checks repeat the
                        // outer conditions; decode, cache and download fallback follow the image
                        // row.
                        newsMsg.bitmapSLT == null -> {
                            if ("" != urlSLU) {
                                if (newsMsg.bitmapSLT == null) {
                                    val file = File(FileConfig.file_path + newsMsg.fileNameOfSLT + "." + "xw" + newsMsg.fileType)
                                    if (file.exists()) {
                                        val filePath = file.absolutePath
                                        newsMsg.bitmapSLT = null
                                        var fis: FileInputStream? = null
                                        try {
                                            fis = FileInputStream(filePath)
                                            newsMsg.bitmapSLT = BitmapFactory.decodeStream(fis)
                                            otherGifViewHolder.imgSLT.setImageBitmap(newsMsg.bitmapSLT)
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                            file.delete()
                                            click.downloadFileSLT(position, newsMsg)
                                        }
                                    } else {
                                        click.downloadFileSLT(position, newsMsg)
                                    }
                                    setData(position, newsMsg)
                                } else {
                                    otherGifViewHolder.imgSLT.setImageBitmap(newsMsg.bitmapSLT)
                                }
                            }
                        }
                        else -> {
                            otherGifViewHolder.imgSLT.setImageBitmap(newsMsg.bitmapSLT)
                        }
                    }
                }
                // imgContent starts hidden on every bind and becomes visible only once a
                // GifDrawable is in place.
                otherGifViewHolder.imgContent.visibility = View.GONE
                // Local messages build a GifDrawable from the file path and cache it on
                // newsMsg.gifDrawable. An IOException leaves the cache empty and shows the
                // download button. A missing file resets status and downNum to 0 and requests the
                // download immediately.
                if (newsMsg.isLocld) {
                    otherGifViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                    otherGifViewHolder.imgDown.visibility = View.GONE//下载按钮
                    otherGifViewHolder.txtImgJD.visibility = View.GONE//进度条
                    if (newsMsg.gifDrawable == null) {
                        val file = File(FileConfig.file_path + newsMsg.fileName + "." + "xw" + newsMsg.fileType)
                        if (file.exists()) {
                            val filePath = file.absolutePath
                            otherGifViewHolder.imgContent.setImageDrawable(null)
                            try {
                                newsMsg.gifDrawable = GifDrawable(filePath)
                                otherGifViewHolder.imgContent.setImageDrawable(newsMsg.gifDrawable)
                                otherGifViewHolder.imgContent.visibility = View.VISIBLE
                            } catch (e: IOException) {
                                e.printStackTrace()
                                otherGifViewHolder.imgDown.visibility = View.VISIBLE
                                otherGifViewHolder.imgContent.visibility = View.GONE
                            }
                        } else {
                            otherGifViewHolder.imgContent.setImageDrawable(null)
                            otherGifViewHolder.imgContent.visibility = View.GONE
                            otherGifViewHolder.imgDown.visibility = View.GONE
                            newsMsg.status = 0
                            newsMsg.downNum = 0
                            click.downloadFile(position, newsMsg, otherGifViewHolder, false)
                        }
                    } else {
                        // Setting null first means the cached drawable is set again even if this
                        // recycled view already held it.
                        otherGifViewHolder.imgContent.setImageDrawable(null)
                        otherGifViewHolder.imgContent.setImageDrawable(newsMsg.gifDrawable)
                        otherGifViewHolder.imgContent.visibility = View.VISIBLE
                    }
                    setData(position, newsMsg)

                } else {
                    otherGifViewHolder.imgContent.setImageDrawable(null)
                    // Same status meanings as the image row. -1 also drops the cached GifDrawable,
                    // so a later successful download builds a new one from the file.
                    when (newsMsg.status) {
                        -1 -> {
                            newsMsg.gifDrawable = null
                            otherGifViewHolder.imgContent.visibility = View.GONE
                            otherGifViewHolder.imgContent.setImageDrawable(null)
                            setData(position, newsMsg)
                            otherGifViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                            otherGifViewHolder.imgDown.visibility = View.VISIBLE//下载按钮
                            otherGifViewHolder.txtImgJD.visibility = View.GONE//进度条

                        }
                        0 -> {
                            otherGifViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                            otherGifViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                            otherGifViewHolder.imgDown.visibility = View.GONE//下载按钮
                            otherGifViewHolder.txtImgJD.visibility = View.GONE//进度条
                            otherGifViewHolder.imgContent.setImageDrawable(null)
                            otherGifViewHolder.imgContent.visibility = View.GONE
                            click.downloadFile(position, newsMsg, otherGifViewHolder, false)
                        }
                        1 -> {
                            otherGifViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                            otherGifViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                            otherGifViewHolder.imgDown.visibility = View.GONE//下载按钮
                            otherGifViewHolder.txtImgJD.visibility = View.GONE//进度条
                            otherGifViewHolder.imgContent.visibility = View.GONE
                            otherGifViewHolder.imgContent.setImageDrawable(null)
                        }
                        2 -> {
                            otherGifViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                            otherGifViewHolder.imgDown.visibility = View.GONE//下载按钮

                            if (newsMsg.gifDrawable == null) {
                                val file = File(FileConfig.file_path + newsMsg.fileName + "." + "xw" + newsMsg.fileType)
                                if (file.exists()) {
                                    val filePath = file.absolutePath
                                    otherGifViewHolder.imgContent.setImageDrawable(null)
                                    try {
                                        newsMsg.gifDrawable = GifDrawable(filePath)
                                        otherGifViewHolder.imgContent.setImageDrawable(newsMsg.gifDrawable)
                                        otherGifViewHolder.imgContent.visibility = View.VISIBLE
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        otherGifViewHolder.imgDown.visibility = View.VISIBLE
                                        otherGifViewHolder.imgContent.setImageDrawable(null)
                                        otherGifViewHolder.imgContent.visibility = View.GONE
                                    }

                                } else {
                                    otherGifViewHolder.imgContent.setImageDrawable(null)
                                    otherGifViewHolder.imgDown.visibility = View.VISIBLE
                                    otherGifViewHolder.imgContent.visibility = View.GONE
                                }
                            } else {
                                otherGifViewHolder.imgContent.visibility = View.VISIBLE
                                otherGifViewHolder.imgContent.setImageDrawable(null)
                                otherGifViewHolder.imgContent.setImageDrawable(newsMsg.gifDrawable)
                            }
                            otherGifViewHolder.txtImgJD.visibility = View.GONE//进度条
                            setData(position, newsMsg)

                        }
                    }
                }
            }
            // Audio row. Length comes from fileLength. If it is empty, the duration text is
            // cleared and a length of 0 is used, which still yields the minimum bubble width.
            3 -> {
                val otherAudioViewHolder = viewHolder as OtherAudioViewHolder
                otherAudioViewHolder.txtLy.text = ly
                if (!ly.isNullOrEmpty()) {
                    if (!ly.isBlank()) {
                        otherAudioViewHolder.txtLy.visibility = View.VISIBLE
                    } else {
                        otherAudioViewHolder.txtLy.visibility = View.GONE
                    }
                } else {
                    otherAudioViewHolder.txtLy.visibility = View.GONE
                }
                val lenth: Int
                // lo is the cleaned length string; only an empty result takes the zero path.
                val lo = StringUtils.removeAnyTypeStr(newsMsg.fileLength)
                if ("" == lo) {
                    otherAudioViewHolder.txtSJJD.text = ""
                    lenth = 0
                } else {
                    lenth = StringUtils.removeNullToInt(lo)
                    // Seconds are turned into a Date from milliseconds and formatted as mm:ss, so
                    // 75 s becomes "01:15".
                    otherAudioViewHolder.txtSJJD.text = DateTimeUtil.getDateTime(Date(lenth.toLong() * 1000), "mm:ss")
                }

                //时间长度
                val www = getSoundWith(lenth)
                // The width from getSoundWith is written into the existing params without
                // assigning them back.
                otherAudioViewHolder.rlSoundBg.layoutParams.width = www
                when {
                    // While playing, the duration text is replaced by audioPlayTime in the same
                    // format, and the icon by the message's audioImgId. When not playing, the icon
                    // resets to nim_audio_animation_list_left_3.
                    newsMsg.isPlay -> {
                        otherAudioViewHolder.txtSJJD.text = DateTimeUtil.getDateTime(Date(newsMsg.audioPlayTime.toLong() * 1000), "mm:ss")
                        otherAudioViewHolder.imgContent.setImageResource(newsMsg.audioImgId)
                    }
                    else -> {
                        otherAudioViewHolder.imgContent.setImageResource(R.drawable.nim_audio_animation_list_left_3)
                    }
                }
                when {
                    // INVISIBLE rather than GONE keeps the marker's space in the layout after the
                    // message is read.
                    newsMsg.isRead -> {
                        otherAudioViewHolder.txtStatus.visibility = View.INVISIBLE
                    }
                    else -> {
                        otherAudioViewHolder.txtStatus.visibility = View.VISIBLE
                    }
                }
                otherAudioViewHolder.imgDown.setOnClickListener {
                    newsMsg.status = 0
                    newsMsg.downNum = 0
                    click.downloadFile(position, newsMsg, otherAudioViewHolder, false)
                }
                // The tap acts only at status 2 or -1; at 0 or 1 it does nothing. At status 2, an
                // existing file at file_path + fileName + "." + fileType is played. If that file
                // is missing, or status is -1, a download starts with isOpen true.
                otherAudioViewHolder.rlMainImg.setOnClickListener {

                    if (newsMsg.status == 2) {
                        val file = File(FileConfig.file_path + newsMsg.fileName + "." + newsMsg.fileType)
                        when {
                            file.exists() ->
                                click.playSound(position, newsMsg, otherAudioViewHolder)
                            else ->
                                click.downloadFile(position, newsMsg, otherAudioViewHolder, true)
                        }
                    } else if (newsMsg.status == -1) {
                        click.downloadFile(position, newsMsg, otherAudioViewHolder, true)
                    }
                }
                // Same control states as the image row. Status 0 starts a download on every bind,
                // and status 2 hides both the progress and download controls.
                when (newsMsg.status) {
                    -1 -> {
                        otherAudioViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                        otherAudioViewHolder.imgDown.visibility = View.VISIBLE//下载按钮
                    }
                    // downNum is written into the hidden percentage text; only the container
                    // shows.
                    0 -> {
                        otherAudioViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                        otherAudioViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                        otherAudioViewHolder.imgDown.visibility = View.GONE//下载按钮
                        otherAudioViewHolder.txtImgJD.visibility = View.GONE//进度条
                        click.downloadFile(position, newsMsg, otherAudioViewHolder, false)
                    }
                    1 -> {
                        otherAudioViewHolder.rlLayoutImgJD.visibility = View.VISIBLE//进度条
                        otherAudioViewHolder.txtImgJD.text = newsMsg.downNum.toString() + "%"
                        otherAudioViewHolder.imgDown.visibility = View.GONE//下载按钮
                        otherAudioViewHolder.txtImgJD.visibility = View.GONE//进度条
                    }
                    2 -> {
                        otherAudioViewHolder.rlLayoutImgJD.visibility = View.GONE//进度条
                        otherAudioViewHolder.imgDown.visibility = View.GONE//下载按钮
                    }
                }
            }
            // Video row. Sizing uses thumbnailWidth and thumbnailHeight, not width and height, and
            // is applied to the background container rather than the image view.
            4 -> {
                val otherVedioViewHolder = viewHolder as OtherVedioViewHolder
                otherVedioViewHolder.txtLy.text = ly
                if (!ly.isNullOrEmpty()) {
                    if (!ly.isBlank()) {
                        otherVedioViewHolder.txtLy.visibility = View.VISIBLE
                    } else {
                        otherVedioViewHolder.txtLy.visibility = View.GONE
                    }
                } else {
                    otherVedioViewHolder.txtLy.visibility = View.GONE
                }

                // With either dimension missing or 0, the recycled container keeps whatever size
                // it had before.
                val V_W_img = StringUtils.removeNullToInt(newsMsg.thumbnailWidth)
                val V_H_img = StringUtils.removeNullToInt(newsMsg.thumbnailHeight)
                if (V_W_img > 0 && V_H_img > 0) {
                    val bounds = intArrayOf(V_W_img, V_H_img)
                    setImageSize(bounds, otherVedioViewHolder.rlLayoutVideoBG)
                }

                val time = StringUtils.removeNullToInt(newsMsg.fileLength)
                // For a length of 0 or less, the text is not touched, so a recycled view keeps its
                // earlier duration.
                if (time > 0) {
                    otherVedioViewHolder.txtVideoTime.text = DateTimeUtil.getDateTime(Date(time.toLong() * 1000), "mm:ss")
                }
                otherVedioViewHolder.rlMainVideo.visibility = View.VISIBLE
                otherVedioViewHolder.rlMainVideo.setOnClickListener(View.OnClickListener
                { click.playVideo(newsMsg) })


                otherVedioViewHolder.videoDown.setOnClickListener {
                    newsMsg.status = 0
                    newsMsg.downNum = 0
                    click.downloadFile(position, newsMsg, otherVedioViewHolder, false)
                }
                // Progress and download controls are hidden on every bind of a video row.
                otherVedioViewHolder.rlLayoutVideoJD.visibility = View.GONE//进度条
                otherVedioViewHolder.videoDown.visibility = View.GONE//下载按钮

                val url = StringUtils.removeAnyTypeStr(newsMsg.thumbnailUrl)
                if ("" != url) {
                    // The cleaned thumbnail URL is stored as the tag of imgVideoContent. The
                    // bitmap then follows the same cache, decode and download path as the image
                    // row, filleted with imgJD_BIG and imgJD_LTTILE.
                    otherVedioViewHolder.imgVideoContent.tag = url
                    if (newsMsg.bitmapSLT == null) {
                        if ("" != url) {
                            if (newsMsg.bitmapSLT == null) {
                                val file = File(FileConfig.file_path + newsMsg.fileNameOfSLT + "." + "xw" + newsMsg.fileType)
                                if (file.exists()) {
                                    val filePath = file.absolutePath
                                    newsMsg.bitmapSLT = null
                                    var fis: FileInputStream? = null
                                    try {
                                        fis = FileInputStream(filePath)
                                        newsMsg.bitmapSLT = BitmapFactory.decodeStream(fis)
                                        otherVedioViewHolder.imgVideoContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmapSLT, imgJD_BIG, imgJD_LTTILE))
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                        file.delete()
                                        click.downloadFileSLT(position, newsMsg)
                                    }
                                } else {
                                    click.downloadFileSLT(position, newsMsg)
                                }
                                setData(position, newsMsg)
                            } else {
                                otherVedioViewHolder.imgVideoContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmapSLT, imgJD_BIG, imgJD_LTTILE))
                            }
                        }
                    } else {
                        otherVedioViewHolder.imgVideoContent.setImageBitmap(BitmapFillet.fillet(newsMsg.bitmapSLT, imgJD_BIG, imgJD_LTTILE))
                    }
                }
            }
            // Group row. The text is cleaned with removeAnyTypeStr only, without the ToDBC step
            // applied to msgStr, and tapping rlMainGroup hands the message to clikGroup.
            5 -> {
                val goupViewHolder = viewHolder as GoupViewHolder
                goupViewHolder.txt2.text = StringUtils.removeAnyTypeStr(newsMsg.msg)
                goupViewHolder.rlMainGroup.setOnClickListener {
                    click.clikGroup(newsMsg)
                }
                // An empty groupId2 shows the sz_2 logo; any other value shows gdq.
                val strGeoCodeId = StringUtils.removeAnyTypeStr(newsMsg.groupId2)
                if ("" == strGeoCodeId) {
                    goupViewHolder.imgLogo.setImageResource(R.drawable.sz_2)
                } else {
                    goupViewHolder.imgLogo.setImageResource(R.drawable.gdq)
                }
                when (this.Them) {
                    1 -> {
                        goupViewHolder.txt2.textSize = 14f
                    }
                    2 -> {
                        goupViewHolder.txt2.textSize = 16f
                    }
                    3 -> {
                        goupViewHolder.txt2.textSize = 18f
                    }
                }
                // Same posted line-count check as the text row, choosing imgLY for wrapped text
                // and imgLY2 for a single line.
                goupViewHolder.txt2.post(object : Runnable {
                    override fun run() {
                        if (goupViewHolder.txt2.lineCount > 1) {
                            goupViewHolder.imgLY.visibility = View.VISIBLE
                            goupViewHolder.imgLY2.visibility = View.GONE
                            if (isNight) {
                                goupViewHolder.imgLY.setImageResource(R.drawable.right_night)
                                goupViewHolder.imgLY2.setImageResource(R.drawable.right_night)
                            } else {
                                goupViewHolder.imgLY.setImageResource(R.drawable.right)
                                goupViewHolder.imgLY2.setImageResource(R.drawable.right)
                            }
                        } else {
                            goupViewHolder.imgLY.visibility = View.GONE
                            goupViewHolder.imgLY2.visibility = View.VISIBLE
                            if (isNight) {
                                goupViewHolder.imgLY.setImageResource(R.drawable.right_night)
                                goupViewHolder.imgLY2.setImageResource(R.drawable.right_night)
                            } else {
                                goupViewHolder.imgLY.setImageResource(R.drawable.right)
                                goupViewHolder.imgLY2.setImageResource(R.drawable.right)
                            }
                        }
                    }
                })
            }
            // Own text row. It uses msgStr and the same 14/16/18 sp mapping from Them.
            6 -> {
                val mineTxtViewHolder = viewHolder as MineTxtViewHolder
                mineTxtViewHolder.txtMine.text = msgStr
                when (this.Them) {
                    1 -> {
                        mineTxtViewHolder.txtMine.textSize = 14f
                    }
                    2 -> {
                        mineTxtViewHolder.txtMine.textSize = 16f
                    }
                    3 -> {
                        mineTxtViewHolder.txtMine.textSize = 18f
                    }
                }
                // The share icon shows only when canShare equals 1. Its click listener is set in
                // every case and passes the message to shareNews.
                if (newsMsg.canShare == 1) {
                    mineTxtViewHolder.imgShare.visibility = View.VISIBLE
                    if (isNight) {
                        mineTxtViewHolder.imgShare.setImageResource(R.drawable.news_menu_share_list_night)
                    } else {
                        mineTxtViewHolder.imgShare.setImageResource(R.drawable.news_menu_share_list)
                    }
                } else {
                    mineTxtViewHolder.imgShare.visibility = View.GONE
                }
                mineTxtViewHolder.imgShare.setOnClickListener {
                    click.shareNews(newsMsg)
                }
            }
            // Both loading types show the right-hand or left-hand placeholder according to isMe.
            7 -> {
                val loadingViewHolder = viewHolder as LoadingViewHolder

                when {
                    newsMsg.isMe -> {
                        loadingViewHolder.rlMine.visibility = View.VISIBLE
                        loadingViewHolder.rlOther.visibility = View.GONE
                    }
                    else -> {
                        loadingViewHolder.rlMine.visibility = View.GONE
                        loadingViewHolder.rlOther.visibility = View.VISIBLE
                    }
                }
            }

            8 -> {
                val loadingViewHolderData = viewHolder as LoadingViewHolder
                when {
                    newsMsg.isMe -> {
                        loadingViewHolderData.rlMine.visibility = View.VISIBLE
                        loadingViewHolderData.rlOther.visibility = View.GONE
                    }
                    else -> {
                        loadingViewHolderData.rlMine.visibility = View.GONE
                        loadingViewHolderData.rlOther.visibility = View.VISIBLE
                    }
                }
            }
            // Divider row. The stored banner JSON is read from AppSharePreferenceMgr on every bind
            // and cast to String.
            9 -> {
                val lineViewHolder = viewHolder as LineViewHolder
                // The default "" means no stored banner; a non-String value under this key would
                // make the cast throw ClassCastException.
                val strbannerBeans:String= AppSharePreferenceMgr.get(context, "bannerBeans", "") as String

                when {
                    // Date dividers parse time as a number when StringUtils.isNumeric accepts it
                    // and use 0 otherwise, pass it to TimeUtil.getDateString, and hide the banner.
                    newsMsg.isShowTime -> {
                        val time = when {
                            StringUtils.isNumeric(newsMsg.time) -> newsMsg.time.toLong()
                            else -> 0L
                        }
                        lineViewHolder.txtNew.text = StringUtils.removeAnyTypeStr(TimeUtil.getDateString(time))
                        lineViewHolder.rlty_banner.visibility = View.GONE

                    }
                    else -> {
                        lineViewHolder.txtNew.text = StringUtils.removeAnyTypeStr(newsMsg.msg)


                        when {
                            // With empty stored JSON, nothing here touches the banner's
                            // visibility, so a recycled view keeps its earlier state.
                            !StringUtils.isEmpty(strbannerBeans) -> {

                                val images = mutableListOf<String>()
                                val gson = Gson()

                                // Gson reads the stored string as a JSON array of BannerBean and
                                // turns it into a list.
                                val bannerBeans = gson.fromJson(strbannerBeans, Array<BannerBean>::class.java).toList();

                                if (bannerBeans.size > 0) {
                                    // The banner shows only when txtNew's current text equals
                                    // "New"; any other text hides it.
                                    if (lineViewHolder.txtNew.text.equals("New")){
                                        lineViewHolder.rlty_banner.visibility = View.VISIBLE
                                    }else{
                                        lineViewHolder.rlty_banner.visibility = View.GONE
                                    }

                                    // imageUrl values are added in list order, so page index i
                                    // refers to bannerBeans[i] when a page is tapped.
                                    for (bean in bannerBeans) {
                                        images.add(bean.imageUrl);
                                    }
                                    val url_list=bannerBeans
                                    // The banner is configured and started on every bind of this
                                    // row: circle indicator on the right, GlideImageLoader, Tablet
                                    // transformer, autoplay every 1500 ms.
                                    lineViewHolder.banner_viewpager.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                                    lineViewHolder.banner_viewpager.setImageLoader(GlideImageLoader())
                                    lineViewHolder.banner_viewpager.setBannerAnimation(Transformer.Tablet)
                                    lineViewHolder.banner_viewpager.setImages(images)
                                    lineViewHolder.banner_viewpager.isAutoPlay(true)
                                    lineViewHolder.banner_viewpager.setDelayTime(1500)
                                    lineViewHolder.banner_viewpager.setIndicatorGravity(BannerConfig.RIGHT)

                                    //启动轮播图，设置完所有属性后最后调用start

                                    lineViewHolder.banner_viewpager.start()

                                    //设置点击事件，下标从0开始
                                    lineViewHolder.banner_viewpager.setOnBannerListener { position ->


                                        val intent = Intent(context, AdWebActivity::class.java)
                                        // position here is the banner page index supplied by the
                                        // listener, not the adapter position. The modulo keeps it
                                        // inside url_list.
                                        intent.putExtra("hyperlink", url_list[position % url_list.size].hyperlink)
                                        context.startActivity(intent)

                                    }

                                    // Closing removes this row from msg at the holder's current
                                    // adapter position. It then stores the current date and time
                                    // through the PreferenceUtil delegate under Banner_close_time
                                    // and rebinds the whole list.
                                    lineViewHolder.iv_close.setOnClickListener {
                                        msg.removeAt(lineViewHolder.adapterPosition)
                                        var preferenceUtil by PreferenceUtil("Banner_close_time", "")
                                        preferenceUtil = DateTimeUtil.getCurrentDateTime()
                                        notifyDataSetChanged()
                                    }
                                } else {
                                    lineViewHolder.rlty_banner.visibility = View.GONE
                                }
                                // Whenever the stored banner JSON is non-empty, binding this row
                                // clears the new_push preference and NimApplication.isPush, even
                                // if the parsed list is empty.
                                AppSharePreferenceMgr.put(context, "new_push",false)
                                NimApplication.isPush = false
                            }
                        }
                    }
                }
            }
            // Header row shows the message text exactly as stored, with no cleaning.
            10 -> {
                val headViewHolder = viewHolder as HeadViewHolder
                headViewHolder.tv_pa.text = newsMsg.msg
            }
        }
    }


    /**
     * Size limits are recomputed from ScreenUtil.screenWidth on every read. With a 1080 px width,
     * the max edge is 0.625 × 1080 = 675 and the min edge is 0.34375 × 1080 = 371 after
     * truncation; image and gif use the same factors.
     */
    companion object {
        val imageMaxEdge: Int
            get() = (0.625 * ScreenUtil.screenWidth).toInt()

        val imageMinEdge: Int
            get() = (0.34375 * ScreenUtil.screenWidth).toInt()

        val gifMaxEdge: Int
            get() = (0.625 * ScreenUtil.screenWidth).toInt()

        val gifMinEdge: Int
            get() = (0.34375 * ScreenUtil.screenWidth).toInt()
    }
}
