/*
 * SdkManager holds the startup state in one process-wide object and fetches three pieces of it:
 * switch info, agreement info and platform config. It also decides whether to show the
 * double-service agreement, grant consent to the data monitors, or run the login whitelist check.
 * init keeps a weak reference to the activity, and requestAllInfo fires the network requests.
 * Their callbacks store the results and set the ready flags, which are set only there and in
 * getDoubleService. showService, showDoubleService and checkLogin act at once when the data has
 * arrived. Otherwise each registers one waiting callback that the matching response invokes.
 */
package com.calvero.client.website.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import sdk.loader.SdkLoader as ChannelMap
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.client.core.entity.SwitchInfo
import com.calvero.client.core.service.CommonService
import com.calvero.client.core.service.ConfigCallBack
import com.calvero.client.core.service.SwitchCallBack
import com.calvero.client.ui.activecode.LoginCodeManager
import com.calvero.client.ui.uploadlog.UploadFileModel
import com.calvero.client.website.sdk.activity.DoubleServiceActivity
import com.calvero.client.website.sdk.activity.JPDoubleServiceActivity
import com.calvero.client.website.sdk.entity.AgreementInfo
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.GameModel
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ObjectStore
import sdk.config.AppConstants
import sdk.config.PlatUtil
import java.lang.ref.WeakReference
import app.params.PayHelper
import app.pay.PayManager
import com.calvero.client.website.user.db.Config
import com.calvero.common.ui.ToastUtils

/**
 * SDK Service Management
 */
object SdkManager {
    private const val LOG_TAG = "[SdkManager]"
    /**
     * Assigned only when requestConfigInfo receives non-null info. It stays null until then and
     * keeps its previous value when a later response brings null.
     */
    var configInfo: ConfigInfo? = null
    private var switchInfo: SwitchInfo? = null
    private var agreementInfo: AgreementInfo? = null
    /**
     * Set on both success and failure, so it means the switch response has arrived, not that it
     * succeeded.
     */
    private var switchReady: Boolean = false
    private var agreementReady: Boolean = false
    /**
     * The weak reference keeps this object from holding the activity alive. The activity getter
     * returns null once the activity has been collected.
     */
    private var activityRef: WeakReference<Activity?>? = null
    /**
     * This is a single slot shared by showService and checkLogin. Whichever registers last
     * replaces the other's waiter.
     */
    private var serviceCallback: SwitchCallBack? = null
    private var agreementCallback: AgreementInfoCallback? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun init(activity: Activity) {
        NtsLogger.info("$LOG_TAG init sdk")
        SdkManager.activityRef = WeakReference<Activity?>(activity)
        PayManager.clearOrders()
    }

    fun requestAllInfo(context: Context) {
        requestSwitchInfo(context)
        requestDoubleService(context)
        requestConfigInfo(context)
        // Pending upload events are fetched with the guest id from LoginManager.
        UploadFileModel().fetchPendingUploadEvent(context, LoginManager.getGuestId(context))
    }

    private fun requestSwitchInfo(context: Context) {
        NtsLogger.infoWithFlag("$LOG_TAG req switch", true);
        val params = AppConstants.supportedTypeIds
        val service = CommonService()
        service.requestSwitchInfo(context, params) { result ->
            when (result) {
                is ApiResult.Success -> {
                    // The flag is set before the waiter runs, so any showService or checkLogin
                    // call made from here on acts directly. The parsed info may be null.
                    // loadSwitchInfo later falls back to the cache or a default.
                    switchReady = true
                    switchInfo = ResponseJsonParser.parseSwitchInfo(context, result.data)
                    serviceCallback?.onSwitchLoaded(0, switchInfo)
                }

                is ApiResult.Failure -> {
                    switchReady = true
                    // On failure the code reads the same cached object that loadSwitchInfo reads.
                    // When there is no cache, switchInfo keeps whatever it held before, possibly
                    // null. The waiter then gets the failure code with that value.
                    val switchCache =
                        ObjectStore.loadObject(context.applicationContext, "ntSwitchInfo", "sdkConfigParams") as SwitchInfo?
                    if (null != switchCache) {
                        switchInfo = switchCache
                    }
                    serviceCallback?.onSwitchLoaded(result.errorCode, switchInfo)
                }
            }
        }
    }

