/*
 * Keeps the region-picker screen state and calls PaymentNet to list regions and save the user's
 * pick. fetchRegions swaps in the server list, sorts it by name in place and returns that same
 * list object, so the caller and `regions` share it.
 */
package com.taptap.payment.sdk.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.REGION
import com.taptap.payment.sdk.net.bean.REGIONS
import com.taptap.payment.sdk.widget.LoadingWidget

import kotlinx.coroutines.flow.MutableStateFlow

class RegionPageViewModel : ViewModel() {

    var clickRegion: REGION? = null
    var confirmDialogIsShow: Boolean? = null
    var regions = mutableListOf<REGION>()

    var pageSate = MutableStateFlow<LoadingWidget.PageState>(LoadingWidget.PageState.Loading)

    var searchText = MutableLiveData("")

    suspend fun fetchRegions(): MutableList<REGION> {
        val response: REGIONS.LIST.RESPONSE = PaymentNet.regions.list()
        regions = response.regions
        regions.sortBy { item -> item.name }
        return regions
    }

    suspend fun setUserRegion(region: REGION) {
        // A region with a null id is sent as an empty string.
        PaymentNet.regions.update(region.id ?: "")
    }

}
