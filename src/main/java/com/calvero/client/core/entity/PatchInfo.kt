package com.calvero.client.core.entity

/**
 * One entry of the text-patch version list: `{"<sdkVersion>": {"md5": "…", "<lang>": <size>}}`.
 */
class PatchInfo {
    var md5: String = ""
    var lang: String = ""
    var size: Long = 0
}
