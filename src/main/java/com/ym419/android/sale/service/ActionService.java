package com.ym419.android.sale.service;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Native operations offered to the web layer through a Cordova plugin. Every method returns void.
 * Results, where any exist, go back through the CallbackContext argument. Most inputs are Strings,
 * including numeric-looking ones such as type, callType and the font sizes, so any parsing and
 * range checks belong to the implementation. Only getMessageList and the two *Material methods
 * take ints.
 */
public interface ActionService {
    /**
     * Hands over the owning plugin and the CordovaInterface, which gives access to the hosting
     * activity and Cordova's thread pool. The other methods rely on what is captured here.
     */
    void init(CordovaPlugin plugin, CordovaInterface cordova);

    /**
     * Like most methods here, any outcome is reported only through callbackContext.
     */
    void updateApk(CallbackContext callbackContext);

    /**
     * Takes only a callback, so whatever state it records cannot be passed in from the web side.
     */
    void privacyOk(CallbackContext callbackContext);

    /**
     * 获取安全距离高度
     * @param callbackContext
     */
    void getBottomSafeAreaHeight(CallbackContext callbackContext);

    /**
     * 获取身份证正面信息
     *
     * @param callbackContext
     * @param type
     * @param callType
     * @param maxFontSize
     * @param minFontSize
     */
    void scanIdCardFont(CallbackContext callbackContext, String type, String callType,String maxFontSize,String minFontSize);

    /**
     * 获取身份证反面信息
     *
     * @param callbackContext
     * @param type
     * @param callType
     * @param maxFontSize
     * @param minFontSize
     */
    void scanIdCardBack(CallbackContext callbackContext, String type, String callType,String maxFontSize,String minFontSize);


    /**
     * 获取银行卡信息
     *
     * @param callbackContext
     * @param type
     * @param callType
     * @param maxFontSize
     * @param minFontSize
     */
    void scanBank(CallbackContext callbackContext, String type, String callType,String maxFontSize,String minFontSize);


    /**
     * 获取营业执照信息
     *
     * @param callbackContext
     * @param type
     * @param callType
     * @param maxFontSize
     * @param minFontSize
     */
    void scanBusinessLicense(CallbackContext callbackContext, String type, String callType,String maxFontSize,String minFontSize);


    /**
     * 上传本地图片
     *
     * @param callbackContext
     * @param type
     * @param callType
     * @param maxFontSize
     * @param minFontSize
     * @param apiPath
     */
    void uploadLocalImage(CallbackContext callbackContext, String type, String callType,String maxFontSize,String minFontSize,String tag, String apiPath);


    /**
     * 上传头像
     *
     * @param callbackContext
     * @param type            选择类型（1：本地上传，2：拍照）
     * @param callType        OCR类型
     * @param maxFontSize     大字体的值
     * @param minFontSize     小字体的值
     */
     void headImageUpload(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) ;

    /**
     * 获取手机状态栏高度
     * @param callbackContext
     */
     void getStatusBarHeight(CallbackContext callbackContext);




    /**
     * 登录信息保存
     *
     * @param loginInfo
     */
    void login(String loginInfo);

    /**
     * 退出登录
     */
    void loginout();

    /**
     * @param userId
     * @param callbackContext
     * 根据userId查询消息列表
     */
    void getMessageList(String userId, int pageNum, int pageSize,CallbackContext callbackContext);

    /**
     * 获取未读消息数量
     * @param callbackContext
     */
    void getUnreadMessageCount(CallbackContext callbackContext);



    /**
     * @param userId
     * @param callbackContext
     * 将所有消息变成已读消息
     */
    void setAllMessageHasRead(String userId, CallbackContext callbackContext);

    /**
     * @param messageIds
     * @param userId
     * @param callbackContext
     * 根据id批量删除消息
     */
    void deleteMessageByBatch(String messageIds, String userId, CallbackContext callbackContext);

