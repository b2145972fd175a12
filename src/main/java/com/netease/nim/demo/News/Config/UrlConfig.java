/*
 * Server endpoint addresses, mostly built by appending a path segment and an optional "ver" query
 * parameter to UrlHead. Every field is a compile-time constant expression, so the strings are
 * inlined into the code that uses them. Changing UrlHead moves every endpoint except UrlJCXL and
 * check_app, which are complete literals.
 */
package com.netease.nim.demo.News.Config;

public interface UrlConfig {
    /**
     * This ends with a slash, so each suffix below starts directly with its path segment.
     */
    String UrlHead = "http://test.newsapp.example/app/";
    /**
     * The result is UrlHead followed by "user/10001" with no query string. Entries ending in
     * "?ver=…" add a version parameter, so a path's version must be changed in its literal.
     */
    String CreateUserUrl = UrlHead + "user/10001";
    String UpdateUserUrl = UrlHead + "user/10009";
    String LoginUserInfoUrl = UrlHead + "user/10007";
    String getUserInfoUrl = UrlHead + "user/10008";
    String sendCode = UrlHead + "user/10010";
    String sendCodeUpdatePwd = UrlHead + "user/10012";
    String sendLoginCode = UrlHead + "user/10011";
    String UpdateUserPwd = UrlHead + "user/10013";
    /**
     * These three endpoints request version 1.1. Most of the other news endpoints send ver=1.0.
     */
    String DingNews = UrlHead + "news/10008?ver=1.1";
    String NewNews = UrlHead + "news/10017?ver=1.1";
    String HotNews = UrlHead + "news/10010?ver=1.1";
    /**
     * AITools.getXL posts URL-encoded form data to this address. It does not use UrlHead.
     */
    String UrlJCXL = "https://api.ai.qq.com/fcgi-bin/nlp/";
    String CreateVote = UrlHead + "user/10004";//投票创建接口
    String GetVote = UrlHead + "user/10006";//投票历史记录接口
    String ToVote = UrlHead + "user/10005";//申请投票接口
    String sclb = UrlHead + "news/10013?ver=1.0";//收藏列表接口
    String uploadFile = UrlHead + "upload";//上传接口
    String guanzhu = UrlHead + "quan/10002?ver=1.0";//关注接口
    String getTeamRanking = UrlHead + "team/10001?ver=1.0";//战队排行榜
    String check_sc = UrlHead + "news/10015?ver=1.0";//是否收藏
    String getNextNews = UrlHead + "news/10003?ver=1.0";//下一条快讯接口
    String delXingNews = UrlHead + "news/10014";//删除快讯接口
    String tynEWSID = UrlHead + "news/10022";//通用新闻id
    String wodeguanzhu = UrlHead + "quan/10006?ver=1.0";//我的关注列表接口
    String getUserInfo = UrlHead + "quan/10001?ver=1.0";//获取其他人的信息接口
    String wodefensi = UrlHead + "quan/10005?ver=1.0";//我的粉丝列表
    String sanchuguanzhu = UrlHead + "quan/10003?ver=1.0";//删除关注
    String getTeamDetails = UrlHead + "team/10002?ver=1.0";//战队明细
    String getHistory = UrlHead + "news/10026?ver=1.0";
    String xingNews = UrlHead + "news/10012";//添加快讯
    String delDingNews = UrlHead + "news/10009?ver=1.0";//取消置顶及删除置顶
    String dingNews = UrlHead + "news/10007?ver=1.0";//新増置顶
    String getNewNews = UrlHead + "news/10001?ver=1.0";
    String sp = UrlHead + "news/10019?ver=1.0";//获取视频列表
    String ysp = UrlHead + "news/10020?ver=1.0";//获取音视频列表
    /**
     * The same path appears twice with different versions, ver=1.0 here and ver=1.1 on the next
     * line, so callers pick the version by picking the field.
     */
    String getalongNewNews = UrlHead + "news/10016?ver=1.0";
    String getalongNewNews2 = UrlHead + "news/10016?ver=1.1";
    String getNewCengJi = UrlHead + "news/10002?ver=1.1";//获取最新资讯接口
    String roomInfo = UrlHead + "user/10014?ver=1.1";//获取房间信息
    String qtjy = UrlHead + "user/10015";//其他建议
    String yjfk = UrlHead + "user/10017";//意见反馈
    String delAndQuit = UrlHead + "team/10004?ver=1.0";
    String bind_other_account = UrlHead + "user/10025?ver=1.0";//绑定其他账号
    String unbind_other_account = UrlHead + "user/10027?ver=1.0";//解绑其他账号
    String get_live_url = UrlHead + "live/10002?ver=1.0";//获取直播地址
    String get_start_ad_url = UrlHead + "ad/10001?ver=1.0";//获取启动页广告
    String get_banner_ad_url = UrlHead + "ad/10002?ver=1.0";//获取Banner广告
    String get_live_info_url = UrlHead + "live/10001?ver=1.0";//获取直播间信息
    String get_use_book_url = UrlHead + "other/10002?ver=1.0";
    String send_vote = UrlHead + "user/10018?ver=1.0";
    String get_Vote_his = UrlHead + "user/10019?ver=1.0";//获取投票列表
    String creat_share = UrlHead + "news/10023?ver=1.1";
    /**
     * This is a full literal rather than UrlHead plus a suffix, so changing UrlHead leaves it
     * unchanged.
     */
    String check_app = "https://test.newsapp.example/app/user/10016?ver=1.0";//忘记密码验证短信码
    String msglist = UrlHead + "news/10029?ver=1.0";//消息列表
    String dsp = UrlHead + "news/10018?ver=1.0";//等上视频列表
    String yl = UrlHead + "news/10021?ver=1.0";//娱乐视频列表
}
