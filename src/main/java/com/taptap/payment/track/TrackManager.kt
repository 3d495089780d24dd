/*
 * Routes tracking maps to an openlog reporter that init obtains once through a service lookup.
 * Until init runs, or if the lookup returns something other than ITapOpenlog, every trace call is
 * silently dropped. Business and technical events each number their events in log_index with a
 * separate counter.
 */
package com.taptap.payment.track

import android.content.Context
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

object TrackManager {

  private var openlog: ITapOpenlog? = null

  private var weakReferenceContext: WeakReference<Context>? = null

  @Volatile
  private var businessIndex = AtomicInteger(0)

  @Volatile
  private var technologyIndex = AtomicInteger(0)

  fun init(context: Context) {
    weakReferenceContext = WeakReference(context)
    val service = TapTapServices.find("TapTapOpenlog")?.execute(
        context,
        "obtainOpenlog",
        mapOf(
            "project" to "TapPayment",
        ),
    )
    openlog = if (service is ITapOpenlog) service else null
  }

  fun reset() {
    // The counters are replaced with new ones, so the next event of each kind gets log_index 1.
    technologyIndex = AtomicInteger(0)
    businessIndex = AtomicInteger(0)
  }

  fun traceBusiness(
      properties: Map<String, String>,
  ) {
    val propertiesAppendIndex = properties.toMutableMap()
    propertiesAppendIndex["log_index"] = businessIndex.incrementAndGet().toString()
    val action = properties["action"] ?: "business_action"
    openlog?.reportBusinessLog(action, propertiesAppendIndex)
  }

  fun traceTechnology(
      properties: Map<String, String>,
  ) {
    val propertiesAppendIndex = properties.toMutableMap()
    propertiesAppendIndex["log_index"] = technologyIndex.incrementAndGet().toString()
    val action = properties["action"] ?: "technical_action"
    // Technical actions get the prefix "payment__", so "networkPerformance" becomes
    // "payment__networkPerformance". Business actions are sent without a prefix.
    openlog?.reportTechnicalLog("payment__$action", propertiesAppendIndex)
  }

}
