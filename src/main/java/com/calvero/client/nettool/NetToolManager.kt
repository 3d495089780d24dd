/*
 * Runs network diagnostics and uploads the results as JSON reports. An admitted auto or manual run
 * first calls startReport, which replaces the shared result object and fills in app, device,
 * session and network fields. A coroutine on scope then pings each host, runs traceroute (for auto
 * runs only on lossy hosts), and for manual runs with a CDN address also times a download, before
 * doFinish writes the report to a file and uploads it. The three run flags, lastClickTime, and a
 * persisted per-window check counter decide whether a new run may start.
 * ReportFileUtil.isReporting is shared with uploadNextTime, and an upload is skipped while it is
 * set.
 */
package com.calvero.client.nettool

import android.app.Activity
import android.content.Context
import android.util.Log
import com.calvero.client.api.INetTool
import com.calvero.client.api.CALVERO
import com.calvero.client.api.entity.NetMonitorInfo
import com.calvero.client.api.utils.LogUtil
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.CommonService
import com.calvero.client.nettool.util.IpUtil
import com.calvero.client.nettool.util.PingResult
import com.calvero.client.nettool.util.PingUtil
import com.calvero.client.nettool.util.ReportListener
import com.calvero.client.nettool.util.ProgressManager
import com.calvero.client.nettool.util.ReportFileUtil
import com.calvero.client.nettool.util.ReportJsonUtil
import com.calvero.client.nettool.util.TraceRoute
import com.calvero.client.nettool.util.TraceRouteListener
import com.calvero.client.nettool.util.TraceRouteResult
import com.calvero.client.nettool.util.UploadModel
import com.calvero.client.nettool.util.WriteFinishListener
import com.calvero.common.cache.ShareCache
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.NetworkUtil2
import com.calvero.common.utils.ThreadPoolUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.platform.SessionState
import app.platform.ApiUrlConfig
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object NetToolManager : ReportListener, INetTool {


    private val TAG = "[NetToolManager]"
    /**
     * Passed unchanged to every PingUtil.ping call.
     */
    private val SEPARATOR = "|$|"
    private val RETRY_COUNT = 1
    private val REQUEST_TIMEOUT_MS = 5 * 1000
    /**
     * Packet-loss threshold for auto runs. A host whose ping reports loss above 60, or exactly -1,
     * also gets a traceroute; a host at exactly 60 does not.
     */
    private val MAX_PACKET_LOSS = 60f
    /**
     * Length of the window in which isCanAutoCheck and updateCheckRecord count auto checks,
     * measured from the persisted netMonitorLastTime stamp.
     */
    private val AUTO_CHECK_INTERVAL_MS = 5 * 60 * 1000L
    /**
     * Minimum gap isManualTooFrequent requires since lastClickTime. Auto admissions also stamp
     * lastClickTime, so an auto check admitted within the last two minutes also refuses a manual
     * one.
     */
    private val MANUAL_CHECK_INTERVAL_MS = 2 * 60 * 1000L
    /**
     * Progress amount per stage of a manual run. The ping and traceroute loops each pass
     * PROGRESS_STEPS / host count, which is integer division: 3 hosts give 10 per step, 4 hosts
     * give 7, and more than 30 hosts give 0. A CDN result passes the full 30.
     */
    private val PROGRESS_STEPS = 30
    /**
     * Minimum gap isCanAutoCheck requires since lastClickTime. A manual start stamps that same
     * time, so it holds off auto checks for 10 seconds.
     */
    private val CLICK_GAP_MS = 10 * 1000L

    private var mIp: String? = null
    /**
     * Monitor info of the last CP auto run that was started; isSameCpDomains compares new requests
     * against it. Nothing here resets it when the run ends.
     */
    private var cpAutoMonitorInfo: NetMonitorInfo? = null
    /**
     * Report of the current run. startReport replaces it, while doFinish, startCheckCdn,
     * writeDeviceNetInfo and the IP callbacks write into whichever object it holds at that moment.
     * A run started while another is still in flight therefore receives the first run's later
     * writes.
     */
    private var result: JSONObject? = null
    /**
     * SDK hosts to check, keyed by resolved address with a display name as the value.
     * addSdkDomains fills it and it is kept across runs.
     */
    private val sdkDomains: MutableMap<String, String> = mutableMapOf()
    /**
     * Region probe host, keyed by host with a display name as the value. addRegionDomains fills it
     * and it is kept across runs.
     */
    private val regionDomains: MutableMap<String, String> = mutableMapOf()

    /**
     * Run flags and what each blocks. An SDK auto run is refused while either auto flag is set. A
     * CP auto run is refused while the SDK flag is set or a CP run with equal domains is active. A
     * manual run is refused while the manual flag is set, and isCanAutoCheck refuses every auto
     * run while it is set.
     */
    private val sdkAutoChecking = AtomicBoolean(false)
    private val cpAutoChecking = AtomicBoolean(false)
    private val manualChecking = AtomicBoolean(false)

    private val writing = AtomicBoolean(false)
    /**
     * Auto checks are refused once the persisted count in the current window exceeds this value.
     * The count is read before it is incremented, so with 3 the checks seen at counts 0, 1, 2 and
     * 3 pass and the fifth is refused: four auto checks per five-minute window.
     */
    private val autoCheckLimit = AtomicLong(3)
    /**
     * Time of the last admitted manual start or auto attempt, shared by isManualTooFrequent and
     * isCanAutoCheck. It is held only in memory, so it starts at 0 after a restart and cannot
     * block the first check of either kind.
     */
    private val lastClickTime = AtomicLong(0L)
    /**
     * Created on first use; one dialog manager serves every manual run.
     */
    private val progressManager by lazy { ProgressManager() }

    /**
     * Monitor info given through setNetMonitorInfo and used by checkNetSdkManual. While it is
     * null, such a run stops in startManualCheck after the network check.
     */
    private val autoMonitorInfo = AtomicReference<NetMonitorInfo?>(null)
    /**
     * Stored by checkNetSdkManual and sent by uploadReport once an SDK manual run's upload
     * returns.
     */
    private val questionId = AtomicReference<String?>(null)
    private val questionMessagesId = AtomicReference<String?>(null)


    /**
     * All check coroutines run here on the IO dispatcher; stopCheckNet cancels every child, auto
     * runs included.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private var lastReportTime = 0L


    /**
     * 开始检测网络，根据 isAuto 区分自动与手动
     */
    override fun startNetTool(context: Context, netMonitorInfo: NetMonitorInfo?) {
        if (netMonitorInfo == null) {
            NtLog.error(TAG, "startNetTool:netMonitorInfo is null!")
            return
        }
        // isAuto selects the CP auto path, with its rate limits and duplicate-domain check.
        // Anything else becomes a CP manual run with a progress dialog, in which every host is
        // traced.
        if (netMonitorInfo.isAuto) {
            startCpAutoCheck(context, netMonitorInfo)
        } else {
            startManualCheck(context, netMonitorInfo, NetToolKeys.cpManual)
        }
    }

    /**
     * Starts an SDK auto check with no monitor info. isCanAutoCheck runs before the busy check, so
     * an attempt refused as busy has still stamped lastClickTime and may have reset the stored
     * count.
     */
    override fun checkNetSdkAuto(context: Context) {
        if (!isCanAutoCheck(context, "ALL")) {
            return
        }
        if (isSdkAutoChecking() || isCpAutoChecking()) {
            NtLog.warn(TAG, "Sdk Auto checking...")
            return
        }
        // Setting the flag before building the report makes a concurrent call see this run as
        // busy. doFinish or the coroutine's catch clears it again.
        setSdkAutoChecking(true)
        updateCheckRecord(context)
        val sdkAuto = NetToolKeys.sdkAuto
        val netReportJson = startReport(sdkAuto, context, null)
        // Only the SDK host map is checked here, without region hosts. If no SDK host has ever
        // resolved, the map is empty, doAutoCheckNet returns without launching, and
        // sdkAutoChecking stays set until isCanAutoCheck reaches its window-reset branch.
        doAutoCheckNet(context, sdkAuto, null, addSdkDomains(), netReportJson)
    }

    override fun checkNetSdkManual(
        context: Context,
        questionId: String,
        questionMessagesId: String
    ) {
        // The question ids are stored first so uploadReport can send them after this run's upload
        // returns, whether it succeeds or fails.
        setQuestionId(questionId)
        setQuestionMessagesId(questionMessagesId)
        startManualCheck(context, getAutoMonitorInfo(), NetToolKeys.sdkManual)
    }

    /**
     * Only SDK manual runs read this; CP runs receive their info through startNetTool.
     */
    override fun setNetMonitorInfo(monitorInfo: NetMonitorInfo?) {
        setAutoMonitorInfo(monitorInfo)
    }

    /**
     * Uploads report files left by earlier runs, including ones whose upload failed in doFinish.
     * ReportFileUtil.isReporting is shared with doFinish: it is checked here, set before the
     * upload, and cleared on either result.
     */
    override fun uploadNextTime(context: Context) {
        ThreadPoolUtil.getThreadPoolExecutor()
        if (!isNetMonitorOn(context, "ALL")) {
            return
        }

        // With no files to send, the reporting flag is also cleared, so a flag left set with
        // nothing pending stops blocking doFinish's uploads.
        if (!ReportFileUtil.hasReports(context)) {
            ReportFileUtil.isReporting = false
            return
        }

        if (ReportFileUtil.isReporting) {
            NtLog.warn(TAG, "uploadNextTime：net report is uploading.")
            return
        }

        NtLog.info(TAG, "uploadNextTime:start upload report.")
        ReportFileUtil.isReporting = true
        UploadModel().uploadLogFiles(context) { result: ApiResult<JSONObject> ->
            when (result) {
                is ApiResult.Success -> {
                    NtLog.info(TAG, "requestNetReport:onSuccess")
                    // Sent files are deleted only on success; after a failure they stay for the
                    // next call.
                    ReportFileUtil.deleteReportsInBackground(context)
                    ReportFileUtil.isReporting = false
                }
                is ApiResult.Failure -> {
                    NtLog.error(TAG, "uploadNextTime：Report file upload failed.")
                    ReportFileUtil.isReporting = false
                }
            }
        }
    }

    /**
     * Cancellation happens only while a manual run is flagged, and then every coroutine in scope
     * is cancelled, auto runs included. Only the manual flag is cleared here, and this method does
     * not dismiss the progress dialog.
     */
    fun stopCheckNet() {
        if (isManualChecking()) {
            scope.coroutineContext.cancelChildren()
        }
        setManualChecking(false)
    }

    private fun isSdkAutoChecking(): Boolean {
        return sdkAutoChecking.get()
    }


    private fun setSdkAutoChecking(isSdkAuto: Boolean) {
        sdkAutoChecking.set(isSdkAuto)
    }

    fun isCpAutoChecking(): Boolean {
        return cpAutoChecking.get()
    }


    fun setCpAutoChecking(isCpAuto: Boolean) {
        this.cpAutoChecking.set(isCpAuto)
    }

    fun isManualChecking(): Boolean {
        return manualChecking.get()
    }


    fun setManualChecking(isManualChecking: Boolean) {
        this.manualChecking.set(isManualChecking)
    }

    fun isWriting(): Boolean {
        return writing.get()
    }


    fun setWriting(isWriting: Boolean) {
        this.writing.set(isWriting)
    }

    fun getMIp(): String? {
        return mIp
    }

    fun setMIp(mIp: String?) {
        this.mIp = mIp
    }

    /**
     * 自动检测触发的地方
     */
    private fun startCpAutoCheck(context: Context, monitorInfo: NetMonitorInfo) {
        // Rate limits come first, with areaId selecting the switch. Passing them stamps
        // lastClickTime even if a later busy check refuses the run.
        if (!isCanAutoCheck(context, monitorInfo.areaId)) {
            LogUtil.i(TAG, "startCheckNetCpAuto:it can NOT check net again in 5 min.")
            return
        }
        // If domains is not a Map, this cast throws here. Wrong key or value types surface only
        // later, when entries are read as strings.
        @Suppress("UNCHECKED_CAST")
        var cpUrls: Map<String, String>? = monitorInfo.domains as Map<String, String>?
        if (cpUrls == null) {
            LogUtil.w(TAG, "CP Urls is Null!")
            cpUrls = mutableMapOf()
        }
        // Region hosts are merged over the CP hosts, so a region key equal to a CP key replaces
        // the CP display name. The duplicate check below uses cpUrls without them.
        val checkUrls = cpUrls.toMutableMap().apply { putAll(addRegionDomains()) }

        //判断CP是不是已在自动监控中
        if (isCpAutoChecking() && isSameCpDomains(cpUrls)) {
            NtLog.warn(TAG, "CP Auto is checking...")
            return
        }

        if (isSdkAutoChecking()) {
            NtLog.warn(TAG, "Sdk Auto is checking...")
            return
        }

        setCpAutoChecking(true)
        //记录相同domain，避免重复自动检测
        cpAutoMonitorInfo = monitorInfo
        // Counted only after every check has passed, so refused attempts do not use up the
        // per-window limit.
        updateCheckRecord(context)
        val cpAuto = NetToolKeys.cpAuto
        val netReportJson = startReport(cpAuto, context, monitorInfo)
        doAutoCheckNet(context, cpAuto, monitorInfo, checkUrls, netReportJson)
    }

    /**
     * 手动触发的地方，包括CP / SDK 手动触发
     */
    private fun startManualCheck(
        context: Context,
        monitorInfo: NetMonitorInfo?,
        uType: String
    ) {
        // context is cast to Activity for the toast, so manual runs need an Activity context.
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            ToastUtils.showNormalToast(
                context as Activity,
                RUtil.getString(context, "string_network_error_toast")
            )
            return
        }
        if (monitorInfo == null) {
            NtLog.error(TAG, "startCheckNetManual is null!")
            return
        }
        if (!isNetMonitorOn(context, monitorInfo.areaId)) {
            NtLog.warn(TAG, "startCheckNetManual switch is off.")
            return
        }

        if (isManualChecking()) {
            NtLog.warn(TAG, "manual is checking...")
            return
        }
        //不允许频繁点
        if (isManualTooFrequent(context)) {
            return
        }
        // From here the manual flag stays set until something clears it: doFinish's upload
        // callback, doFinish's reporting-busy branch, the coroutine's catch, or stopCheckNet.
        setManualChecking(true)

        progressManager.showProgressDialog(context)

        //下面的逻辑是手动监测特有的
        @Suppress("UNCHECKED_CAST")
        var cpUrls: Map<String, String>? = monitorInfo.domains as Map<String, String>?
        if (cpUrls == null) {
            cpUrls = mutableMapOf()
        }
        // Merge order is CP hosts, then SDK hosts, then the region host, each later map replacing
        // equal keys. addSdkDomains re-resolves the SDK host here, and the shared map may also
        // hold addresses from earlier resolutions.
        cpUrls = cpUrls.toMutableMap().apply { putAll(addSdkDomains()); putAll(addRegionDomains()) }
        val netReportJson = startReport(uType, context, monitorInfo)
        doManualCheckNet(context, uType, monitorInfo, cpUrls, netReportJson)
    }

    /**
     * Times one download of cdnUrl, stores the timing under the cdn key of result, and calls
     * doFinish from the completion callback; doFinish is reached only through that callback.
     * Exceptions inside either callback are logged and swallowed, so a throw before doFinish
     * leaves the run flags set and the dialog open.
     */
    private fun startCheckCdn(context: Context, uType: String, cdnUrl: String?) {
        // With no URL, nothing is reported and doFinish is not called. doManualCheckNet only calls
        // this after hasCdnUrl has confirmed a non-empty URL.
        if (cdnUrl.isNullOrEmpty()) {
            NtLog.warn(TAG, "startCheckNetCp: cdn download url is null!")
            return
        }
        try {
            val mDownLoadReport = JSONObject()
            // Wall-clock start used for both the duration and the average speed.
            val startTime = System.currentTimeMillis()
            ReportJsonUtil.putValue(
                mDownLoadReport,
                "startTime",
                ReportFileUtil.currentTime
            )
            ReportJsonUtil.putValue(
                mDownLoadReport,
                "downloadUrl",
                cdnUrl
            )
            NetworkClient.downloadFile(
                context,
                cdnUrl,
                null,
                { apiResult: ApiResult<String> ->
                    try {
                        //设置下载结束时间
                        ReportJsonUtil.putValue(
                            mDownLoadReport,
                            "endTime",
                            ReportFileUtil.currentTime
                        )
                        if (apiResult is ApiResult.Success) {
                            // Duration is whole seconds by integer division: a 2,500 ms download
                            // is reported as 2s, and anything under 1,000 ms as 0s.
                            val costTime = System.currentTimeMillis() - startTime
                            val durTime = costTime / 1000
                            ReportJsonUtil.putValue(
                                mDownLoadReport,
                                "downLoadDuration",
                                durTime.toString() + "s"
                            )
                            ReportJsonUtil.putObject(
                                result,
                                NetToolKeys.cdn,
                                mDownLoadReport
                            )
                            progressManager.updateProgress(
                                context,
                                PROGRESS_STEPS,
                                RUtil.getString(
                                    context,
                                    "net_monitor_dialog_cdn"
                                )
                            )
                        } else if (apiResult is ApiResult.Failure) {
                            //下载断掉的情况
                            val errorCode: Int = apiResult.errorCode
                            // A failed download records 0KB/s plus the error code in averageSpeed,
                            // replacing any speed the progress callback computed; no duration is
                            // written.
                            ReportJsonUtil.putValue(
                                mDownLoadReport,
                                "averageSpeed",
                                "0KB/s download failed:$errorCode"
                            )
                            progressManager.updateProgress(
                                context,
                                PROGRESS_STEPS,
                                RUtil.getString(
                                    context,
                                    "net_monitor_dialog_cdn"
                                )
                            )
                        }
                        // Written on both branches so a failure also lands under cdn; on success
                        // this repeats the earlier write with the same object.
                        ReportJsonUtil.putObject(
                            result,
                            NetToolKeys.cdn,
                            mDownLoadReport
                        )
                        // Reached only after the download result, so doFinish writes a report that
                        // already holds its cdn entry.
                        doFinish(context, uType)
                    } catch (e: Exception) {
                        NtLog.error("[CALVERO]", "Error ex  : ", e.toString())
                        e.printStackTrace()
                    }
                },
                false,
                true,
                { currentPercent: Int, downloadedSize: Long, totalSize: Long ->
                    try {
                        //这里的进度也一并打包到上报信息中
                        ReportJsonUtil.putValue(
                            mDownLoadReport,
                            "progress",
                            currentPercent.toString() + ""
                        )
                        // Passes the raw download percentage as progress, unlike the fixed
                        // PROGRESS_STEPS used elsewhere.
                        progressManager.updateProgress(
                            context,
                            currentPercent,
                            RUtil.getString(context, "net_monitor_dialog_cdn")
                        )
                        // Average speed is total bytes divided by elapsed whole seconds, with a
                        // floor of 1 second. For example, 5,242,880 bytes in 4 s gives 5120 / 4 =
                        // 1280KB/s, and a download under a second divides by 1 instead of 0.
                        if (currentPercent == 100) {
                            var costTime = (System.currentTimeMillis() - startTime) / 1000
                            costTime = if (costTime <= 0) 1 else costTime
                            ReportJsonUtil.putValue(
                                mDownLoadReport,
                                "averageSpeed",
                                (totalSize / 1024 / costTime).toString() + "KB/s"
                            )
                        }
                    } catch (e: Exception) {
                        NtLog.error("[CALVERO]", "Error ex  : ", e.toString())
                        e.printStackTrace()
                    }
                }
            )
        } catch (e: Exception) {
            // Only errors thrown while setting up the download reach here. All three flags are
            // cleared, but the dialog is left as it is.
            e.printStackTrace()
            setManualChecking(false)
            setCpAutoChecking(false)
            setSdkAutoChecking(false)
        }
    }


    /**
     * 每次网络检测信息存储，json 分为 BaseInfo 与 info 两大部分：
     * 1.BaseInfo 里是设备参数等基本信息
     * 2.info 是针对每一项网络检测对象产生的 ping\Traceroute 检测数据
     */
    private fun startReport(
        uType: String,
        context: Context,
        monitorInfo: NetMonitorInfo?
    ): JSONObject {
        // Each call replaces the shared result, so it has to run before the matching check starts;
        // anything still writing to the old object loses its target.
        NtLog.info(TAG, "Start check network.", uType)

        //第一个 Json，主要用于上报的 json
        result = JSONObject()
        //第二个Json，里面用于记录每次网络检测结果对象 info
        val info = JSONObject()

        //获取Ip
        IpUtil.setIpListener(this)
        // The IP listener is registered before getIp so its callback writes IP into the new
        // result, and ReportFileUtil is initialised with this context before the report is built.
        ReportFileUtil.init(context)
        IpUtil.getIp(context)
        writeBaseInfo(context, uType, monitorInfo, result!!)
        writeDeviceNetInfo(context)
        // The returned info object is kept separate. The check functions fill it and store it
        // under info in result only after every host is done.
        return info
    }

    /**
     * 自动检测：逐个域名 Ping，丢包严重时再进行 Traceroute
     * @param type 网络检测类型
     */
    private fun doAutoCheckNet(
        context: Context, type: String,
        monitorInfo: NetMonitorInfo?,
        cpDomains: Map<String, String>?, netReport: JSONObject
    ) {
        NtLog.info(TAG, "start to doCheckNet :", type)
        // A null or empty map returns before anything launches, and the caller's flag is not
        // cleared here.
        if (cpDomains == null || cpDomains.isEmpty()) {
            NtLog.error(TAG, "doCheckNet: url can NOT be null!")
            return
        }
        // Hosts are checked one after another inside the coroutine: each ping, then, if needed, a
        // traceroute that suspends until its callback fires.
        scope.launch {
            try {
                // Keys are the hosts to probe and values are display names. Each host's JSON is
                // stored under its display name, so two hosts sharing a name leave only the last
                // one's result.
                for ((domain, domainName) in cpDomains) {
                    val mobile = JSONObject()
                    //Ping 结果
                    val pingResult = PingUtil.ping(domain, SEPARATOR)
                    ReportJsonUtil.putObject(
                        mobile,
                        NetToolKeys.ping, buildResult(domainName, domain, pingResult)
                    )
                    //自动检测如果丢包率不大，就不进行 Traceroute 了
                    if (pingResult.packetLoss == -1f || pingResult.packetLoss > MAX_PACKET_LOSS) {
                        NtLog.info(
                            TAG,
                            "pingResult.packetLoss :" + pingResult.packetLoss
                        )
                        val traceResult = startTraceRoute(domainName, domain)
                        ReportJsonUtil.putObject(
                            mobile,
                            NetToolKeys.traceroute, traceResult
                        )
                    }

                    ReportJsonUtil.putObject(netReport, domainName, mobile)
                }

                ReportJsonUtil.putObject(result, "info", netReport)
                NtLog.info(TAG, "doFinish :$netReport")
                // Auto runs have no CDN step and go straight to writing and uploading.
                doFinish(context, type)

            } catch (e: Exception) {
                // Any exception, including one from startTraceRoute, clears all three flags, the
                // manual one included, and skips doFinish, so nothing is written for this run.
                e.printStackTrace()
                setManualChecking(false)
                setCpAutoChecking(false)
                setSdkAutoChecking(false)
            }
        }
    }

    /**
     * Unlike the auto run, a manual run first pings every host, then traceroutes every host
     * regardless of loss, advancing the dialog after each step. It finishes with the CDN check
     * when monitorInfo has a cdnUrl.
     */
    private fun doManualCheckNet(
        context: Context, type: String,
        monitorInfo: NetMonitorInfo?,
        cpDomains: Map<String, String>?, netReport: JSONObject
    ) {
        NtLog.info(TAG, "start to doCheckNet :", type)
        if (cpDomains == null || cpDomains.isEmpty()) {
            NtLog.error(TAG, "doCheckNet: url can NOT be null!")
            return
        }
        scope.launch {
            try {
                for ((domain, domainName) in cpDomains) {
                    val mobile = JSONObject()
                    //Ping 结果
                    val pingResult = PingUtil.ping(domain, SEPARATOR)
                    //进度条处理
                    progressManager.updateProgress(
                        context,
                        PROGRESS_STEPS / cpDomains.size,
                        RUtil.getString(context, "net_monitor_dialog_ping")
                    )
                    ReportJsonUtil.putObject(
                        mobile,
                        NetToolKeys.ping,
                        buildResult(domainName, domain, pingResult)
                    )
                    ReportJsonUtil.putObject(netReport, domainName, mobile)
                }
                for ((domain, domainName) in cpDomains) {
                    val traceResult = startTraceRoute(domainName, domain)
                    progressManager.updateProgress(
                        context,
                        PROGRESS_STEPS / cpDomains.size,
                        RUtil.getString(context, "net_monitor_dialog_traceroute")
                    )
                    // The object read back is the one the first loop stored under the same display
                    // name, and the traceroute entry is added to it.
                    var mobile: JSONObject? =
                        netReport.getJSONObject(domainName)
                    if (mobile == null) {
                        mobile = JSONObject()
                    }
                    ReportJsonUtil.putObject(
                        mobile,
                        NetToolKeys.traceroute,
                        traceResult
                    )
                }
                ReportJsonUtil.putObject(result, "info", netReport)
                //CDN网络检测：下载文件，统计下载时长及平均下载速度
                if (hasCdnUrl(monitorInfo)) {
                    startCheckCdn(context, type, monitorInfo?.cdnUrl)
                } else {
                    doFinish(context, type)
                }
            } catch (e: Exception) {
                // Failure also dismisses the dialog, and no report is written for this run.
                e.printStackTrace()
                setManualChecking(false)
                setCpAutoChecking(false)
                setSdkAutoChecking(false)
                progressManager.dismissDialog()
            }
        }
    }

    /**
     * Turns the callback-based TraceRoute into a suspend call that resumes with the JSON once
     * onSuccess or onFailed fires. A traceroute failure is recorded in the result string and
     * returned normally; only an exception thrown while starting it resumes with that exception.
     * The listener must fire exactly one of the two, since a second resume throws, and if neither
     * fires the caller stays suspended. suspendCoroutine does not react to cancellation while it
     * waits.
     */
    private suspend fun startTraceRoute(domainName: String, domain: String): JSONObject {
        return suspendCoroutine { continuation ->
            NtLog.info(TAG, "startTraceRoute...")
            NtLog.debug(TAG, "Traceroute url:", domain)
            try {
                val json = JSONObject()
                ReportJsonUtil.putValue(
                    json,
                    "startTime", ReportFileUtil.currentTime
                )
                ReportJsonUtil.putValue(
                    json,
                    "domainName", domainName
                )
                ReportJsonUtil.putValue(json, "domain", domain)

                TraceRoute.traceRoute(domain, true, object : TraceRouteListener {
                    override fun onFailed(errorId: Int, reason: String) {
                        NtLog.error(TAG, "TR onFailed:$errorId", reason)
                        //如果traceroute命令执行失败，记录失败原因
                        ReportJsonUtil.putValue(
                            json,
                            "result",
                            "traceroute failed:${errorId}reason:${reason}"
                        )
                        ReportJsonUtil.putValue(
                            json, "endTime",
                            ReportFileUtil.currentTime
                        )
                        continuation.resume(json)
                    }

                    override fun onSuccess(traceRouteResult: TraceRouteResult) {
                        NtLog.debug(TAG, "TR onSuccess:")
                        ReportJsonUtil.putValue(
                            json,
                            "result",
                            traceRouteResult.message
                        )
                        ReportJsonUtil.putValue(
                            json, "endTime",
                            ReportFileUtil.currentTime
                        )
                        continuation.resume(json)
                    }

                    override fun onUpdate(text: String) {
                        NtLog.info(TAG, "onUpdate:", text)
                    }
                })
            } catch (e: Exception) {
                NtLog.error(TAG, "startTraceRoute error.", e.toString())
                e.printStackTrace()
                continuation.resumeWithException(e)
            }
        }
    }

    /**
     * 设置部分固定基础信息
     */
    private fun writeBaseInfo(
        context: Context, uType: String,
        monitorInfo: NetMonitorInfo?, json: JSONObject
    ) {
        // SDK auto runs pass a null monitorInfo, so their reports lack the role, server, area,
        // unique and custom fields written below.
        NtLog.info(TAG, "writeBaseInfo:Start write base info.", uType)
        ReportJsonUtil.putValue(json, "appId", PlatInfo.appId)
        ReportJsonUtil.putValue(
            json,
            "channelId", PlatInfo.channelId
        )
        ReportJsonUtil.putValue(
            json,
            "deviceId", DeviceUtils2.getDeviceId(context)
        )
        ReportJsonUtil.putValue(
            json,
            "phoneModel", DeviceUtils2.getDeviceModel()
        )
        ReportJsonUtil.putValue(
            json,
            "clientPlat", DeviceUtils2.getPlatform()
        )
        //根据入参记录检测类型（自动或手动）
        ReportJsonUtil.putValue(json, "reportFromType", uType)
        ReportJsonUtil.putValue(
            json,
            "startTime", ReportFileUtil.currentTime
        )
        ReportJsonUtil.putValue(
            json,
            "cpUid", SessionState.token
        )
        ReportJsonUtil.putValue(
            json,
            "uid", SessionState.openId
        )
        //如果从CP传入，就记录进去
        if (monitorInfo != null) {
            ReportJsonUtil.putValue(
                json,
                "roleId", monitorInfo.roleId
            )
            ReportJsonUtil.putValue(
                json,
                "roleName", monitorInfo.roleName
            )
            ReportJsonUtil.putValue(
                json,
                "serverId", monitorInfo.serverId
            )
            ReportJsonUtil.putValue(
                json,
                "serverName", monitorInfo.serverName
            )
            ReportJsonUtil.putValue(
                json,
                "areaId", monitorInfo.areaId
            )
            ReportJsonUtil.putValue(
                json,
                "uniqueId", monitorInfo.uniqueId
            )
            ReportJsonUtil.putValue(
                json,
                "customInfo", monitorInfo.customInfo
            )
        }
        //第三方渠道：返回不为空才记录
        val channelId =
            CALVERO.instance.callMethod("getHeroChannelId", null, null, null)
        // callMethod is looked up by a method-name string. A null return leaves the key out; any
        // other value is stored through toString.
        if (channelId != null) {
            ReportJsonUtil.putValue(json, "thirdChannelId", channelId.toString())
        }

        val channelName = CALVERO.instance.callMethod(
            "getHeroChannelName",
            null,
            null,
            null
        )
        if (channelName != null) {
            ReportJsonUtil.putValue(json, "thirdChannelName", channelName.toString())
        }
    }

    /**
     * 记录设备、网络相关信息
     */
    private fun writeDeviceNetInfo(context: Context) {
        // Writes into the shared result rather than a parameter, so it has to follow the
        // reassignment in startReport. The operator fields are added only on a mobile network.
        NtLog.info(TAG, "writeDeviceNetInfo:Start write device net info.")
        //requestUUID：手动检测与自动检测时，用于标识来自同一次检测
        ReportJsonUtil.putValue(
            result,
            "requestUUID", DeviceUtils2.getSessionId()
        )
        ReportJsonUtil.putValue(
            result,
            "isNetworkAvailable",
            NetworkUtil2.isNetworkAvailable(context).toString()
        )
        ReportJsonUtil.putValue(
            result,
            "networkType", NetworkUtil2.getNetworkType(context)
        )
        if (NetworkUtil2.isMobileNetwork(context)) {
            ReportJsonUtil.putValue(
                result,
                "networkOperator",
                NetworkUtil2.getNetworkOperator(context)
            )
            ReportJsonUtil.putValue(
                result,
                "netOperatorName",
                NetworkUtil2.getNetOperatorName(context)
            )
            ReportJsonUtil.putValue(
                result,
                "netOperatorCountry",
                NetworkUtil2.getNetOperatorCountry(context)
            )
        }
    }

    /**
     * Clears both auto flags at once. The manual flag is cleared after the upload returns, or at
     * once when an earlier upload is still running, so a manual run keeps blocking until then.
     */
    private fun doFinish(context: Context, type: String) {
        // endTime is stamped once the checks are done, before the write and the upload.
        ReportJsonUtil.putValue(
            result,
            "endTime", ReportFileUtil.currentTime
        )
        setCpAutoChecking(false)
        setSdkAutoChecking(false)

        NtLog.debug(TAG, "result = ", result.toString())
        //只要上次的网络还没有上报完，就不进行此次上报
        if (ReportFileUtil.isReporting) {
            Log.w(TAG, "Report is uploading")
            if (NetToolKeys.sdkManual == type || NetToolKeys.cpManual == type) {
                progressManager.updateProgress(
                    context,
                    100,
                    RUtil.getString(
                        context,
                        "net_monitor_dialog_upload_report"
                    )
                )
                progressManager.dismissDialog()
            }
            setManualChecking(false)
            return
        }

        // The report is appended as one line, ending in the line separator, and the upload starts
        // only after the write callback fires. uploadLogFiles receives only the context, the same
        // call uploadNextTime uses for stored files.
        ReportFileUtil.writeReportAsync(
            result.toString() + ReportFileUtil.lineSeparator,
            object : WriteFinishListener {

                override fun onWriteFinish() {
                    ReportFileUtil.isReporting = true
                    UploadModel().uploadLogFiles(context) { apiResult: ApiResult<JSONObject> ->
                        when (apiResult) {
                            is ApiResult.Success -> {
                                ReportFileUtil.deleteReportsInBackground(context)
                                if (NetToolKeys.sdkManual == type || NetToolKeys.cpManual == type) {
                                    progressManager.updateProgress(
                                        context,
                                        100,
                                        RUtil.getString(
                                            context,
                                            "net_monitor_dialog_upload_report"
                                        )
                                    )
                                    progressManager.dismissDialog()
                                }

                                //网络数据上报成功后，占用标记位就可以放开了
                                ReportFileUtil.isReporting = false
                                //网络检测完毕
                                setManualChecking(false)
                                setCpAutoChecking(false)
                                setSdkAutoChecking(false)
                                // Runs after the flags are cleared. Only sdkManual sends the
                                // question ids, on success and on failure alike.
                                uploadReport(context, type)
                            }

                            is ApiResult.Failure -> {
                                NtLog.error(TAG, "Report file upload failed.")
                                if (NetToolKeys.sdkManual == type || NetToolKeys.cpManual == type) {
                                    progressManager.updateProgress(
                                        context,
                                        100,
                                        RUtil.getString(
                                            context,
                                            "net_monitor_dialog_upload_report"
                                        )
                                    )
                                    progressManager.dismissDialog()
                                }

                                ReportFileUtil.isReporting = false
                                setManualChecking(false)
                                setCpAutoChecking(false)
                                setSdkAutoChecking(false)
                                uploadReport(context, type)
                                // This toast casts context to Activity for every run type, so auto
                                // runs that reach a failed upload also need an Activity context.
                                // Report files are not deleted on failure and stay for
                                // uploadNextTime.
                                ToastUtils.showNormalToast(
                                    context as Activity,
                                    RUtil.getString(
                                        context,
                                        "net_monitor_dialog_upload_report_failed"
                                    )
                                )
                            }
                        }
                    }
                }
            }
        );
    }

    /**
     * Both timestamps are taken here, after the ping has already returned, so startTime and
     * endTime mark when the entry was built rather than the span of the ping.
     */
    private fun buildResult(
        domainName: String,
        domain: String,
        pingResult: PingResult
    ): JSONObject {
        val resultJson = JSONObject()
        ReportJsonUtil.putValue(
            resultJson,
            "startTime", ReportFileUtil.currentTime
        )
        ReportJsonUtil.putValue(
            resultJson,
            "domainName", domainName
        )
        ReportJsonUtil.putValue(resultJson, "domain", domain)
        ReportJsonUtil.putValue(
            resultJson,
            "result", pingResult.pingResult
        )
        ReportJsonUtil.putValue(
            resultJson, "endTime",
            ReportFileUtil.currentTime
        )
        return resultJson
    }

    /**
     * Returns false for null info, a null URL or an empty URL, logging the warning in each of
     * those cases.
     */
    private fun hasCdnUrl(monitorInfo: NetMonitorInfo?): Boolean {
        if (monitorInfo != null) {
            if (!monitorInfo.cdnUrl.isNullOrEmpty()) {
                return true
            }
        }
        NtLog.warn(TAG, "startCheckNetCp: cdn download url is null!")
        return false
    }

    /**
     * Increments the persisted auto-check count and, when the count read was 0, stamps the window
     * start. A count already above 0 keeps the earlier stamp: going from 0 to 1 stamps the time,
     * while 1 to 2 and later do not, until isCanAutoCheck resets the count after five minutes.
     */
    private fun updateCheckRecord(context: Context) {
        val lastCheckNum = ShareCache.getLong2(
            context, NetToolKeys.netMonitorTimes,
            0L, NetToolKeys.netMonitor
        )
        ShareCache.putLong2(
            context, NetToolKeys.netMonitorTimes,
            lastCheckNum + 1, NetToolKeys.netMonitor
        )
        if (lastCheckNum == 0L) {
            ShareCache.putLong2(
                context, NetToolKeys.netMonitorLastTime,
                System.currentTimeMillis(), NetToolKeys.netMonitor
            )
        }
    }

    /**
     * A refusal shows a toast through an Activity cast. The comparison uses lastClickTime, which
     * auto admissions also set.
     */
    private fun isManualTooFrequent(context: Context): Boolean {
        if (System.currentTimeMillis() - getLastClickTime() < MANUAL_CHECK_INTERVAL_MS) {
            val msg: String =
                RUtil.getString(context, "net_monitor_manual_too_close")
            ToastUtils.showNormalToast(context as Activity, msg)
            return true
        }
        setLastClickTime(System.currentTimeMillis())
        return false
    }

    /**
     * Gate for both kinds of auto run, checked in this order: network, the switch for uType, the
     * manual flag, the 10-second click gap, then the persisted five-minute window. Passing the
     * click gap stamps lastClickTime even if the window then refuses the check.
     */
    private fun isCanAutoCheck(context: Context, uType: String?): Boolean {
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            return false
        }
        if (!isNetMonitorOn(context, uType)) {
            return false
        }
        if (isManualChecking()) {
            NtLog.warn(TAG, "manual checking...")
            return false
        }

        //判断点击时间,避免恶意点击
        if (System.currentTimeMillis() - getLastClickTime() < CLICK_GAP_MS) {
            NtLog.warn(TAG, "isCanAutoCheck: you click too fast.")
            return false
        }

        setLastClickTime(System.currentTimeMillis())

        val lastTime =
            ShareCache.getLong2(
                context,
                NetToolKeys.netMonitorLastTime,
                0L,
                NetToolKeys.netMonitor
            )
        // Within five minutes of the window start the stored count decides; autoCheckLimit traces
        // the four checks allowed per window.
        if (System.currentTimeMillis() - lastTime < AUTO_CHECK_INTERVAL_MS) {
            val times = ShareCache.getLong2(
                context, NetToolKeys.netMonitorTimes,
                0L, NetToolKeys.netMonitor
            )
            if (times > getAutoCheckLimit()) {
                //有可能超过了限制，应该不进行网络监测
                LogUtil.i(TAG, "checkNetSdkAuto:it can NOT check net again in 5 min.")
                return false
            }
        } else {
            //超过五分钟的清除掉之前的次数
            setSdkAutoChecking(false)
            // Past the window, the count is reset to 0 and, just above, the SDK auto flag is
            // cleared, so an SDK flag left set stops blocking after five minutes. The next
            // updateCheckRecord then starts a new window; the CP flag is not touched here.
            ShareCache.putLong2(
                context,
                NetToolKeys.netMonitorTimes,
                0L,
                NetToolKeys.netMonitor
            )
        }
        return true
    }

    private fun setLastClickTime(lastClickTime: Long) {
        this.lastClickTime.set(lastClickTime)
    }


    private fun setAutoCheckLimit(limit: Long) {
        this.autoCheckLimit.set(limit)
    }


    private fun getLastClickTime(): Long {
        return lastClickTime.get()
    }


    private fun getAutoCheckLimit(): Long {
        return autoCheckLimit.get()
    }


    private fun setAutoMonitorInfo(monitorInfo: NetMonitorInfo?) {
        this.autoMonitorInfo.set(monitorInfo)
    }

    private fun getAutoMonitorInfo(): NetMonitorInfo? {
        return autoMonitorInfo.get()
    }


    private fun setQuestionId(questionId: String?) {
        this.questionId.set(questionId)
    }


    private fun setQuestionMessagesId(questionMessagesId: String?) {
        this.questionMessagesId.set(questionMessagesId)
    }


    private fun getQuestionId(): String? {
        return questionId.get()
    }


    private fun getQuestionMessagesId(): String? {
        return questionMessagesId.get()
    }

    /**
     * Resolves the SDK API host on each call and adds the address under the sdkSafeApi name; a
     * failed or empty resolution adds nothing. The shared map itself is returned, so addresses
     * from earlier calls stay in it and are checked too.
     */
    private fun addSdkDomains(): Map<String, String> {
        val resolveSdkDomain = PingUtil.resolveHost(ApiUrlConfig.getSdkDomain())
        if (!resolveSdkDomain.isNullOrEmpty()) {
            sdkDomains[resolveSdkDomain] = NetToolKeys.sdkSafeApi
        }
        return sdkDomains
    }


    /**
     * 把Region不同地域的检测地址添加到map中
     */
    private fun addRegionDomains(): Map<String, String> {
        // Adds one probe host chosen by PlatInfo.isCn and returns the shared map, which keeps
        // whatever earlier calls put in it.
        if (PlatInfo.isCn) {
            regionDomains[NetToolKeys.baiduDomain] = NetToolKeys.baidu
        } else {
            regionDomains[NetToolKeys.facebookDomain] = NetToolKeys.facebook
        }
        return regionDomains
    }

    /**
     * Asks a new CommonService for the switch named by uType. SDK auto runs and uploadNextTime
     * pass "ALL", while CP and manual runs pass the monitor's areaId.
     */
    private fun isNetMonitorOn(context: Context, uType: String?): Boolean {
        if (!CommonService().isTailSwitchEnabled(context, uType)) {
            NtLog.warn(TAG, "open net monitor is off.")
            return false
        }
        return true
    }

    /**
     * Compares the stored monitor's domains with the new request's CP-only map using map equality.
     * Returns false when no CP run has been stored or its domains were null.
     */
    private fun isSameCpDomains(cpUrls: Map<String, String>?): Boolean {
        return cpAutoMonitorInfo != null && cpAutoMonitorInfo!!.domains != null
                && cpAutoMonitorInfo!!.domains == cpUrls
    }

    private fun uploadReport(context: Context, uType: String) {
        // Only SDK manual runs send the stored question ids, whichever way the upload ended.
        if (NetToolKeys.sdkManual == uType) {
            UploadModel().requestUploadReportState(
                context,
                getQuestionId(),
                getQuestionMessagesId()
            )
        }
    }

    /**
     * Writes into whatever result holds when the IP arrives, which is a later run's report if
     * another run started in between.
     */
    override fun onGetIp(ip: String?) {
        ReportJsonUtil.putValue(result, "IP", ip)
    }

    /**
     * A failed lookup still writes the IP key, with an empty value.
     */
    override fun onGetIpFailure() {
        ReportJsonUtil.putValue(result, "IP", "")
    }
}
