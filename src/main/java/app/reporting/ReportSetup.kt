/*
 * Turns on Facebook SDK crash, error and ANR reporting when automatic app-event logging is
 * enabled. enableReports asks FeatureManager about each report feature and passes the answer to a
 * matching private handler, which enables its handler classes only when that feature is on.
 */
package app.reporting

import androidx.annotation.RestrictTo
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.anrreport.ANRHandler
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ReportSetup {
    @JvmStatic
    fun enableReports() {
        // When automatic app-event logging is off, nothing is registered, and none of the three
        // feature checks below runs.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return
        }
        // The three checks are independent, so one feature being off does not stop the other two.
        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport) { enabled -> handleCrashFeature(enabled) }
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport) { enabled -> handleErrorFeature(enabled) }
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport) { enabled -> handleAnrFeature(enabled) }
    }

    private fun handleCrashFeature(enabled: Boolean) {
        if (enabled) {
            CrashHandler.enable()
            // Crash shielding and thread checks are looked up only after crash reporting is on, so
            // neither is enabled while the CrashReport feature is off, whatever their own flags
            // say.
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                ExceptionAnalyzer.enable()
                CrashShieldHandler.enable()
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.enable()
            }
        }
    }

    private fun handleErrorFeature(enabled: Boolean) {
        if (enabled) {
            ErrorReportHandler.enable()
        }
    }

    private fun handleAnrFeature(enabled: Boolean) {
        if (enabled) {
            ANRHandler.enable()
        }
    }
}