    /**
     * Shows the double service agreement for the area, waiting for the switch info if it is not loaded yet
     */
    fun showService(activity: Activity, areaId: String) {
        NtsLogger.infoAll(LOG_TAG, "show service", areaId)
        // Once the switch response has arrived, the decision is made now. Before that, it is
        // deferred to the waiter below.
        if (switchReady) {
            showServiceOrGrantConsent(activity, areaId)
        } else {
            val callback = object : SwitchCallBack {
                override fun onSwitchLoaded(code: Int, info: SwitchInfo?) {
                    NtsLogger.infoWithTag(LOG_TAG, "showDoubleService wait for switch,get the double service.");
                    showServiceOrGrantConsent(activity, areaId);
                }
            }
            // This overwrites any waiter registered earlier by showService or checkLogin.
            serviceCallback = callback
        }
    }

    private fun requestDoubleService(context: Context){
        val service = GameModel()
        service.fetchAgreement(context) { response ->
            when (response) {
                is ApiResult.Success -> {
                    agreementReady = true
                    agreementInfo = ResponseJsonParser.parseAgreementInfo(context, response.data)
                    // The waiter is notified with code 0, even when the parsed info is null.
                    agreementCallback?.onAgreementInfo(0, agreementInfo)
                }

                is ApiResult.Failure -> {
                    // Marking this ready on failure lets later showDoubleService calls start the
                    // activity directly instead of registering a waiter. agreementCallback is
                    // notified with the error code.
                    agreementReady = true
                    agreementCallback?.onAgreementInfo(response.errorCode, null)
                }
            }
        }
    }

    /**
     * Displays the double privacy agreement style
     *
     * @param areaId area ID
     */
    fun showDoubleService(activity: Activity, areaId: String) {
        // The result of PlatUtil.isServiceContentShown picks between two paths. When true, the
        // agreement data is awaited and JPDoubleServiceActivity is shown. When false,
        // DoubleServiceActivity opens at once.
        if (PlatUtil.isServiceContentShown()) {
            if (agreementReady) {
                startJpDoubleServiceActivity(activity, areaId)
            } else {
                NtsLogger.errorWithTag(LOG_TAG, "show jp service ,data is null.")
                val callback = object : AgreementInfoCallback {
                    override fun onAgreementInfo(errorCode: Int, info: AgreementInfo?) {
                        NtsLogger.infoWithTag(LOG_TAG, "wait for agreement info,is response.")
                        // The start is posted to the activity's UI thread whatever thread delivers
                        // the response. It runs for error codes too, because the info argument is
                        // ignored.
                        activity.runOnUiThread { showJpServiceOnUi(activity, areaId) }
                    }

                    private fun showJpServiceOnUi(activity: Activity, zoneId: String) {
                        startJpDoubleServiceActivity(activity, zoneId)
                    }
                }
                // Only one agreement waiter is kept, so a second call before the response replaces
                // the first one's activity and area.
                this.agreementCallback = callback
            }
        } else {
            // This path does not depend on agreementReady or agreementInfo.
            startDoubleServiceActivity(activity, areaId, DoubleServiceActivity::class.java)
        }
    }

    /**
     * Start the login agreement activity
     */
    private fun startDoubleServiceActivity(activity: Activity, zoneId: String, cls: Class<*>) {
        NtsLogger.infoWithTag(LOG_TAG, "show ds")
        val intent = Intent(activity, cls)
        intent.putExtra(DoubleServiceActivity.areaIdKey, zoneId)
        // The result comes back to the caller's onActivityResult with SdkConstants.successCode as
        // the request code.
        activity.startActivityForResult(intent, SdkConstants.successCode)
    }

