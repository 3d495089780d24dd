/*
 * Holds share fields filled from a JSON object by parseJson: user and role ids, channel, link,
 * title, caption, content, picture and video locations, type and ext. Most fields are public
 * nullable Strings. The two video fields are private, so their getters can return "" for null
 * while the setters still store null.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

class ShareInfo {
    var uid: String? = ""
    var roleId: String? = ""
    var shareChannel: String? = ""
    var shareLinkUrl: String? = ""
    var shareTitle: String? = ""
    var shareCaption: String? = ""
    var shareContent: String? = ""
    var sharePictureUrl: String? = ""
    var sharePicturePath: String? = ""
    /**
     * This is private so reads go through getShareVideoUrl, which returns "" when the value is
     * null. toString reads the raw value and prints "null" instead.
     */
    private var shareVideoUrl: String? = ""
    private var shareVideoPath: String? = ""
    var shareType: String? = ""
    var ext: String? = ""

    fun getShareVideoPath(): String {
        return shareVideoPath ?: ""
    }

    fun getShareVideoUrl(): String {
        return shareVideoUrl ?: ""
    }

    /**
     * Stores the value unchanged, including null. The null-to-empty mapping happens only on read,
     * unlike RoleInfo's setters.
     */
    fun setShareVideoPath(shareVideoPath: String?) {
        this.shareVideoPath = shareVideoPath
    }

    fun setShareVideoUrl(shareVideoUrl: String?) {
        this.shareVideoUrl = shareVideoUrl
    }

    override fun toString(): String {
        return ("ShareInfo [uid=" + uid + ", roleId=" + roleId + ", shareChannel=" + shareChannel + ", shareLinkUrl=" + shareLinkUrl + ", shareTitle=" + shareTitle + ", shareCaption=" + shareCaption + ", shareContent=" + shareContent + ", sharePictureUrl=" + sharePictureUrl + ", sharePicturePath=" + sharePicturePath + ", shareType=" + shareType + ", ext=" + ext + ", shareVideoUrl=" + shareVideoUrl + ", shareVideoPath=" + shareVideoPath + "]")
    }

    companion object {
        /**
         * Fills all thirteen fields from same-named keys. The companion can assign the private
         * video fields directly, bypassing their setters.
         */
        fun parseJson(jsonObj: JSONObject): ShareInfo {
            val info = ShareInfo()
            info.uid = JSONUtils.getString(jsonObj, "uid")
            info.roleId = JSONUtils.getString(jsonObj, "roleId")
            info.shareChannel = JSONUtils.getString(jsonObj, "shareChannel")
            info.shareLinkUrl = JSONUtils.getString(jsonObj, "shareLinkUrl")
            info.shareTitle = JSONUtils.getString(jsonObj, "shareTitle")
            info.shareCaption = JSONUtils.getString(jsonObj, "shareCaption")
            info.shareContent = JSONUtils.getString(jsonObj, "shareContent")
            info.sharePictureUrl = JSONUtils.getString(jsonObj, "sharePictureUrl")
            info.sharePicturePath = JSONUtils.getString(jsonObj, "sharePicturePath")
            info.shareVideoUrl = JSONUtils.getString(jsonObj, "shareVideoUrl")
            info.shareVideoPath = JSONUtils.getString(jsonObj, "shareVideoPath")
            info.shareType = JSONUtils.getString(jsonObj, "shareType")
            info.ext = JSONUtils.getString(jsonObj, "ext")
            return info
        }
    }
}
