/*
 * Turns Graph /me JSON into SdkChannelInfo and builds Graph field lists and login-permission flags
 * from PlatInfo settings. getInfo is the shared builder behind both field lists, and isNeedRequest
 * and isNeedFacebookFriendsInfo decide which extra permissions UserManager asks for.
 */
package com.calvero.client.`fun`.facebook.util

import android.text.TextUtils
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger as Logger
import org.json.JSONObject

object Utils {
    private const val GENDER = "gender"
    private const val FACEBOOK_GET_FRIEND_DEFAULT_CONFIG = "id,name"

    /**
     * Name and id come from optString, avatar height, url and width from picture.data, and gender
     * from the top level; each is set only when its string is non-empty, otherwise the
     * SdkChannelInfo default stays.
     */
    fun getChannelInfo(jsonObject: JSONObject): SdkChannelInfo {
        Logger.info("getResultInfo...")
        val info = SdkChannelInfo()

        info.thirdName = jsonObject.optString("name")
        info.thirdUserId = jsonObject.optString("id")

        val picture: JSONObject? = JsonUtils.getJsonObject(jsonObject, "picture")
        val data: JSONObject? = JsonUtils.getJsonObject(picture, "data")

        var tempString = JsonUtils.getString(data, "height")
        if (tempString.isNotEmpty()) {
            // Height and width must be integer strings, since toInt throws NumberFormatException
            // otherwise.
            info.avatarHeight = tempString.toInt();
        }

        tempString = JsonUtils.getString(data, "url")
        if (tempString.isNotEmpty()) {
            info.avatarUrl = tempString;
        }

        tempString = JsonUtils.getString(data, "width")
        if (tempString.isNotEmpty()) {
            info.avatarWidth = tempString.toInt();
        }
        tempString = JsonUtils.getString(jsonObject, GENDER)
        if (tempString.isNotEmpty()) {
            info.gender = tempString;
        }

        return info;
    }



    /**
     * Field list for friends, e.g. friends info "picture" gives "id,name,picture".
     */
    val facebookInformationConfig: String get() = getInfo(PlatInfo.friendsInfo)

    fun getInfo(needInfo: String): String {
        // Always starts with "id,name"; an empty needInfo yields just that.
        return if(!TextUtils.isEmpty(needInfo)){"$FACEBOOK_GET_FRIEND_DEFAULT_CONFIG,$needInfo"}else{FACEBOOK_GET_FRIEND_DEFAULT_CONFIG}
    }

    val isNeedRequest: Boolean
        get() = PlatInfo.socialInfo.isNotEmpty() && PlatInfo.socialInfo.contains(GENDER)

    /**
     * 判断Facebook平台是否需要好友信息
     * @return true 需要 ； false: 不需要
     */
    val isNeedFacebookFriendsInfo: Boolean
        get() {
            val value = PlatInfo.getValue("NeedFriendsInfo")
            // Only a case-insensitive "true" enables friends; any other value gives false.
            return value.isNotEmpty() && value.toBoolean()
        }
}