    /**
     * start jp agreement activity
     */
    private fun startJpDoubleServiceActivity(activity: Activity, zoneId: String) {
        NtsLogger.infoWithTag(LOG_TAG, "show jp ds")
        val intent = Intent(activity, JPDoubleServiceActivity::class.java)
        intent.putExtra(JPDoubleServiceActivity.areaIdKey, zoneId)
        activity.startActivityForResult(intent, SdkConstants.successCode)
    }

    /**
     * Whitelist detection
     */
    fun checkLogin(context: Context?, areaId: String, back: GenericCallBack?) {
        // canPay only mirrors switchReady. It says nothing about the payment state itself.
        val canPay = switchReady
        NtsLogger.infoWithTag(LOG_TAG, "can|l|c," + canPay)

        // When context is null nothing happens and back is never called. A non-null context must
        // be an Activity, or the cast throws.
        if (context != null) {
            if (canPay) {
                checkSwitchAndLogin(context as Activity, areaId, back)
            } else {
                serviceCallback = object : SwitchCallBack {
                    override fun onSwitchLoaded(code: Int, info: SwitchInfo?) {
                        // The zone is checked when the switch response arrives, whether that
                        // response succeeded or failed.
                        checkSwitchAndLogin(context as Activity, areaId, back)
                    }
                }
            }
        }
    }

    /**
     * check switch and login
     */
    private fun checkSwitchAndLogin(activity: Activity, zoneId: String, back: GenericCallBack?) {
        val switchIsOn = isLoginSwitchOn(activity, zoneId)
        NtsLogger.infoWithTag(LOG_TAG, "can|l|c|switch," + switchIsOn)
        if (switchIsOn) {
            if (back != null) {
                // An open login switch reports success directly with code 200, an empty message
                // and true.
                back.onGenericCallBack(200, "", true)
            }
        } else {
            val checker = LoginCodeManager()
            // When the switch is closed, the whitelist check in LoginCodeManager decides and calls
            // back itself.
            checker.checkWhitelistConfig(activity, back)
        }
    }

    private fun showServiceOrGrantConsent(activity: Activity, zoneId: String) {
        if (isDoubleServiceEnabled(activity, zoneId)) {
            NtsLogger.infoWithTag(LOG_TAG, "show ds ,is switch info:" + switchReady + " show double service")
            activity.runOnUiThread { showDoubleServiceOnUi(activity, zoneId) }
        } else {
            val localConfig = loadSwitchInfo(activity)
            // This is the same config test as isDoubleServiceEnabled but without the per-zone
            // "already checked" flag. So an enabled zone that was already checked lands here, yet
            // skips the consent branch.
            val enabled: Boolean = PayHelper.getBooleanConfig(localConfig.autoLogin, zoneId, localConfig.showFloat)
            if (!enabled) {
                // The stored flag makes the consent grant run at most once until the preference is
                // cleared. For example, a first run with the switch off grants consent to every
                // monitor, and later runs skip the loop.
                val granted = PreferenceCache.getBoolean(SdkConstants.consentGrantedKey, false)
                if (!granted) {
                    NtsLogger.infoWithTag(LOG_TAG, "privacy switch off, consent on first install.")
                    for (monitor in ChannelMap.dataMonitors) {
                        monitor.grantConsent()
                    }
                    PreferenceCache.putBoolean(SdkConstants.consentGrantedKey, true)
                }
            }
        }
    }

    /**
     * This wrapper re-enters showDoubleService on the UI thread, where the agreement readiness is
     * checked.
     */
    private fun showDoubleServiceOnUi(activity: Activity, zoneId: String) {
        showDoubleService(activity, zoneId)
    }

    /**
     * Re-get platform parameters
     */
    private fun requestConfigInfo(context: Context) {
        val callback = object : ConfigCallBack {
            // The result code is ignored. A null info leaves the previous configInfo in place.
            override fun onConfigLoaded(code: Int, info: ConfigInfo?) {
                if (info != null) {
                    configInfo = info
                }
            }
        }
        val service = CommonService()
        service.requestAppInfo(context, callback)
    }

    fun logout(activity: Activity) {
        // Clearing userInfo ends the session held by LoginManager. The activity parameter is not
        // used.
        LoginManager.userInfo = null;
        PayManager.restorePendingPurchases();
    }

