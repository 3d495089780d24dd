package com.calvero.client.inner;

import android.app.Activity;

import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.entity.ShareInfo;

/**
 * 分享实现规范接口
 */
public interface IShare {

    /**
     * 分享
     * @param platform 分享平台
     * @param imgPath 分享图片路径
     * @param activity activity对象
     * @param linkContent 分享的url连接
     * @param tip 分享提示语
     * @param funName 分享完成回调的function名称
     */
    @Deprecated
    void platPhotoShareActivity(String platform, String imgPath, Activity activity, String linkContent, String tip, String funName);

    /**
     * 直接打开对应平台分享
     *
     * @param activity      activity
     * @param shareInfo     分享信息
     * @param shareCallBack 分享结果回调
     */
    void openPlatShare(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);

    /**
     * 分享
     *
     * @param shareInfo 分享信息
     * @param shareCallBack 分享结果回调
     */
    void share(ShareInfo shareInfo, ShareCallBack shareCallBack);

}
