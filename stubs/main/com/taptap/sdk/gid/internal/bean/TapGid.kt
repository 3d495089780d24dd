// Stand-in for the TapTap gid module's TapGid bean (tap-gid, not served): the "data" of the gid query.
package com.taptap.sdk.gid.internal.bean

import kotlinx.serialization.Serializable

@Serializable
class TapGid(val id: String? = null)
