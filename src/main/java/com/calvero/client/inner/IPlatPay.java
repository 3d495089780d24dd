package com.calvero.client.inner;

import android.app.Activity;

import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.inner.callback.PayCallBackWrapper;

import java.util.List;

/**
 * 平台支付接口
 */
public interface IPlatPay {

    /**
     *  支付接口
     *
     * @param payInfo 支付信息
     * @param payCallBack 支付结果回调
     */
    void pay(Activity activity, PayInfo payInfo, PayCallBackWrapper payCallBack, List<SdkChannel> sdkChannels);

    /**
     * 查询商品信息接口
     *
     * @param itemList 商品id列表
     * @param productType 商品类型
     * @param skuDetailCallback 查询结果回调
     */
    void querySkuDetails(Activity activity, List<String> itemList, String productType, SkuDetailCallback skuDetailCallback);

}
