// Stand-in for the TapTap gid module's TapGidIntentService (tap-gid, not served): the service other apps
// of the maker ask for the shared gid; this app's copy keeps the gid it is given and answers it back
// to the caller's ResultReceiver ("unified_gid_result_param").
package com.taptap.sdk.gid.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import com.taptap.sdk.gid.internal.GidStorage

@Suppress("DEPRECATION")
class TapGidIntentService : IntentService("TapGidIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
        val result = Bundle()
        when (intent.getStringExtra("cmd")) {
            CMD_SET -> {
                GidStorage.saveSpGid(this, intent.getStringExtra(EXTRA_GID))
                result.putString(RESULT_PARAM, GidStorage.getSpGid(this))
            }
            else -> result.putString(RESULT_PARAM, GidStorage.getSpGid(this))
        }
        receiver?.send(0, result)
    }

    companion object {
        private const val CMD_SET = "setUnifiedGid"
        private const val EXTRA_GID = "gid"
        private const val RESULT_PARAM = "unified_gid_result_param"

        @JvmStatic
        fun getNewSetIdIntent(context: Context, gid: String?): Intent? {
            if (gid.isNullOrEmpty()) return null
            return Intent(context, TapGidIntentService::class.java)
                .putExtra("cmd", CMD_SET)
                .putExtra(EXTRA_GID, gid)
        }
    }
}
