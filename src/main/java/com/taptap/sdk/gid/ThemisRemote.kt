/*
 * Resolves a device-level GID in stages. `init` loads a native library, points it at a
 * region-specific host and requests an advertising ID (OAID or GAID). When that ID arrives it is
 * handed to the native side, whose JSON result is parsed into `themisData`. Once both that data
 * exists and `fetchGIdIfNotFetched` has set `canFetchRemote`, a single HTTP query fetches the GID.
 * Registered callbacks then receive the id, or null on any failure. `step` records progress, and
 * `checkWithStep` is re-run after each event, so the data and the fetch request may arrive in
 * either order.
 */
package com.taptap.sdk.gid

import androidx.annotation.Keep
import com.taptap.sdk.gid.internal.bean.TapGid
import com.taptap.sdk.gid.internal.bean.TapThemisData
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.json.serialize
import com.taptap.sdk.kit.internal.net.TapSdkHttp
import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

@Keep
internal class ThemisRemote {

  companion object {
    private const val TAG = "TapThemisRemote"

    private const val URL_QUERY = "device/v1/query"

    private const val THEMIS_HOST_COM = "gid-data.tapapis.com"

    private const val GID_QUERY_HOST_COM = "gid.tapapis.com"

    private const val GID_QUERY_HOST_COM_RND = "gid.api.xdrnd.com"

    private const val THEMIS_HOST_CN = "gid-data.tapapis.cn"

    private const val GID_QUERY_HOST_CN = "gid.tapapis.cn"

    private const val GID_QUERY_HOST_CN_RND = "gid.api.xdrnd.cn"

    /**
     * Sentinel meaning "not yet reported". A reported null or empty ID still differs from it, so
     * `isAdvertiseInited` can tell "no answer yet" from "answered with nothing".
     */
    private var ADVERTISE_ID_IDLE = "idle"

  }

  /**
   * Set once by `init`. A value of 1 selects the COM hosts and OAID is queried only for 0. Any
   * other value uses the CN hosts but queries no advertising ID, so `step` stays INITED.
   */
  private var regionType: Int = 0;

  private val queryHost
    get() = when (regionType) {
      1 -> GID_QUERY_HOST_COM
      else -> GID_QUERY_HOST_CN
    }

  private val themisHost
    get() = when (regionType) {
      1 -> THEMIS_HOST_COM
      else -> THEMIS_HOST_CN
    }

  @Keep
  enum class ThemisStep {
    IDLE, INITED, ADVERTISE_ID_FETCHED, THEMIS_FETCHED, GID_FETCHED
  }

  /**
   * Callbacks are kept by equality, and each is invoked every time a GID result is delivered.
   */
  private val callbacks = ArrayList<((String?) -> Unit)>()

  private val hasInit = AtomicBoolean(false)


  /**
   * Gate for the network query, set by `fetchGIdIfNotFetched`. While it is false, `checkWithStep`
   * stops at THEMIS_FETCHED without querying.
   */
  internal var canFetchRemote: Boolean = false
  private var isFetching = false

  @Volatile
  private var themisData: TapThemisData? = null

  @Volatile
  private var gaid: String? = ADVERTISE_ID_IDLE

  @Volatile
  private var oaid: String? = ADVERTISE_ID_IDLE

  @Volatile
  private var gid: String? = null

  /**
   * Advances IDLE → INITED → ADVERTISE_ID_FETCHED → THEMIS_FETCHED → GID_FETCHED. GID_FETCHED is
   * reached on HTTP success or failure, and after that `checkWithStep` does nothing.
   */
  private var step: ThemisStep = ThemisStep.IDLE

  @Keep
  private external fun initThemis(host: String)

  @Keep
  private external fun getOneidData(): String?

  @Keep
  private external fun setAdid(adid: String, adtype: Int)

  private fun isAdvertiseInited(): Boolean {
    // True once either ID has been reported, even as null. For example, after `setGAID(null)` the
    // GAID is null, which differs from "idle".
    return ADVERTISE_ID_IDLE != gaid || ADVERTISE_ID_IDLE != oaid
  }

