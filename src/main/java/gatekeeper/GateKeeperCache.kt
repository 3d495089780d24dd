/*
 * Keeps boolean GateKeeper flags in memory, grouped by app id, where the app id defaults to the
 * SDK's application id. put and set replace one flag by name, while setAll swaps in an app's whole
 * map. Reads return null when the app or the flag is missing, and isEnabled falls back to the
 * caller's default.
 */
package gatekeeper

import com.facebook.FacebookSdk
import java.util.concurrent.ConcurrentHashMap

class GateKeeperCache {

    private val gatesByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getAll(appId: String = FacebookSdk.getApplicationId()): List<GateKeeper>? =
        gatesByApp[appId]?.values?.toList()

    fun get(appId: String = FacebookSdk.getApplicationId(), name: String): GateKeeper? =
        gatesByApp[appId]?.get(name)

    fun isEnabled(appId: String = FacebookSdk.getApplicationId(), name: String, defaultValue: Boolean): Boolean =
        get(appId, name)?.value ?: defaultValue

    fun removeApp(appId: String = FacebookSdk.getApplicationId()) {
        gatesByApp.remove(appId)
    }

    fun put(appId: String = FacebookSdk.getApplicationId(), gateKeeper: GateKeeper) {
        // The app's map is created on first use, and a later flag with the same name replaces the
        // earlier one.
        gatesByApp.getOrPut(appId, { ConcurrentHashMap() })[gateKeeper.name] = gateKeeper
    }

    fun set(appId: String = FacebookSdk.getApplicationId(), name: String, value: Boolean) {
        put(appId = appId, gateKeeper = GateKeeper(name, value))
    }

    fun setAll(appId: String = FacebookSdk.getApplicationId(), gateKeeperList: List<GateKeeper>) {
        // This replaces the app's flags rather than merging them, and when names repeat in the
        // list the last entry wins.
        gatesByApp[appId] = gateKeeperList.associateByTo(ConcurrentHashMap(), GateKeeper::name)
    }
}
