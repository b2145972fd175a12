/*
 * Shows a calendar-style page whose background image comes from a history-news request. getData
 * runs when the view is created, and pull-to-refresh repeats the same request; each success stores
 * the result in hisInfo and passes its background address to downloadFile, which caches the image
 * on disk and keeps the decoded Bitmap. The share button combines that bitmap with a bundled image
 * on a worker thread and reports back through handler messages. The chat button looks up the room
 * from hisInfo, then opens a live room or a chat room depending on the server's answer. Night
 * colors follow the stored flag and IsNight events, and onDestroy clears pending requests together
 * with the EventBus unregister.
 */
package com.netease.nim.demo.News.ActivityUI.Menu

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.hm.op.yg_news.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.AppConfig.MainApplication
import com.netease.nim.demo.News.Base.BaseFragment
import com.netease.nim.demo.News.Bean.BaseTo
import com.netease.nim.demo.News.Bean.Channel
import com.netease.nim.demo.News.Bean.GroupInfo
import com.netease.nim.demo.News.Bean.HistoryDataInfo
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.MineChatRoomInfo
import com.netease.nim.demo.News.Bean.SWEvent
import com.netease.nim.demo.News.Config.FileConfig
import com.netease.nim.demo.News.Utils.MD5Utils
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.netease.nim.demo.News.View.LoadingView
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity
import com.netease.nim.demo.event.IsNight
import com.netease.nim.demo.main.activity.MainActivity
import com.netease.nim.demo.video.activity.LiveRoomActivity
import com.netease.nim.demo.video.server.entity.RoomInfoEntity
import com.netease.nim.uikit.common.util.log.LogUtil
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.HashMap

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xutils.common.Callback
import org.xutils.db.sqlite.WhereBuilder
import org.xutils.ex.DbException
import org.xutils.http.RequestParams
import org.xutils.view.annotation.Event
import org.xutils.view.annotation.ViewInject
import org.xutils.x

/**
 * 日历
 */