    /**
     * @param messageId
     * @param userId
     * @param callbackContext
     * 将消息变成已读消息
     */
    void setMessageHasRead(String messageId, String userId, CallbackContext callbackContext);

    /**
     * 拨打电话
     *
     * @param phone
     */
    void telephone(String phone);


    /**
     * Carries a dialog's title, text and both button labels besides type and errormsg. The web
     * side learns which button was chosen only through callbackContext.
     */
    void alertQRCodeImg(CallbackContext callbackContext, String type, String errormsg, String title, String text, String confirmButtonText, String cancelButtonText);

    /**
     * 保存二维码图片
     * @param base64
     * @param callbackContext
     */
    void saveQRImage(String base64, CallbackContext callbackContext);

    /**
     * 判断网络是否正常的方法
     * @param callbackContext
     */
    void isNetworkConnected(CallbackContext callbackContext);

    /**
     * 获取登录信息和设备信息的方法
     * @param callbackContext
     */
    void getDeviceIdAndClientId(CallbackContext callbackContext);

    /**
     * 跳转到微信小程序
     * @param path
     * @param callbackContext
     */
    void launchMiniProgram(String path, CallbackContext callbackContext);

    /**
     * 上传视频
     * @param callbackContext
     * @param type 1:手动选择 2:自动触发
     * @param email
     * @param userId
     * @param tag
     */
    void upVideo(CallbackContext callbackContext, String type, String email, String userId, String tag);

    /**
     * 地图获取当前定位
     * @param callbackContext
     */
    void mapLocation(CallbackContext callbackContext);
    /**
     * 获取版本号
     * @param callbackContext
     */
    void getVersionCode(CallbackContext callbackContext);


    /**
     * 原生分享图片
     * @param apiPath
     * @param tag
     * @param phone
     * @param email
     * @param userId
     * @param onlineUrl
     * @param imageList
     */
    void shareImages(String apiPath, String tag, String phone, String email, String userId, String onlineUrl, String token, String areaPath, String liteUrl, String shopName, List<String> imageList,CallbackContext callbackContext);

    /**
     * app退出
     */
    void appExit(CallbackContext callbackContext);
    /**
     * 调整系统全屏
     */
    void showMainContent(CallbackContext callbackContext);

    /**
     * 查看系统是否会获取通知信息
     * @param callbackContext
     */
    void getNotifySwitch(CallbackContext callbackContext);

    /**
     * 开启通知栏
     */
    void setNotifySwitch(CallbackContext callbackContext,String jsonString);
    /**
     * 根据id批量下载图片
     * @param apiPath
     * @param tag
     * @param userName
     * @param email
     * @param shopName
     * @param userId
     * @param templateId
     * @param type
     * @param offlineUrl
     * @param onlineUrl
     * @param imageList
     */
    void downloadImages(String apiPath, String tag, String email, String userName, String shopName, String userId, String templateId, String type , String offlineUrl, String onlineUrl, List<String> imageList, CallbackContext callbackContext);

    /**
     *  自动登录
     */
    void loginEncrypt(String url, String object, CallbackContext callbackContext);
    /**
     *  调用生产密钥的方法
     */
    void getRSA(String encode,CallbackContext callbackContext);
    /**
     * 选择日期的方法
     * @param callbackContext
     */
    void selectDate(CallbackContext callbackContext);

    /**
     * 拼接字符串得到MD5
     *
     * @param url 查询字符串
     * @param callbackContext
     */
    void getMD5(String url, CallbackContext callbackContext);

