/*
 * Holds an achievement record as three nullable strings, filled from a JSONObject by the
 * companion's parseJson and printed in bracketed form by toString.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import androidx.annotation.Nullable as Nullable2
import org.json.JSONObject

class AchivementInfo {

    @Nullable2
    var channelName: String? = null

    @Nullable2
    var achievementId: String? = null

    @Nullable2
    var extJsonParams: String? = null

    override fun toString(): String {
        return "AchivementInfo [channelName=$channelName, achievementId=$achievementId, extJsonParams=$extJsonParams]"
    }

    companion object {
        /**
         * Creates a new instance and copies each key of the same name through JSONUtils.getString;
         * no value is checked, so whatever it returns is stored as is.
         */
        fun parseJson(jsonObj: JSONObject): AchivementInfo {
            val result = AchivementInfo()
            result.channelName = JSONUtils.getString(jsonObj, "channelName")
            result.achievementId = JSONUtils.getString(jsonObj, "achievementId")
            result.extJsonParams = JSONUtils.getString(jsonObj, "extJsonParams")
            return result
        }
    }
}
