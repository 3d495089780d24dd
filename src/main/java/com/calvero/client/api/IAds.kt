package com.calvero.client.api

import android.app.Activity

import com.calvero.client.api.callback.IAdsLoadCallback
import com.calvero.client.api.callback.IAdsShowRewardCallback

/**
 * 广告相关接口
 */
interface IAds : IApplicationLifeCycle, IActivityLifeCycle {
    /**
     * 加载广告，必须在显示广告之前调用
     * @param activity
     * @param unitId 广告ID
     * @param callback 广告加载回调
     */
    fun loadRewardAds(activity: Activity, unitId: String, callback: IAdsLoadCallback?)

    /**
     * 激励广告是否可用
     * @param activity
     * @param adId 渠道广告ID
     * @return
     */
    fun isRewardAdsReady(activity: Activity, adId: String): Boolean

    /**
     * 显示激励广告，奖励发放再回调
     * @param activity
     * @param unitId 广告ID
     * @param callback 显示回调
     */
    fun showRewardAds(activity: Activity, unitId: String, callback: IAdsShowRewardCallback?)


    /**
     * 重置EEA地区协议数据.
     * */
    fun resetEEA() {
    }

    /**
     * 设置EEA test设备信息.
     */
    fun setEEATestDevice(activity: Activity, debug: Boolean, testDeviceIds: String) {
    }

    /**
     * 广告类型常量
     */
    interface AdType {
        /**
         * These are plain Int constants, from 1 to 5, not an enum. Nothing restricts a parameter
         * to these values.
         */
        companion object {
            /**
             * 激励视频广告
             */
            const val REWARD_VIDEO = 1

            /**
             * 插页广告
             */
            const val INTERSTITIAL = 2

            /**
             * banner广告
             */
            const val BANNER = 3

            /**
             * 信息流广告
             */
            const val NATIVE = 4

            /**
             * 开屏广告
             */
            const val SPLASH = 5
        }
    }
}