class SW_NewFragment : BaseFragment() {
    /**
     * Set by getLiveData from the response's "channel" field and read only inside that same
     * callback, to fill the room info and start the audience screen.
     */
    private var channel: Channel? = null
    @ViewInject(R.id.img_bg)
    private lateinit var imgBg: ImageView
    @ViewInject(R.id.srl_push)
    private lateinit var srlPush: SwipeRefreshLayout
    @ViewInject(R.id.txt_title_top)
    private lateinit var txtTitle: TextView
    @ViewInject(R.id.img_btn_left)
    private lateinit var ivLeft: ImageView
    @ViewInject(R.id.img_btn_right)
    private lateinit var ivRight: ImageView
    @ViewInject(R.id.rl_menu)
    private lateinit var rlMenu: LinearLayout
    @ViewInject(R.id.rlty_sw_bg)
    private lateinit var rlty_sw_bg: RelativeLayout
    /**
     * Injects the same view id as ivLeft, so both fields point to one ImageView; initNight changes
     * its icon through this one.
     */
    @ViewInject(R.id.img_btn_left)
    private lateinit var img_btn_left: ImageView
    @ViewInject(R.id.rl_top_menu)
    private lateinit var rl_top_menu: RelativeLayout
    @ViewInject(R.id.rl_left)
    private lateinit var rl_left: RelativeLayout
    /**
     * Injects the same view id as txtTitle; init styles the title through txtTitle, and initNight
     * colors it through this field.
     */
    @ViewInject(R.id.txt_title_top)
    private lateinit var txt_title_top: TextView
    /**
     * Loaded from the IS_NIGHT preference in initView and overwritten by each IsNight event;
     * initNight reads it to pick every color.
     */
    private var isNight: Boolean = false
    /**
     * Decoded background image, set only by downloadFile; cut refuses to share while it is null,
     * so sharing needs a finished image load.
     */
    var bitmap:Bitmap?=null
    /**
     * Last successful history response; it stays null until the first success, and both share and
     * chat clicks check it before use.
     */
    var hisInfo:HistoryDataInfo?=null
    /**
     * Collects the subscriptions of every getHistoryNews call so that onDestroy can dispose them
     * in one clear.
     */
    var disposables = CompositeDisposable()
    /**
     * Filled by getRoomEndTime; getLiveData later reads its enterNums, so getLiveData must only be
     * called after this has been set.
     */
    private var mineChatRoomInfo: MineChatRoomInfo? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sw,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with the unregister in onDestroy, not onDestroyView, so a
        // recreated view skips it when the instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initView must run before getData, because getData ends with initNight, which reads
        // isNight as loaded in initView.
        init()
        initView()
        getData()
    }

    override fun init() {
        super.init()
        txtTitle.gravity= Gravity.CENTER
        txtTitle.typeface=DemoCache.typeface
        ivRight.visibility=View.INVISIBLE
        ivLeft.setImageResource(R.drawable.news_menu_left)
    }

    override fun initView() {
        super.initView()
        txtTitle.text="日历"
        // The menu row stays hidden until a history response arrives; both the success paths and
        // the error paths below toggle it.
        rlMenu.visibility=View.GONE
        // Repeats getData's request without the loading dialog; the refresh spinner is stopped on
        // both the success path and the error path.
        srlPush.setOnRefreshListener {
            var  to= HttpTo()
            var  base= BaseTo(activity)
            // Credentials come from the preferences held by the base class, with an empty string
            // when a key has never been stored.
            base.uid=mSharedPreferences.getString("UID" ,"")
            base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token" ,""))
            to.base=base
            to.base=base
            disposables.add(RetrofitDataUtils.getHistoryNews(to)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        hisInfo=it
                        hisInfo!!.setup
                        hisInfo!!.releaseDate
                        LogUtil.e("XXXXXX_1",hisInfo!!.setup.toString())
                        LogUtil.e("XXXXXX_1",hisInfo!!.releaseDate.toString())
                        rlMenu.visibility=View.VISIBLE
                        // If the cleaned background address is empty, downloadFile does nothing,
                        // and bitmap keeps whatever image was loaded before.
                        downloadFile(StringUtils.removeAnyTypeStr(it.background))
                        srlPush.isRefreshing=false
                    },{
                        // A failed refresh hides the menu row again but keeps the old hisInfo and
                        // bitmap.
                        rlMenu.visibility=View.GONE
                        it.printStackTrace()
                        srlPush.isRefreshing=false
                    }))
        }
        isNight= mSharedPreferences.getBoolean("IS_NIGHT",false)
    }

    /**
     * Usable before this fragment has a view: it reads the preference file through the given
     * activity instead of mSharedPreferences, and it touches no views.
     */
    fun getInitInfo(mainActivity: MainActivity){
        var  to= HttpTo()
        var  base= BaseTo(mainActivity)
        var mSharedPreferences: SharedPreferences = mainActivity.getSharedPreferences(DATA_BASE_NAME_XML ,
                Activity.MODE_PRIVATE)
        base.uid=mSharedPreferences.getString("UID" ,"")
        base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token" ,""))
        to.base=base
        to.base=base
        disposables.add(RetrofitDataUtils.getHistoryNews(to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    hisInfo=it
                    hisInfo!!.setup
                    hisInfo!!.releaseDate
                    // Only posts an SWEvent when setup is true; the response is still kept in
                    // hisInfo either way.
                    if(hisInfo!!.setup!!) {
                        var swEvent=SWEvent()
                        EventBus.getDefault().post(swEvent)
                    }
                },{
                    it.printStackTrace()
                }))
    }

    /**
     * xUtils binds this one method to clicks on all three view ids.
     */
    @Event(R.id.img_btn_left,R.id.img_share,R.id.img_chat)
    private fun onViewClick(v: View){
        when(v.id){
            R.id.img_btn_left->{
                // Opens the drawer through the static activity reference rather than this
                // fragment's host.
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT)
            }
            R.id.img_share->{
                if (hisInfo==null) {
                    ToolsUtils.showMsg(context,"信息不存在！")
                    return
                }
                // cut also needs bitmap, so a loaded hisInfo whose image failed to load still gets
                // a message there.
                cut()
            }
            R.id.img_chat->{
                if (hisInfo==null) {
                    ToolsUtils.showMsg(context,"信息不存在！")
                    return
                }
                var roomId=StringUtils.removeAnyTypeStr(hisInfo!!.chatRoomId)
                // An empty room id after cleaning is shown as a maintenance message, and no
                // network request is made.
                if("" == roomId) {
                    ToolsUtils.showMsg(context,"当前系统正在维护！")
                    return
                }
                getRoomEndTime(roomId)
            }
        }
    }

    override fun getData() {
        super.getData()
        // The dialog opened here is closed on both the success path and the error path of the
        // subscription.
        showDilog()
        var  to= HttpTo()
        var  base= BaseTo(activity)
        base.uid=mSharedPreferences.getString("UID" ,"")
        base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token" ,""))
        to.base=base
        to.base=base
        disposables.add(RetrofitDataUtils.getHistoryNews(to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    dissDilog()
                    hisInfo=it
                    hisInfo!!.setup
                    hisInfo!!.releaseDate
                    LogUtil.e("XXXXXX_2",hisInfo!!.setup.toString())
                    LogUtil.e("XXXXXX_2",hisInfo!!.releaseDate.toString())
                    rlMenu.visibility=View.VISIBLE
                    downloadFile(StringUtils.removeAnyTypeStr(it.background))
                },{
                    rlMenu.visibility=View.GONE
                    it.printStackTrace()
                    dissDilog()
                }))
        // Runs right away rather than in the callback, so colors are applied before the response
        // arrives.
        initNight()
    }


    /**
     * Delivered on the main thread, because initNight changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IsNight){
        isNight=event.isNight
        initNight()
    }

    /**
     * Every branch calls context!!, so this must only run while the fragment is attached.
     */
    private fun initNight() {
        if (isNight) {
            rlty_sw_bg.setBackgroundColor(ContextCompat.getColor(context!!,R.color.color_select_zt))
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context!!,R.color.color_select_zt))
            rl_left.setBackgroundColor(ContextCompat.getColor(context!!,R.color.color_select_zt))
            img_btn_left.setImageResource(R.drawable.news_menu_left_night)
            txt_title_top.setTextColor(ContextCompat.getColor(context!!,R.color.white))
        } else {
            rlty_sw_bg.setBackgroundColor(ContextCompat.getColor(context!!,R.color.my_color))
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context!!,R.color.bg_color))
            rl_left.setBackgroundColor(ContextCompat.getColor(context!!,R.color.bg_color))
            img_btn_left.setImageResource(R.drawable.news_menu_left)
            txt_title_top.setTextColor(ContextCompat.getColor(context!!,R.color.color_select_zt))
        }
    }
    //背景图右下角合成二维码，保存后分享
    private fun cut( ){
        if (bitmap==null) {
            ToolsUtils.showMsg(context,"无法获取信息,请刷新重试！")
            return
        }
        // Decoding, scaling and saving run off the main thread; every UI step goes back through
        // handler.
        Thread(Runnable({
            // Message 0 opens the loading dialog on the handler's thread before the heavy work
            // starts.
            handler.sendEmptyMessage(0)
            var w=bitmap!!.width
            var h=bitmap!!.height
            // n is the shorter side; for a 1080 by 1920 image n is 1080, so the logo is resized
            // with 360 and 360.0.
            var n = if(w > h) h else w
            var logoBitmap= BitmapFactory.decodeResource(context!!.getResources(), R.drawable.share_ewm)
            var resizeBmp=ToolsUtils.ratio(logoBitmap,n/3, n.toFloat()/3)
            var mergeBitmap=ToolsUtils.mergeBitmap_right_down(bitmap,resizeBmp)
            var sdPath=ToolsUtils.getSDCardPath()
            // This branch posts to the handler, which closes the dialog opened by message 0 and
            // shows the message on the main thread.
            if("" == sdPath) {
                handler.post {
                    dissDilog()
                    ToolsUtils.showMsg(DemoCache.getContext(),"SD卡不存在，无法保存图片信息！")
                }
            }else {
                var  SavePath=sdPath+"/YG_NEWS/下文"
                // A millisecond timestamp gives each share its own file, so earlier images are not
                // overwritten.
                var  fileName=System.currentTimeMillis().toString()+".jpg"
                var isOK=ToolsUtils.saveBitmapToFile(DemoCache.getContext(),mergeBitmap,SavePath,fileName)
                // On success the saved path travels in message 1, whose handler branch closes the
                // dialog and opens sharing.
                if(isOK) {
                    var  filePath=SavePath+"/"+fileName
                    var message=Message()
                    message.what=1
                    message.obj=filePath
                    handler.sendMessage(message)
                }else {
                    // Message -1 shows the save-failed message and closes the dialog.
                    handler.sendEmptyMessage(-1)
                }
            }
        })).start()
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment; cut posts to it so its dialog and share calls run there.
     */
    private val handler=object: Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 0 and 2 open the dialog, 1 closes it and shares the file path in obj, and -1 reports
            // failure and closes it.
            when(msg.what){
                0->{
                    showDilog()
                }
                 1->{
                     dissDilog()
                     var url=""
                     var filePath=msg.obj.toString()
                     DemoCache.showShare(DemoCache.getContext(),filePath,url,"下文")
                 }
                 -1->{
                     ToolsUtils.showMsg(DemoCache.getContext(),"图片保存失败，无法完成分享！")
                     dissDilog()
                 }
                 2->{
                     showDilog()
                 }
            }
        }
    }



    /**
     * Posts a JSON body holding base credentials and params.roomId, then decides from the returned
     * chatRoom whether to clean up, open a chat room or check for a live stream.
     */
    private fun getRoomEndTime(roomId: String) {
        if (mLoadingDialog==null){
            mLoadingDialog= LoadingView(context)
        }
        // Whatever the outcome, onFinished dismisses this dialog after onSuccess or onError.
        mLoadingDialog.show()
        val params = RequestParams("https://server.example/app/user/10014?ver=1.1")

        var base= BaseTo(activity)
        var to= HttpTo()
        base.uid=mSharedPreferences.getString("UID" ,"")
        base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token" ,""))
        to.base=base
        var map= HashMap<String,Any?>()
        map.put("roomId",roomId)
        to.params=map
        var toJson = JSONObject.toJSONString(to)
        params.bodyContent = toJson
        ToolsUtils.showLog("请求获取我们服务器聊天室信息参数", ">>${JSONObject.toJSONString(map)}")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                ToolsUtils.showLog("请求获取我们服务器聊天室信息返回", ">>$result")
                val jsonObjec = JSONObject.parseObject(result)
                val jsonStatus = jsonObjec.getJSONObject(BASE)
                // Only a base code equal to SCUESS reads params; any other code shows the server's
                // MSG text.
                if (SCUESS==jsonStatus.getString(CODE)){
                    val jsonObject = jsonObjec.getJSONObject(PARAMS)
                    mineChatRoomInfo = JSONObject.parseObject(jsonObject.getString("chatRoom"), MineChatRoomInfo::class.java)
                    if (mineChatRoomInfo!=null){
                        // A status other than 1 deletes the local GroupInfo row for this room and
                        // shows an expiry toast.
                        if (mineChatRoomInfo!!.status==1){
                            // Type 1 rooms go through the validity check and the live lookup;
                            // other types open the chat room directly.
                            if (mineChatRoomInfo!!.type==1){
                                // validityDate is compared with the current time in milliseconds;
                                // a date 1000 ms in the past gives -1000, and a difference of
                                // exactly 0 also counts as expired.
                                if ((mineChatRoomInfo!!.validityDate - System.currentTimeMillis())<=0) {
                                    ToolsUtils.showMsg(context,"当前系统正在维护！")
                                    delGroupByRoomId(roomId)
                                } else {
                                    // getLiveData shows its own loading dialog and falls back to
                                    // the chat room when no stream address exists.
                                    getLiveData(roomId)
                                    //关闭并释放播放器资源
                                    if (MainApplication.audioPlayer!=null){
                                        if (MainApplication.audioPlayer.isPlaying) {
                                            MainApplication.audioPlayer.stop()
                                            MainApplication.audioPlayer = null
                                        }
                                    }
                                }
                            }else{
                                ChatRoomActivity.start(context,roomId, mineChatRoomInfo!!.enterNums)
                                //关闭并释放播放器资源
                                if (MainApplication.audioPlayer!=null){
                                    if (MainApplication.audioPlayer.isPlaying) {
                                        MainApplication.audioPlayer.stop()
                                        MainApplication.audioPlayer = null
                                    }
                                }
                            }
                        }else{
                            delGroupByRoomId(roomId)
                            Toast.makeText(context,"Oops^闪聊到期了" ,Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(context,"无法获取聊天室信息！" ,Toast.LENGTH_SHORT).show()
                    }
                }else{
                    ToolsUtils.showMsg(context,jsonStatus.getString(MSG))
                }
            }

            // Only a toast here; the dialog is still closed by onFinished.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                Toast.makeText(context,"无法获取聊天室信息！" ,Toast.LENGTH_SHORT).show()
            }

            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onFinished() {
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss()
                }
            }
        })

    }
    /**
     * Asks the live endpoint for the room's channel and opens the audience screen when any pull
     * address exists, otherwise the plain chat room.
     */
    private fun getLiveData(roomId: String) {
        if (mLoadingDialog==null){
            mLoadingDialog= LoadingView(context)
        }
        mLoadingDialog.show()
        val params = RequestParams("https://server.example/app/live/10002?ver=1.0")
        var base= BaseTo(activity)
        var to= HttpTo()
        base.uid=mSharedPreferences.getString("UID" ,"")
        base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token" ,""))
        to.base=base
        var map= HashMap<String,Any?>()
        map.put("roomId",roomId)
        to.params=map
        var toJson = JSONObject.toJSONString(to)
        params.bodyContent = toJson
        ToolsUtils.showLog("请求获取我们直播信息信息参数", ">>${JSONObject.toJSONString(map)}")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                ToolsUtils.showLog("请求获取我们直播信息返回", ">>$result")
                val jsonObjec = JSONObject.parseObject(result)
                val jsonStatus = jsonObjec.getJSONObject(BASE)
                if (SCUESS==jsonStatus.getString(CODE)){
                    val jsonObject = jsonObjec.getJSONObject(PARAMS)
                    channel = JSONObject.parseObject(jsonObject.getString("channel"), Channel::class.java)
                    // Needs a non-empty channel string and at least one of the three pull URLs;
                    // otherwise the else branch reuses mineChatRoomInfo from getRoomEndTime.
                    if (!StringUtils.isNullOrEmpty(jsonObject.getString("channel")) &&
                            (!StringUtils.isNullOrEmpty(channel!!.hlsPullUrl)
                            || !StringUtils.isNullOrEmpty(channel!!.httpPullUrl)
                            || !StringUtils.isNullOrEmpty(channel!!.rtmpPullUrl))){
                        val roomInfo = RoomInfoEntity()
                        roomInfo.hlsPullUrl = channel!!.hlsPullUrl
                        roomInfo.httpPullUrl = channel!!.httpPullUrl
                        roomInfo.rtmpPullUrl = channel!!.rtmpPullUrl
                        // roomId must be a decimal integer here, since toInt throws for any other
                        // text.
                        roomInfo.roomid = roomId.toInt()
                        // Stored in DemoCache before the live screen starts, so it is in place
                        // when that screen opens.
                        DemoCache.setRoomInfoEntity(roomInfo)

                        LiveRoomActivity.startAudience(activity, roomId, channel!!.rtmpPullUrl,
                                channel!!.shareUrl, true, channel!!.name, channel!!.coverUrl)
                    }else{
                        ChatRoomActivity.start(context,roomId, mineChatRoomInfo!!.enterNums)
                    }
                }else{
                    ToolsUtils.showMsg(context,jsonStatus.getString(MSG))
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                Toast.makeText(context,"无法获取直播聊天室信息！" ,Toast.LENGTH_SHORT).show()
            }

            override fun onCancelled(cex: Callback.CancelledException) {

            }

            override fun onFinished() {
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss()
                }
            }
        })

    }
    /**
     * Removes every GroupInfo row whose roomId matches; a null database is skipped, and a
     * DbException is only printed.
     */
    private fun delGroupByRoomId(roomId: String) {
        try {
            if (DemoCache.db!=null){
                DemoCache.db.delete(GroupInfo::class.java, WhereBuilder.b("roomId", "=", roomId))
            }
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }
     /**
      * Caches under FileConfig.file_path with the MD5 of the address plus ".xw" as the name, so
      * the same address reuses the file it downloaded before.
      */
     fun downloadFile(url:String) {
         if(url!="") {
             var  fileName=MD5Utils.getIntence().getMD5Code(url)+".xw"
             var  filePath=FileConfig.file_path+fileName
             val file = File(filePath)
             // A cached file is decoded straight away, with no dialog and no network check.
             if (file.exists()) {
                 try {
                     var fis=FileInputStream(file.getAbsolutePath())
                     bitmap= BitmapFactory.decodeStream(fis)
                     var drawab=BitmapDrawable(bitmap)
                     imgBg.setBackground(drawab)
                 } catch (e: FileNotFoundException) {
                     e.printStackTrace()
                 }
             }else{
                 // With no connection only a network-error message is shown, and bitmap and the
                 // background stay unchanged.
                 if(ToolsUtils.isConnectInternet(context)) {
                     showDilog()
                     OkHttpUtils
                             .get()
                             .url(url)
                             .build()
                             .execute( object : FileCallBack(FileConfig.file_path, fileName) {
                                 override fun inProgress(progress: Float, total: Long, id: Int) {
                                     super.inProgress(progress, total, id)
                                     ToolsUtils.showLog("文件下载中", id.toString() +":"+progress)
                                 }
                                 override  fun onError(call:Call, e:Exception, id:Int) {
                                     ToolsUtils.showLog("文件下载","失败")
                                     ToolsUtils.showMsg(context,"文件下载!")
                                     // Deletes whatever was written, so a failed download is not
                                     // later taken for a cached image.
                                     var file = File(filePath)
                                     if (file.exists()) {
                                         file.delete()
                                     }
                                    dissDilog()
                                 }
                                 // Decodes and applies the image the same way as the cached
                                 // branch, then closes the dialog opened before the download.
                                 override  fun onResponse(file:File, id:Int) {
                                     try {
                                         var fis=FileInputStream(file.getAbsolutePath())
                                         bitmap= BitmapFactory.decodeStream(fis)
                                         var drawab=BitmapDrawable(bitmap)
                                         imgBg.setBackground(drawab)
                                     } catch (e: FileNotFoundException) {
                                         e.printStackTrace()
                                     }
                                     dissDilog()
                                 }
                             })
                 } else{
                     ToolsUtils.showMsg(context,R.string.err_network)
                 }
             }
         }
    }




    /**
     * Creates the shared loading dialog lazily; every loader in this class reuses it.
     */
    private fun showDilog(){
        if (mLoadingDialog==null){
            mLoadingDialog= LoadingView(context)
        }
        mLoadingDialog.show()
    }
    /**
     * Dismisses only when the dialog exists and is showing, so extra calls do nothing.
     */
    fun dissDilog(){
        if (mLoadingDialog!=null&&mLoadingDialog.isShowing){
            mLoadingDialog.dismiss()
        }
    }

    /**
     * Name of the preference file that getInitInfo opens through the activity.
     */
    val DATA_BASE_NAME_XML="YG_NEWS.XML"

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the guarded register in onViewCreated; clearing
        // disposables disposes any history request still pending.
        EventBus.getDefault().unregister(this)
        disposables.clear()
    }
}
