package com.calvero.client.api.entity

/**
 * Entries declared without an argument take the default value 0, so NONE through OUTLINE all share
 * value 0 and cannot be told apart by value.
 */
enum class ChatActionType(
    val value: Int = 0
) {
    // 空
    NONE,
    // 照片
    PHOTO,
    // 看牌
    CARD,
    // 主页
    MAIN,
    // 好友列表
    FRIEND_LIST,
    // 大厅
    HOME,
    // 离线消息
    OUTLINE,
    ACTION_FRIEND_ADD(1989),// 好友申请
    ACTION_FRIEND_DELETE(1990),// 好友删除
    ACTION_FRIEND_BLOCK(1991),// 屏蔽好友
    ACTION_FRIEND_UNBLOCK(1992),// 取消屏蔽好友
    ACTION_FRIEND_ADD_REQUEST_CHANGE(1993),// 好友添加开关变更
    ACTION_FRIEND_GIVE_COIN(1994),// 赠送虚拟币
    ACTION_CLICK_LINK(1995),// 点击链接
    ACTION_SHOW_PERSONAL_PAGE(1996),// 点击查看个人主页
    ACTION_FRIEND_INVITATION(1997),// 邀请好友（私聊）
    ACTION_GROUP_APPLY(1998),// 申请加群确认
    ACTION_GROUP_INVITATION(2000),// 群聊邀请
    ACTION_INVITATION(2002),// 房间邀请
    ACTION_GROUP_QUITE(2003),// 群申请退出确认
    ACTION_GROUP_JOIN(2004),// 加入群聊
    ACTION_ENTER_ROOM(2005),// 进入房间
    ACTION_EXIT_ROOM(2006),// 退出房间
}
