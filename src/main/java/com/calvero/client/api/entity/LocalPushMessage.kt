/*
 * Holds the settings of a local push notification as mutable properties: text, target, schedule
 * parts kept as strings, and custom extras. Numeric type, action and style codes sit alongside
 * them, and every nullable field starts as null.
 */
package com.calvero.client.api.entity

import java.util.HashMap

import androidx.annotation.Nullable as Nullable2

class LocalPushMessage {
    // 通知消息的标题
    @Nullable2
    var title: String? = null

    // 通知消息的正文内容
    @Nullable2
    var content: String? = null

    // 触发的意图或动作标识
    @Nullable2
    var intent: String? = null

    // 通知的类型
    var type : Int = 1

    // 通知对应的Activity类名
    @Nullable2
    var activity: String? = null

    // 附加的URL
    @Nullable2
    var url: String? = null

    // 日期
    @Nullable2
    var date: String? = null

    // 小时
    @Nullable2
    var hour: String? = null

    // 分钟
    @Nullable2
    var min: String? = null

    // 自定义部分属性
    @Nullable2
    var customContent: HashMap<String, Any?>? = null

    /**
     * Starts at 0, unlike type and actionType, which both default to 1.
     */
    var buildId: Int = 0

    var actionType: Int = 1

    var styleId : Int = 0

    // 通知的原始资源路径
    @Nullable2
    var rawPath: String? = null
}