    /**
     * Gets the config stored in the database, or a new one if none is stored
     */
    fun loadConfigFromDb(context: Context): Config {
        val dao = DBHelper.getInstance(context).configDao()
        // Both a null DAO and an empty table give a fresh Config. That default is not written back
        // to the database.
        return dao?.getConfig() ?: Config()
    }

    /**
     * This variant reports to the given callback with its own codes: 200 with the info, or 300
     * with null. It also updates agreementInfo and agreementReady but does not notify
     * agreementCallback.
     */
    fun getDoubleService(context: Context, result: AgreementInfoCallback?) {
        val service = GameModel()
        service.fetchAgreement(context) { response ->
            when (response) {
                is ApiResult.Success -> {
                    agreementReady = true
                    agreementInfo = ResponseJsonParser.parseAgreementInfo(context, response.data)
                    if (result != null && null != agreementInfo) {
                        result.onAgreementInfo(200, agreementInfo)
                    } else if (result != null) {
                        result.onAgreementInfo(300, null)
                    }
                }

                is ApiResult.Failure -> {
                    agreementReady = true
                    // Context must be an Activity or null here, otherwise the cast throws before
                    // the toast and callback.
                    val activity = context as Activity?
                    if (activity != null) {
                        // The error code is turned into a user-facing message by
                        // ErrorMessageMapper and shown as a toast.
                        ToastUtils.showNormalToast(activity, ErrorMessageMapper.getErrorMessage(activity, response.errorCode))
                    }
                    if (result != null) {
                        result.onAgreementInfo(300, null)
                    }
                }
            }
        }
    }

    /**
     * Returns the current switch info, falling back to the cached copy or a default instance
     *
     * @param context instance
     */
    fun loadSwitchInfo(context: Context): SwitchInfo {
        // The lookup runs lazily, only while nothing is loaded. Once a cached or default instance
        // is stored, later calls return it without reading the cache again, until a successful
        // switch response replaces it.
        if (switchInfo == null) {
            val info = ObjectStore.loadObject(context.applicationContext, "ntSwitchInfo", "sdkConfigParams") as? SwitchInfo
            switchInfo = if (info != null) {
                info
            } else {
                SwitchInfo()
            }
        }
        // switchInfo is non-null here because both branches above assign it.
        return switchInfo!!
    }

    // Save platform parameter configuration information for later use
    fun saveConfigToDb(context: Context, data: Config?) {
        if (data == null) {
            return
        }
        val dao = DBHelper.getInstance(context).configDao()
        // A row that already exists is updated, and otherwise one is inserted. With a null DAO
        // nothing is saved.
        if (dao != null && dao.getConfig() != null) {
            dao.update(data)
        } else if (dao != null) {
            dao.insert(data)
        }
    }

    /**
     * Verify that we include double agreement switches
     */
    fun isDoubleServiceEnabled(context: Context, zoneId: String): Boolean {
        val info = loadSwitchInfo(context)
        // Example: when the switch config enables zone "5" and the preference under
        // doubleServiceCheckedKey + "5" is true, the result is false. So the agreement shows only
        // until the zone is marked checked.
        val enabled = PayHelper.getBooleanConfig(info.autoLogin, zoneId, info.showFloat)
        return if (enabled) {
            !PreferenceCache.getBoolean(SdkConstants.doubleServiceCheckedKey + zoneId, false)
        } else {
            false
        }
    }

    /**
     * Verify that we include the switch state for this game login
     */
    private fun isLoginSwitchOn(context: Context, areaId: String): Boolean {
        val info = loadSwitchInfo(context)
        // A missing value reads as "false". toBoolean returns true only for "true", ignoring case,
        // so any other string closes the switch.
        val value = PayHelper.getStringConfig(info.ruleValues, areaId, "false")
        // As a side effect, the result is written onto the shared switchInfo object that
        // loadSwitchInfo returned.
        info.loginEnabled = value.toBoolean()
        return value.toBoolean()
    }
}
