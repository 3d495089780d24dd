/*
 * Builds analytics events for a payment flow and sends each one as a string map to
 * TrackManager.traceBusiness. The outer object keeps session state (session, goods, app and open
 * identifiers) that getCtx serializes into a JSON "ctx" string attached to every event.
 * paymentStart, setAppId, setOpenId and paymentLoginSucceedResult fill that state, so events fired
 * before them carry empty or absent identifiers. Nested objects group events per screen, each
 * tagging its map with a fixed page name and adding event-specific "args" or "extra" JSON.
 */
package com.taptap.payment.track

import android.text.TextUtils
import org.jetbrains.annotations.Nullable as Nullable2
import org.json.JSONObject

object TapPaymentBusinessTrack {
  private const val TAG = "TapPaymentBusinessTrack"

  /**
   * Shared by every nested page object through getCtx; stays empty until paymentStart supplies a
   * value.
   */
  private var sessionId = ""

  private var appId = ""

  private var goodsId = ""

  private var openId = ""

  /**
   * Always writes sessionId and sku_id, even when empty, but adds game_id, user_id and location
   * only when non-empty (TextUtils.isEmpty also treats null as empty). Example: sessionId "s1",
   * goodsId "g1", appId "", openId "u1", no location gives
   * {"sessionId":"s1","sku_id":"g1","user_id":"u1"}.
   */
  private fun getCtx(location: String = ""): String {
    val ret = JSONObject()
    ret.put("sessionId", sessionId)
    ret.put("sku_id", goodsId)
    if (!TextUtils.isEmpty(appId)) {
      ret.put("game_id", appId)
    }
    if (!TextUtils.isEmpty(openId)) {
      ret.put("user_id", openId)
    }
    if (!TextUtils.isEmpty(location)) {
      ret.put("location", location)
    }
    return ret.toString()
  }

  fun setAppId(appId: String) {
    this.appId = appId
  }

  fun setOpenId(openId: String) {
    this.openId = openId
  }


  fun paymentPageLoad() {
    TrackManager.traceBusiness(
      mapOf(
        "action" to "paymentLoad",
        "ctx" to getCtx(),
      )
    )
  }

  fun paymentStart(
    goodsId: String,
    sessionId: String,
  ) {
    // Both fields are set before the event is built so that this event's ctx, and every later one,
    // carries the new session and goods ids.
    this.sessionId = sessionId
    this.goodsId = goodsId
    TrackManager.traceBusiness(
      mapOf(
        "action" to "paymentStart",
        "ctx" to getCtx(),
      )
    )
  }

  fun paymentToLogin(isInstall: Boolean) {
    val ret = JSONObject()
    ret.put("store_type", "TapTap")
    // Booleans are sent as 1 or 0 rather than true or false; the same convention is used for every
    // flag in this object.
    ret.put("is_has_taptap", if (isInstall) 1 else 0)
    TrackManager.traceBusiness(
      mapOf(
        "action" to "sdkRedirect",
        "args" to ret.toString(),
        "ctx" to getCtx(),
      )
    )
  }

  fun paymentLoginSucceedResult(openId: String) {
    // Stored before tracing so the success event already includes user_id, and it replaces any
    // value given earlier through setOpenId.
    this.openId = openId
    TrackManager.traceBusiness(
      mapOf(
        "action" to "sdkLoginSuccess",
        "ctx" to getCtx(),
      )
    )
  }

  fun paymentLoginFailedResult() {
    TrackManager.traceBusiness(
      mapOf(
        "action" to "sdkLoginFailed",
        "ctx" to getCtx(),
      )
    )
  }

  fun paymentLoginCancelResult() {
    TrackManager.traceBusiness(
      mapOf(
        "action" to "sdkLoginCancel",
        "ctx" to getCtx(),
      )
    )
  }

  /**
   * Events for the region selection screen; each sends page "choose_region_page" plus an action
   * and, for views and clicks, an object_type.
   */
  object RegionPage {
    private const val PAGE = "choose_region_page"

