/*
 * Converts server JSON responses into session, token, switch, agreement, supplement-order and
 * price objects. The parsers handle failure differently: some return null, some return a partly
 * filled object, and parseToken and parsePriceInfo mark failures with code -1000. Some parsers
 * have side effects that callers rely on. parseToken stores a successfully parsed token in
 * LoginManager.accountInfo. parseSwitchInfo and parseAgreementInfo persist their results through
 * SpObjectUtils into the sdkConfigParams store under their own keys. parseSupplementInfo sorts
 * refund orders by type using the private parseRefundPayInfo helper.
 */
package com.calvero.client.website.utils

import android.content.Context
import com.calvero.client.core.entity.SwitchInfo
import com.calvero.client.website.sdk.entity.AgreementInfo
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.client.website.supplement.entity.SupplementInfo
import com.calvero.client.website.user.LoginManager
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.SpObjectUtils
import app.request.ConfigParser
import login.LoginSession
import login.TokenInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pay.PriceInfo

object ResponseJsonParser {

    private const val TAG = "[HwParserJson]"

    fun parseUserInfo(result: JSONObject): LoginSession? {
        // Stays null when the userInfo object is missing, because getJSONObject throws before a
        // session is created. A failure after that point still returns the session with the fields
        // read so far.
        var userInfo: LoginSession? = null
        try {
            val userInfoJson: JSONObject = result.getJSONObject("userInfo")
            userInfo = LoginSession()
            userInfo.verified = JsonUtils.optBoolean(userInfoJson, "whetherUpgrade")
            userInfo.loginName = JsonUtils.optString(userInfoJson, "uid")
            userInfo.phoneNumber = JsonUtils.optString(userInfoJson, "cpUid")
            userInfo.userId = JsonUtils.optString(userInfoJson, "showName")
            userInfo.nickname = JsonUtils.optString(userInfoJson, "registerChannelId")
            // The session keeps the server's loginBan flag in its loginAllowed slot.
            userInfo.setLoginAllowed(JsonUtils.optBoolean(userInfoJson, "loginBan"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userInfo
    }

    /**
     * Never returns null. Without an "accessToken" key a blank TokenInfo comes back and
     * LoginManager.accountInfo is left untouched. id, createTime, expireTime, deviceId and uid use
     * the throwing org.json getters, so if any is missing, control lands in the JSONException
     * branch.
     */
    fun parseToken(result: JSONObject): TokenInfo {
        var tokenInfo = TokenInfo()
        try {
            if (result.has("accessToken")) {
                tokenInfo = TokenInfo()
                val tokenJson: JSONObject = result.getJSONObject("accessToken")
                tokenInfo.isNewUser = JsonUtils.optBoolean(tokenJson, "newUser")
                tokenInfo.isUpdate = JsonUtils.optBoolean(tokenJson, "whetherUpgrade")
                tokenInfo.refreshCode = JsonUtils.optString(tokenJson, "refreshCode")
                tokenInfo.id = tokenJson.getString("id")
                tokenInfo.createTime = tokenJson.getLong("createTime")
                tokenInfo.expireTime = tokenJson.getLong("expireTime")
                tokenInfo.deviceId = tokenJson.getString("deviceId")
                tokenInfo.uid = tokenJson.getString("uid")
                tokenInfo.authType = JsonUtils.optInt(tokenJson, "authType")
                tokenInfo.isLoginBan = JsonUtils.optBoolean(tokenJson, "loginBan")
                // Only reached after every field was read, so a failed parse keeps the previous
                // accountInfo.
                LoginManager.accountInfo = tokenInfo
            }
        } catch (e: JSONException) {
            // Only JSONException is handled here. The code is assigned after createEmpty, so the
            // -1000 marker is what callers find on a failed parse.
            tokenInfo.createEmpty()
            tokenInfo.code = -1000
            e.printStackTrace()
            NtsLogger.errorWithTag(TAG, "get token fail...")
        }
        return tokenInfo
    }

    fun parseSwitchInfo(context: Context, result: JSONObject): SwitchInfo {
        // Returned even when parsing fails, so callers always get an object. Fields whose data is
        // absent keep their SwitchInfo defaults.
        val switchInfo = SwitchInfo()
        try {
            val statusObj: JSONObject = result.getJSONObject("switchInfoList")
            ConfigParser.apply {
                // Each ConfigParser result is applied only when it is non-null, so a missing entry
                // leaves that field unchanged rather than setting it to null.
                parseNamedStringMap(statusObj, 4, "thirdPay")?.let { switchInfo.labels = it }
                parseLongMap(statusObj, 5)?.let { switchInfo.timeouts = it }
                parseLongMap(statusObj, 6)?.let { switchInfo.delays = it }
                parseBooleanMap(statusObj, 7, "isShowBind")?.let { switchInfo.gateSwitches = it }
                parseBooleanMap(statusObj, 8, "isAudit")?.let { switchInfo.featureSwitches = it }
                parseBooleanMap(statusObj, 24, "isOpenGooglePlayFix")?.let { switchInfo.channelSwitches = it }
                parseBooleanMap(statusObj, 9, "isShowService")?.let { switchInfo.autoLogin = it }
                parseListMap(statusObj, 10)?.let { switchInfo.allowLists = it }
                parseBooleanMap(statusObj, 15, "isOpenGift")?.let { switchInfo.guestLogin = it }
                parseBooleanMap(statusObj, 18, "isOpenNetMonitor")?.let { switchInfo.realName = it }
                parseBooleanMap(statusObj, 19, "isOpenSupplementOrder")?.let { switchInfo.payEnabled = it }
                parseBooleanMap(statusObj, 21, "isShowLoginView")?.let { switchInfo.exitPrompt = it }
                parseStringAreaMap(statusObj, 26)?.let { switchInfo.ruleValues = it }
            }
            // Persisted only after every map was applied. A missing switchInfoList or a throwing
            // parser skips the save, but the partly filled object is still returned.
            SpObjectUtils.putObject(context, switchInfo, "ntSwitchInfo", "sdkConfigParams")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return switchInfo
    }

    fun parseAgreementInfo(context: Context, data: JSONObject): AgreementInfo? {
        val agreementObj: JSONObject? = JsonUtils.optJsonObject(data, "agreement")
        // Without an agreement object nothing is saved and null is returned. Otherwise the object
        // is stored under ntAgreementInfo before it is returned.
        if (agreementObj != null) {
            val info: AgreementInfo = AgreementInfo()
            info.privacyPolicy = JsonUtils.optString(agreementObj, "privateRegulations")
            info.userAgreement = JsonUtils.optString(agreementObj, "useRegulations")
            info.title = JsonUtils.optString(agreementObj, "commodityTrading")
            info.content = JsonUtils.optString(agreementObj, "fundSettlement")
            SpObjectUtils.putObject(context, info, "ntAgreementInfo", "sdkConfigParams")
            return info
        }
        return null
    }

    fun parseSupplementInfo(json: JSONObject?): SupplementInfo? {
        try {
            // Null input gives null. Any exception inside, including one from a refund entry, also
            // discards the whole result and gives null.
            if (null != json) {
                var supplement: SupplementInfo = SupplementInfo()
                supplement.total = JsonUtils.optInt(json, "type")
                supplement.currency = JsonUtils.optString(json, "uid")
                supplement.goodsId = JsonUtils.optString(json, "refreshCode")
                supplement.goodsName = JsonUtils.optString(json, "accessToken")
                // With no refundOrder array, the supplement is returned with only the four scalar
                // fields set and its lists left untouched.
                var orderJsons: JSONArray = JsonUtils.optJsonArray(json,"refundOrder") ?: return supplement;
                var count : Int = orderJsons.length();
                var gpOrders : ArrayList<RefundPayInfo> = ArrayList();
                var accOrders : ArrayList<RefundPayInfo> = ArrayList();
                var supplementIds : ArrayList<String> = ArrayList();
                var goodsIds : ArrayList<String> = ArrayList();
                for (i in 0 until count) {
                    var orItem : JSONObject = orderJsons.getJSONObject(i);
                    var orderType = JsonUtils.optInt(orItem, "orderType");
                    // Type 8 entries go to refundList and goodsIds, and type 21 entries go to
                    // refundPayInfos and supplementIds. A type 9 entry only sets isVerified, and
                    // all other types are skipped.
                    when(orderType){
                        8 -> {
                            parseRefundPayInfo(orItem, gpOrders, goodsIds);
                        }
                        21 -> {
                            parseRefundPayInfo(orItem, accOrders, supplementIds);
                        }
                        9 -> {
                            supplement.isVerified = true;
                        }
                    }
                }
                // The lists are assigned even when empty, so an empty refundOrder array yields
                // empty lists rather than unset ones.
                supplement.refundList = gpOrders
                supplement.goodsIds = goodsIds
                supplement.refundPayInfos = accOrders
                supplement.supplementIds = supplementIds;
                return supplement;
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return null;
    }

    private fun parseRefundPayInfo(byType:JSONObject,refund:MutableList<RefundPayInfo>,goods:MutableList<String> ){
        var refundPayInfo : RefundPayInfo  = RefundPayInfo();
        refundPayInfo.productId = JsonUtils.optString(byType, "goodsId");
        // An empty totalMoney gives 0.0, and "12.5" gives 12.5. A non-numeric value throws
        // NumberFormatException up to parseSupplementInfo, which then returns null.
        refundPayInfo.amount =  JsonUtils.optString(byType, "totalMoney").takeUnless { it.isEmpty() }?.toDouble() ?: 0.0;
        // status holds the orderType, so it is 8 or 21, given how parseSupplementInfo routes
        // entries.
        refundPayInfo.status = JsonUtils.optInt(byType, "orderType");
        refundPayInfo.orderId = JsonUtils.optString(byType, "orderId");
        refundPayInfo.goodsName = JsonUtils.optString(byType, "thirdOrderId");
        refundPayInfo.goodsId = JsonUtils.optString(byType, "uid");
        refundPayInfo.currency = JsonUtils.optString(byType, "cpUid");

        refund.add(refundPayInfo);
        // The productId is added to the caller's id list in step with the refund entries, and is
        // skipped only if it is null.
        refundPayInfo?.productId?.apply { goods.add(this) };
    }

    fun parsePriceInfo(json: JSONObject?): PriceInfo {
        val priceInfo = PriceInfo()
        try {
            // A null json is passed straight to JsonUtils. If reading throws, the returned object
            // carries code -1000 and whatever price was already set.
            priceInfo.price = JsonUtils.optString(json, "price")
            priceInfo.point = JsonUtils.optString(json, "point")
        } catch (e: Exception) {
            e.printStackTrace()
            priceInfo.setCode(-1000)
        }
        return priceInfo
    }

}
