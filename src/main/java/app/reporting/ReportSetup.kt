package app.reporting

import androidx.annotation.RestrictTo
import app.anr.AnrReporter
import app.crashreport.Tracing
import app.errorreport.ErrorReporter
import app.threadcheck.ThreadChecker
import com.facebook.c0_2
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.a_2
import com.facebook.internal.instrument.crashshield.b

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ReportSetup {
    @JvmStatic
    fun enableReports() {
        // When c0_2.s() returns false, nothing is registered, and none of the three feature checks
        // below runs.
        if (!c0_2.s()) {
            return
        }
        // Each callback gets that feature's enabled state. A disabled feature does nothing.
        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport) { enabled -> handleCrashFeature(enabled) }
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport) { enabled -> handleErrorFeature(enabled) }
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport) { enabled -> handleAnrFeature(enabled) }
    }

    private fun handleCrashFeature(enabled: Boolean) {
        if (enabled) {
            Tracing.Default.flush()
            // Crash shield and thread check are only looked at after CrashReport is reported
            // enabled. Both are skipped whenever crash reporting is off, whatever their own flags
            // say.
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                a_2.b()
                b.b()
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadChecker.check()
            }
        }
    }

    private fun handleErrorFeature(enabled: Boolean) {
        if (enabled) {
            ErrorReporter.start()
        }
    }

    private fun handleAnrFeature(enabled: Boolean) {
        if (enabled) {
            AnrReporter.start()
        }
    }
}