    fun pageView() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "page_view",
          "ctx" to getCtx(),
        )
      )
    }

    fun pageTime() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "pageTime",
          "ctx" to getCtx(),
        )
      )
    }

    fun viewRegionItem(
      @Nullable2
      regionId: String?,
    ) {
      val ret = JSONObject()
      // With a null regionId, Android's JSONObject.put removes the key instead of storing null, so
      // extra becomes "{}".
      ret.put("region", regionId)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to "region",
          "extra" to ret.toString(),
        )
      )
    }

    fun viewConfirmDialog() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to "choose_region_dialog",
        )
      )
    }

    fun clickRegionItem(
      @Nullable2
      regionId: String?,
    ) {
      val ret = JSONObject()
      ret.put("region", regionId)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx(),
          "object_type" to "region",
          "extra" to ret.toString(),
        )
      )
    }

    fun clickConfirmDialogButton(
      objectType: String,
      @Nullable2
      regionId: String?,
    ) {
      val ret = JSONObject()
      ret.put("region", regionId)
      // Only this click passes a location, so its ctx gains "location":"choose_region_dialog"
      // while the other region events leave it out.
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx("choose_region_dialog"),
          "object_type" to objectType,
          "extra" to ret.toString(),
        )
      )
    }
  }

  object PurchasePage {
    private const val PAGE = "payment_desk_page"
    /**
     * Remembers the flag from the last pageView so pageTime can report the same value; if pageTime
     * runs first it reports 0.
     */
    private var isAfterChooseRegion = false

    fun pageView(
      isAfterChooseRegion: Boolean,
    ) {
      // The assignment targets the object's property; the parameter of the same name would
      // otherwise shadow it.
      this.isAfterChooseRegion = isAfterChooseRegion
      val ret = JSONObject()
      ret.put("is_after_choose_region", if (isAfterChooseRegion) 1 else 0)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "page_view",
          "ctx" to getCtx(),
          "args" to ret.toString(),
        )
      )
    }

    fun pageTime() {
      val ret = JSONObject()
      ret.put("is_after_choose_region", if (isAfterChooseRegion) 1 else 0)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "pageTime",
          "ctx" to getCtx(),
          "args" to ret.toString(),
        )
      )
    }

    fun viewPaymentMethod(
      method: String,
    ) {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to method,
        )
      )
    }

    fun viewDialog() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to "payment_method_list",
        )
      )
    }

    fun clickPaymentMethod(method: String) {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx(),
          "object_type" to method,
        )
      )
    }

    /**
     * Reported as a click on buy_button with payment_method fixed to "add_new_card", and with
     * action "click" rather than the "appButtonClick" that clickBuy uses.
     */
    fun navToCreateNewPage(available: Boolean) {
      val ret = JSONObject()
      ret.put("payment_method", "add_new_card")
      ret.put("is_available", if (available) 1 else 0)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx("payment_desk_dialog"),
          "object_type" to "buy_button",
          "extra" to ret.toString(),
        )
      )
    }

    fun clickBuy(
      @Nullable2
      paymentMethod: String?,
      available: Boolean,
    ) {
      val ret = JSONObject()
      // A null paymentMethod drops the key, so extra can hold only is_available, e.g.
      // {"is_available":1}.
      ret.put("payment_method", paymentMethod)
      ret.put("is_available", if (available) 1 else 0)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "appButtonClick",
          "ctx" to getCtx("payment_desk_dialog"),
          "object_type" to "buy_button",
          "extra" to ret.toString(),
        )
      )
    }
  }

  /**
   * Events for the card-adding screen, built the same way as PurchasePage but without remembered
   * state.
   */
  object CreateNewPage {
    private const val PAGE = "add_card_page"

    fun pageView() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "page_view",
          "ctx" to getCtx(),
        )
      )
    }

    fun pageTime() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "pageTime",
          "ctx" to getCtx(),
        )
      )
    }

    fun viewDialog() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to "add_card_dialog",
        )
      )
    }

    /**
     * Uses the same buy_button object_type, fixed "add_new_card" method and "payment_desk_dialog"
     * location as PurchasePage.navToCreateNewPage, but with action "appButtonClick".
     */
    fun clickBuy(available: Boolean) {
      val ret = JSONObject()
      ret.put("payment_method", "add_new_card")
      ret.put("is_available", if (available) 1 else 0)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "appButtonClick",
          "ctx" to getCtx("payment_desk_dialog"),
          "object_type" to "buy_button",
          "extra" to ret.toString(),
        )
      )
    }
  }

  object StatusPage {
    private const val PAGE = "payment_status_page"

    /**
     * The action is chosen from isSucceed ("paySuccess" or "payFailed"); payment_method is always
     * present, while error_code is added only when non-null and non-empty, e.g. ("card", false,
     * "") gives {"payment_method":"card"}.
     */
    fun paymentResult(
      paymentMethod: String,
      isSucceed: Boolean,
      @Nullable2
      errorCode: String?,
    ) {
      val ret = JSONObject()
      ret.put("payment_method", paymentMethod)
      if (!TextUtils.isEmpty(errorCode)) {
        ret.put("error_code", errorCode)
      }
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to if (isSucceed) "paySuccess" else "payFailed",
          "ctx" to getCtx(),
          "args" to ret.toString(),
        )
      )
    }

    /**
     * With the default null errorCode, or an empty one, args is "{}"; object_type is fixed to
     * "add_card_dialog" whatever the result.
     */
    fun addCardResult(
      isSucceed: Boolean,
      @Nullable2
      errorCode: String? = null,
    ) {
      val ret = JSONObject()
      if (!TextUtils.isEmpty(errorCode)) {
        ret.put("error_code", errorCode)
      }
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to if (isSucceed) "addCardSuccess" else "addCardFailed",
          "object_type" to "add_card_dialog",
          "ctx" to getCtx(),
          "args" to ret.toString(),
        )
      )
    }

    fun pageView() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "page_view",
          "ctx" to getCtx(),
        )
      )
    }

    fun pageTime() {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "pageTime",
          "ctx" to getCtx(),
        )
      )
    }


    /**
     * The caller supplies object_type directly, so which state was shown is defined entirely by
     * the argument.
     */
    fun viewState(
      objectType: String,
    ) {
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "ctx" to getCtx(),
          "object_type" to objectType,
        )
      )
    }

    /**
     * purchaseId is sent as order_id; a null id removes the key and extra becomes "{}".
     */
    fun viewConfirmPaymentDialog(
      @Nullable2
      purchaseId: String?,
    ) {
      val ret = JSONObject()
      ret.put("order_id", purchaseId)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "view",
          "object_type" to "confirm_payment_dialog",
          "ctx" to getCtx(),
          "extra" to ret.toString(),
        )
      )
    }

    fun clickConfirmDialogCancelButton(
      @Nullable2
      purchaseId: String?,
    ) {
      val ret = JSONObject()
      ret.put("order_id", purchaseId)
      // Both dialog button events share location "confirm_payment_dialog" in ctx and differ only
      // by object_type, cancel_button here and confirm_button below.
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx("confirm_payment_dialog"),
          "object_type" to "cancel_button",
          "extra" to ret.toString(),
        )
      )
    }

    fun clickConfirmDialogSureButton(
      @Nullable2
      purchaseId: String?,
    ) {
      val ret = JSONObject()
      ret.put("order_id", purchaseId)
      TrackManager.traceBusiness(
        mapOf(
          "page" to PAGE,
          "action" to "click",
          "ctx" to getCtx("confirm_payment_dialog"),
          "object_type" to "confirm_button",
          "extra" to ret.toString(),
        )
      )
    }
  }

}
