/*
 * Describes a game role with its account, server, zone, balance and spending data. It is filled
 * either field by field through the setters or all at once from a JSON object by parseJson. Every
 * field except sumPay is a non-null String with a private setter. The public setX functions take a
 * nullable String and store "" in place of null. parseJson sits in the companion, so it writes the
 * fields directly and turns the sumPay text into a Double. The class is open, so subclasses
 * inherit these fields and setters.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

open class RoleInfo {
    /**
     * The setter is private, so outside code goes through setUid below, which maps null to "". The
     * same pattern holds for each String field in this class.
     */
    var uid: String = ""
        private set
    var roleId: String = ""
        private set
    var roleKey: String = ""
        private set
    var roleType: String = ""
        private set
    var roleCreateTime: String = ""
        private set
    var roleLevel: String = ""
        private set
    var roleVipLevel: String = ""
        private set
    var serverId: String = ""
        private set
    var zoneId: String = ""
        private set
    var roleName: String = ""
        private set
    var serverName: String = ""
        private set
    var zoneName: String = ""
        private set
    var partyName: String = ""
        private set
    var gender: String = ""
        private set
    var balance: String = ""
        private set
    var balanceTwo: String = ""
        private set
    /**
     * This is the only numeric field and the only one with a public setter, so it has no
     * null-to-empty wrapper. parseJson defaults it to 0.0.
     */
    var sumPay: Double = 0.0
    var ageInGame: String = ""
        private set
    var accountAgeInGame: String = ""
        private set
    var roleFigure: String = ""
        private set
    var ext: String = ""
        private set

    /**
     * These explicit setters are needed because the property setters are private. Each takes
     * String? and replaces null with "", e.g. setGender(null) leaves gender as "". Call order does
     * not matter, since no setter reads another field.
     */
    fun setAccountAgeInGame(accountAgeInGame: String?) {
        this.accountAgeInGame = accountAgeInGame ?: ""
    }

    fun setAgeInGame(ageInGame: String?) {
        this.ageInGame = ageInGame ?: ""
    }

    fun setBalance(balance: String?) {
        this.balance = balance ?: ""
    }

    fun setBalanceTwo(balanceTwo: String?) {
        this.balanceTwo = balanceTwo ?: ""
    }

    fun setExt(ext: String?) {
        this.ext = ext ?: ""
    }

    fun setGender(gender: String?) {
        this.gender = gender ?: ""
    }

    fun setPartyName(partyName: String?) {
        this.partyName = partyName ?: ""
    }

    fun setRoleCreateTime(roleCreateTime: String?) {
        this.roleCreateTime = roleCreateTime ?: ""
    }

    fun setRoleFigure(roleFigure: String?) {
        this.roleFigure = roleFigure ?: ""
    }

    fun setRoleId(roleId: String?) {
        this.roleId = roleId ?: ""
    }

    fun setRoleKey(roleKey: String?) {
        this.roleKey = roleKey ?: ""
    }

    fun setRoleLevel(roleLevel: String?) {
        this.roleLevel = roleLevel ?: ""
    }

    fun setRoleName(roleName: String?) {
        this.roleName = roleName ?: ""
    }

    fun setRoleType(roleType: String?) {
        this.roleType = roleType ?: ""
    }

    fun setRoleVipLevel(roleVipLevel: String?) {
        this.roleVipLevel = roleVipLevel ?: ""
    }

    fun setServerId(serverId: String?) {
        this.serverId = serverId ?: ""
    }

    fun setServerName(serverName: String?) {
        this.serverName = serverName ?: ""
    }

    fun setUid(uid: String?) {
        this.uid = uid ?: ""
    }

    fun setZoneId(zoneId: String?) {
        this.zoneId = zoneId ?: ""
    }

    fun setZoneName(zoneName: String?) {
        this.zoneName = zoneName ?: ""
    }

    /**
     * Lists every field, with roleKey and ext last. Empty Strings print as nothing after the
     * equals sign.
     */
    override fun toString(): String {
        return "RoleInfo [uid=" + uid + ", roleId=" + roleId + ", roleType=" + roleType + ", roleCreateTime=" + roleCreateTime + ", roleLevel=" + roleLevel + ", roleVipLevel=" + roleVipLevel + ", serverId=" + serverId + ", zoneId=" + zoneId + ", roleName=" + roleName + ", serverName=" + serverName + ", zoneName=" + zoneName + ", partyName=" + partyName + ", gender=" + gender + ", balance=" + balance + ", balanceTwo=" + balanceTwo + ", sumPay=" + sumPay + ", ageInGame=" + ageInGame + ", accountAgeInGame=" + accountAgeInGame + ", roleFigure=" + roleFigure + ", roleKey=" + roleKey + ", ext=" + ext + "]"
    }

    companion object {
        /**
         * Builds a fresh RoleInfo with one JSONUtils.getString call per key, and the keys match
         * the property names. It never reads an existing instance, so nothing is merged into
         * earlier values.
         */
        fun parseJson(jsonObject: JSONObject): RoleInfo {
            val info = RoleInfo()
            info.uid = JSONUtils.getString(jsonObject, "uid")
            info.roleId = JSONUtils.getString(jsonObject, "roleId")
            info.roleType = JSONUtils.getString(jsonObject, "roleType")
            info.roleCreateTime = JSONUtils.getString(jsonObject, "roleCreateTime")
            info.roleLevel = JSONUtils.getString(jsonObject, "roleLevel")
            info.roleVipLevel = JSONUtils.getString(jsonObject, "roleVipLevel")
            info.serverId = JSONUtils.getString(jsonObject, "serverId")
            info.zoneId = JSONUtils.getString(jsonObject, "zoneId")
            info.roleName = JSONUtils.getString(jsonObject, "roleName")
            info.serverName = JSONUtils.getString(jsonObject, "serverName")
            info.zoneName = JSONUtils.getString(jsonObject, "zoneName")
            info.partyName = JSONUtils.getString(jsonObject, "partyName")
            info.gender = JSONUtils.getString(jsonObject, "gender")
            info.balance = JSONUtils.getString(jsonObject, "balance")
            info.ageInGame = JSONUtils.getString(jsonObject, "ageInGame")
            info.accountAgeInGame = JSONUtils.getString(jsonObject, "accountAgeInGame")
            info.roleFigure = JSONUtils.getString(jsonObject, "roleFigure")
            info.ext = JSONUtils.getString(jsonObject, "ext")
            info.balanceTwo = JSONUtils.getString(jsonObject, "balanceTwo")
            info.sumPay = JSONUtils.getString(jsonObject, "sumPay").toDoubleOrNull() ?: 0.0
            info.roleKey = JSONUtils.getString(jsonObject, "roleKey")
            return info
        }
    }
}