  private fun isStringMadeOfZeroAndDash(str: String?): Boolean {
    return try {
      // The pattern also matches the empty string. So "", "0000" and
      // "00000000-0000-0000-0000-000000000000" are all treated as no ID.
      val regex = "^[0\\-]*$"
      str?.matches(Regex(regex)) ?: false
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }

  /**
   * Acts on the current step and may advance it and call itself again. Only ADVERTISE_ID_FETCHED
   * and THEMIS_FETCHED do work.
   */
  private fun checkWithStep() {
    when (step) {
      ThemisStep.IDLE -> {}
      ThemisStep.INITED -> {}
      ThemisStep.THEMIS_FETCHED -> {
        TapOpenlogHelper.reportTechnicalLog(
          "checkwithstep_themis_fetched_in",
          mapOf("canFetchRemote" to canFetchRemote.toString(), "themisData_data" to themisData?.data)
        )
        TapLogger.logd(TAG, "checkWithStep THEMIS_FETCHED in,  canFetchRemote=$canFetchRemote, themisData?.data=${themisData?.data}")
        // Reached both right after the native data is parsed and on every later
        // `fetchGIdIfNotFetched`. Either event can come first.
        if (canFetchRemote && !themisData?.data.isNullOrEmpty()) {
          queryGid(themisData?.data)
        }
      }
      ThemisStep.ADVERTISE_ID_FETCHED -> {
        try {
          if (isAdvertiseInited()) {
            // GAID takes priority over OAID. For example, a GAID of "abc" becomes "G:abc", and the
            // native side then receives 5 as the second argument.
            val adv = if (!gaid.isNullOrEmpty()) {
              "G:$gaid"
            } else if (!oaid.isNullOrEmpty()) {
              "O:$oaid"
            } else {
              null
            }
            if (!adv.isNullOrEmpty()) {
              setAdid(adv, adv.length)
            }
            // An empty or null native result leaves `themisData` null. The step still advances, so
            // no GID query will follow.
            themisData = getOneidData()?.takeIf { it.isNotEmpty() }?.let {
              TapJson.deserialize<TapThemisData>(it)
            }
            TapOpenlogHelper.reportTechnicalLog(
              "themis_data",
              mapOf("code" to themisData?.code?.toString(), "data" to themisData?.data)
            )
            TapLogger.logd(TAG, "themisData, code=${themisData?.code}, length=${themisData?.length}, data=${themisData?.data}")
            // Set before the recursive call, so that call takes the THEMIS_FETCHED branch.
            step = ThemisStep.THEMIS_FETCHED
            checkWithStep()
          }
        } catch (ex: Exception) {
          ex.printStackTrace()
        }
      }
      ThemisStep.GID_FETCHED -> {}
    }
  }

  @Synchronized
  private fun setGAID(gaid: String?) {
    // Only the first advertising ID reported after a successful `init` is accepted. Later reports,
    // or reports while IDLE, are dropped.
    if (step != ThemisStep.INITED) {
      return
    }
    // The raw value is still logged below, while the stored value may be null.
    this.gaid = if (isStringMadeOfZeroAndDash(gaid)) null else gaid
    step = ThemisStep.ADVERTISE_ID_FETCHED
    TapOpenlogHelper.reportTechnicalLog(
      "set_gaid",
      mapOf("gaid" to gaid)
    )

    TapLogger.logd(TAG, "setGAID, GAID = $gaid")
    checkWithStep()
  }

  @Synchronized
  private fun setOAID(oaid: String?) {
    if (step != ThemisStep.INITED) {
      return
    }
    this.oaid = if (isStringMadeOfZeroAndDash(oaid)) null else oaid
    step = ThemisStep.ADVERTISE_ID_FETCHED
    TapOpenlogHelper.reportTechnicalLog(
      "set_oaid",
      mapOf("oaid" to oaid)
    )
    TapLogger.logd(TAG, "setOAID, OAID = $oaid")
    checkWithStep()
  }


  private fun queryGid(themisId: String?) {
    TapOpenlogHelper.reportTechnicalLog(
      "query_gid_method_in",
      mapOf("isFetching" to isFetching.toString(), "themisId" to themisId)
    )
    TapLogger.logd(TAG, "queryGid in, isFetching = $isFetching, themisId = $themisId")

    // Prevents a second request while one is in flight. The flag is cleared in both HTTP
    // callbacks.
    if (isFetching) {
      return
    }

    if (themisId.isNullOrEmpty()) {
      return
    }
    TapOpenlogHelper.reportTechnicalLog("query_gid_start")
    TapLogger.logd(TAG, "queryGid Start")
    isFetching = true
    val data = JSONObject().apply {
      put("platform", "android")
      put("metadata", themisId)
    }

    TapOpenlogHelper.reportTechnicalLog(
      "http_execute",
      mapOf(
        "metadata" to themisId,
        "platform" to "android",
        "url" to "https://${queryHost}/${URL_QUERY}"
      )
    )
    // A random value from 0 to 599 is passed along with exponential backoff. Which host is used
    // follows `regionType`.
    TapSdkHttp.post(
      queryHost,
      URL_QUERY,
      data,
      Random.nextLong(600L),
      TapBackOff.Exponential(),
      object : TapSdkHttp.HttpCallBack {
        override fun onSuccess(data: JsonObject) {
          TapLogger.logd(TAG, "queryGid onSuccess json = \n$data")
          val gid = data.let { TapJson.deserialize<TapGid>(it) }
          val id = gid?.id
          TapOpenlogHelper.reportTechnicalLog(
            "http_successful",
            mapOf("data" to data.toString(), "id" to id)
          )
          // A success response without an id is reported to callbacks the same way as a failure,
          // with null.
          if (!id.isNullOrEmpty()) {
            this@ThemisRemote.gid = id
            step = ThemisStep.GID_FETCHED
            notifyGId(this@ThemisRemote.gid)
          } else {
            step = ThemisStep.GID_FETCHED
            notifyGId(null)
          }
          isFetching = false
        }

        override fun onError(responseError: TapHttpResponseError?, throwable: Throwable?) {
          TapLogger.logd(TAG, "queryGid onError, responseError = ${responseError?.code}, ${responseError?.msg}, throwable = ${throwable?.message}")
          TapOpenlogHelper.reportTechnicalLog("http_failure", mapOf("data" to responseError.serialize(), "throwable" to throwable?.message.toString()))
          step = ThemisStep.GID_FETCHED
          notifyGId(null)
          isFetching = false
        }
      })
  }

  private fun startQueryAdvertiseId() {
    // Region 0 asks for OAID and region 1 for GAID. The result arrives through a callback into the
    // synchronized setters.
    when (regionType) {
      0 -> {
        TapOpenlogHelper.reportTechnicalLog("start_query_advertise_id_oaid")
        TapLogger.logd(TAG, "startQueryAdvertiseId OAID")
        TapIdentifierUtil.queryOAID { oaid ->
          TapOpenlogHelper.reportTechnicalLog(
            "start_query_advertise_id_fetched",
            mapOf("oaid" to oaid)
          )
          TapLogger.logd(TAG, "startQueryAdvertiseId Fetched, OAID=$oaid")
          setOAID(oaid)
        }
      }
      1 -> {
        TapOpenlogHelper.reportTechnicalLog("start_query_advertise_id_gaid")
        TapLogger.logd(TAG, "startQueryAdvertiseId GAID")
        TapIdentifierUtil.queryGAID { gaid ->
          TapOpenlogHelper.reportTechnicalLog(
            "start_query_advertise_id_fetched",
            mapOf("gaid" to gaid?.androidAdvertiserIdValue)
          )
          TapLogger.logd(TAG, "startQueryAdvertiseId Fetched, GAID=$gaid")
          setGAID(gaid?.androidAdvertiserIdValue)
        }
      }
    }
  }


  @Synchronized
  fun fetchGIdIfNotFetched() {
    if (isFetching) {
      return
    }

    // The flag stays true, so any later transition to THEMIS_FETCHED also triggers the query.
    canFetchRemote = true
    checkWithStep()
  }

  @Synchronized
  fun getGid(): String? {
    return gid
  }

  /**
   * Null callbacks and ones already present are ignored, so a callback is never notified twice per
   * result.
   */
  fun register(callback: ((String?) -> Unit)? = null) {
    if (callback == null) return
    if (callbacks.contains(callback)) return
    callbacks.add(callback)
  }

  fun unregister(callback: ((String?) -> Unit)? = null) {
    if (callback == null) return
    if (callbacks.contains(callback)) {
      callbacks.remove(callback)
    }
  }

  private fun notifyGId(gId: String?) {
    callbacks.forEach { it.invoke(gId) }
  }

  fun init(regionType: Int) {
    if (hasInit.get()) {
      return
    }

    // If the native library fails to load or initialise, the step stays IDLE and no advertising ID
    // is requested, so no GID is ever produced.
    try {
      TapOpenlogHelper.reportTechnicalLog("init_start")
      TapLogger.logd(TAG, "init start")
      this.regionType = regionType
      System.loadLibrary("tap-themis-lib")
      initThemis(themisHost)
      step = ThemisStep.INITED
      startQueryAdvertiseId()
    } catch (e: Throwable) {
      TapOpenlogHelper.reportTechnicalLog(
        "initialize_throwable",
        mapOf("Throwable" to "message:${e.message}")
      )
      TapLogger.loge(TAG, "initialize Throwable", e)
    }
    TapOpenlogHelper.reportTechnicalLog("init_end")
    TapLogger.logd(TAG, "init end")
    // Set even when initialisation threw, so `init` never retries.
    hasInit.set(true)
  }
}
