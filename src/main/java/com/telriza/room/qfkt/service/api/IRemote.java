package com.telriza.room.qfkt.service.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;

import java.io.File;
import java.util.Map;

/**
 * api请求借口类
 */
public interface IRemote {

    /**
     * 测试
     */
    String getTest(Context context, String uId) throws Exception;

    /**
     * 用户登录 user.login
     */
    String myLogin(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *    /category/list
     */
    String getCategory(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *    /system/check_version
     */
    String checkVersion(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /system/category
     */
    String getSystemCategory(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /category/choice
     */
    String setCategoryChoice(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /home/index  cate_id  home.index
     */
    String getHomeIndexData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /book/list  cate_id   book.list
     */
    String getLanguagesData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /book/chapter  book.chapter
     */
    String getLanguagesListInfoData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;




    /**
     *  /book/course    book.course
     */
    String getVideoBookCourse(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /cerebra/list     cerebra.list
     */
    String getCerebraList(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /user/my_coin     user.my_coin
     */
    String getMyGoldList(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /user/coin_rule    user.coin_rule
     */
    String getGoldRule(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /shop/goods_list    shop.goods_list
     */
    String getGoodsList(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /shop/coin_convert   shop.coin_convert
     */
    String getCoinConvert(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /user/my_download    user.my_download
     */
    String getMyDownloadCard(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /user/my_mend    user.my_mend
     */
    String getSignCard(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /message/list     message.list
     */
    String getMessage(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /stock/course_list     stock.course_list
     */
    String getCollectionList(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /stock/add     stock.add
     */
    String addCollectionData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /stock/delete     stock.delete
     */
    String deleteCollectionData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /user/task_list     user.task_list
     */
    String getTaskListData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /invite/home     invite.home
     */
    String getInviteData(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /system/suggest     system.suggest
     */
    String submitFeedback(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /sign/list     sign.list
     */
    String getSignList(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /book/download     book.download
     */
    String isAllowDownload(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /sign/sign_action     sign.sign_action
     */
    String setSignAction(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /sign/mend_action     sign.mend_action
     */
    String setMendSignAction(ZnxhBaseApplication application, Map<String, String> map) throws Exception;




    /**
     *  /share/share   share.share
     */
    String setShareBack(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /invite/post_invite  invite.post_invite
     */
    String postInviteShare(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /invite/get_invite   invite.get_invite
     */
    String getInviteShare(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /user/info  user.info
     */
    String getUserInfo(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /user/message  user.message
     */
    String getUserIsNew(ZnxhBaseApplication application, Map<String, String> map) throws Exception;


    /**
     *  /user/login_presend_coin  user.login_presend_coin
     */
    String getPresendCoin(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /stock/user_all_stock  stock.user_all_stock
     */
    String getAllStock(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



    /**
     *  /cerebra/play  cerebra.play
     */
    String getCerebraPlayUrl(ZnxhBaseApplication application, Map<String, String> map) throws Exception;





    /**
     *  /ads/coin_exchange  ads.coin_exchange
     */
    String getCoinExchange(ZnxhBaseApplication application, Map<String, String> map) throws Exception;

    /**
     *  /user/settings   user.settings
     */
    String setUserInfo(ZnxhBaseApplication application, Map<String, String> map) throws Exception;
    /**
     * Unlike every other method here, this sends nothing and returns no response text. It returns
     * the request parameters for the user.settings endpoint, with the file attached, and the
     * caller must post them itself. The other methods return the raw response body as a String and
     * leave parsing to the caller. Any failure while building the request is thrown
     * to the caller.
     */
    RequestParams uploadUserPic(ZnxhBaseApplication application, Map<String, String> map, File file) throws Exception;


    /**
     *  /message/push_msg
     */
    String setChannelId(ZnxhBaseApplication application, Map<String, String> map) throws Exception;



}