    /**
     * 调用分享朋友圈的方法
     *
     * @param items
     * @param shopText
     * @param userName
     * @param httpUrl
     * @param callbackContext
     */
    void shareImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext);

    /**
     * 下载图片到相册的方法
     *
     * @param items
     * @param shopText
     * @param userName
     * @param httpUrl
     * @param callbackContext
     */
    void downloadImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext);

    /**
     * 复制
     *
     * @param content         字符串复制
     * @param callbackContext
     */
    void copyText(String content, CallbackContext callbackContext);

    /**
     * 打开webview
     *
     * @param url             打开的网页地址
     * @param callbackContext
     */
    void newWebView(String url, CallbackContext callbackContext);

    /**
     * 打开或者关闭蜂鸣器
     *
     * @param callbackContext
     */
    void beepTone(CallbackContext callbackContext);

    /**
     * 加密二维码生成
     *
     * @param type            信息
     * @param callbackContext
     */
    void generateCode(String type, CallbackContext callbackContext);

    /**
     * 二维码扫描
     *
     * @param callbackContext
     */
    void scan(CallbackContext callbackContext);

    /**
     * 高德定位
     *
     * @param callbackContext
     */
    void location(CallbackContext callbackContext);

    /**
     * 微信支付(微信app支付)
     *
     * @param orderInfo 服务器返回得信息
     * @param callbackContext
     */
    void weChatPay(String orderInfo, CallbackContext callbackContext);

    /**
     * 支付宝支付(支付宝app支付)
     *
     * @param orderInfo 服务器返回得信息
     * @param callbackContext
     */
    void aliPayPay(String orderInfo, CallbackContext callbackContext);

    /**
     * 拍摄小视频流程
     */
    void spitslot();

    /**
     * 下载图片
     *
     * @param localImagePaths 图片的路径
     * @param callbackContext
     */
    void downloadImagesNoCode(ArrayList<String> localImagePaths, CallbackContext callbackContext);

    /**
     * 下载PDF文件到本地
     *
     * @param Url             接口返回的文件地址
     * @param callbackContext
     */
    void downloadPDF(String Url, CallbackContext callbackContext);

    /**
     * 打开PDF文件
     *
     * @param Address         文件地址
     * @param callbackContext
     */
    void openPDF(String Address, CallbackContext callbackContext);

    /**
     * 上传图片到指定文件夹
     *
     * @param callbackContext
     */
    void imageUpload(CallbackContext callbackContext, String title, String text, String confirmButtonText, String cancelButtonText);

    /**
     * Standard activity-result triple. Implementations tell their own requests apart by
     * requestCode, so codes used when starting activities must stay distinct across all features
     * here.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    /**
     * 自定义底部分享赢金sharejs 赢金点
     * @param userId          用户id
     * @param Email
     * @param Phone           总部手机号
     * @param Tag             调试切换运营商
     * @param My_us           模板配置中心
     * @param activityId      分享赢金id
     * @param codePageUrl     分享赢金活动页面
     * @param callbackContext
     */
    void glShare(String userId,String Email,String Phone,String Tag,String My_us,String activityId,String codePageUrl,CallbackContext callbackContext);
    /**
     * Neither this method nor showBanner takes a callback. The web side gets no success or failure
     * signal and cannot wait for completion. The same holds for login, loginout, telephone and
     * spitslot.
     */
    void showAdList();
    /**
     * Adding a CallbackContext parameter later changes the interface, so every implementation has
     * to change with it.
     */
    void showBanner();
    /**
     * 存入log海报数据
     */
    void glShareHaibao(String info,CallbackContext callbackContext);
    /***
    * 存入log海报生图数据及小程序体验卡海报数据
    * @param sid 用户id
    * @param type 推荐来源 5、门店海报生图
    * @param rid 0，可不传
    * @param herf 海报链接
    * @param Email 运营商域名看这个
    */
    void glShareBgHaibao(String sid,String type,String rid,String herf,String Email,CallbackContext callbackContext);

    /**
     * 存入小程序海报数据
     * @param sid 用户id
     * @param rid 固定为0
     * @param type 传递类型 1：小程序海报数据，2：闲听小程序海报数据
     * @param Email 运营商域名看这个
     */
    void glSharePoster(String Head, String name, String phone, String ReferrerName, String ReferrerImg, String img, String sid,String rid,String Email,String token,String url,String bgImg,String type,String path,CallbackContext callbackContext);

}
