/*
 * Region picker for a payment flow. refreshPage fetches regions off the main thread, sorts them by
 * id and groups them by the id's first character, then fills a sectioned list and a side index of
 * section keys. Typing in the search box filters the fetched regions into a separate list. Picking
 * a region opens a confirmation dialog whose confirm action saves the region, publishes it on the
 * activity-scoped view model and navigates back. The page view model's pageSate flow drives the
 * loading widget, and confirmDialogIsShow plus clickRegion let the dialog reappear after the view
 * is recreated.
 */
package com.taptap.payment.sdk.page

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMFragment
import com.taptap.payment.sdk.activity.base.ViewModelArgument
import com.taptap.payment.sdk.activity.base.ViewModelArgumentForActivity
import com.taptap.payment.sdk.activity.base.get
import com.taptap.payment.sdk.adapter.IndexAdapter
import com.taptap.payment.sdk.adapter.RegionAdapter
import com.taptap.payment.sdk.adapter.RegionAdapter.BaseRegionBindingData
import com.taptap.payment.sdk.adapter.RegionAdapter.RegionIndexBindingData
import com.taptap.payment.sdk.adapter.RegionAdapter.RegionItemBindingData
import com.taptap.payment.sdk.model.PaymentActivityViewModel
import com.taptap.payment.sdk.model.RegionPageViewModel
import com.taptap.payment.sdk.net.bean.REGION
import com.taptap.payment.sdk.utils.DensityUtils
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.sdk.widget.LoadingWidget
import com.taptap.payment.track.TapPaymentBusinessTrack
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class RegionPage :
    MVVMFragment(
        R.layout.page_region,
        ViewModelArgumentForActivity(0, PaymentActivityViewModel::class.java),
        ViewModelArgument(0, RegionPageViewModel::class.java)
    ) {

    /**
     * Resolved on first use rather than when the fragment is constructed; the first use is in
     * onViewCreated or refreshPage.
     */
    private val activityViewModel by lazy { get(PaymentActivityViewModel::class) }
    private val viewModel by lazy { get(RegionPageViewModel::class) }

    /**
     * Thread-safety mode NONE relies on the adapters only being touched on the main thread: in
     * onViewCreated, in touch callbacks, and inside withContext(Dispatchers.Main). They belong to
     * the fragment, not the view, so they keep their data across view recreation.
     */
    private val indexAdapter: IndexAdapter by lazy(LazyThreadSafetyMode.NONE) { IndexAdapter() }
    private val regionListAdapter: RegionAdapter by lazy(LazyThreadSafetyMode.NONE) { RegionAdapter() }

    /**
     * Bound in onViewCreated and left set after onDestroyView; every use goes through ?. so an
     * unbound view is skipped.
     */
    var closeView: ImageView? = null
    var searchView: AppCompatEditText? = null
    var searchRegionListView: RecyclerView? = null
    var indexView: RecyclerView? = null
    var regionListView: RecyclerView? = null
    var loadingWidget: LoadingWidget? = null
    /**
     * Lottie overlay shown only while a confirmed region change is being saved.
     */
    private var updateRegionLoadingWidget: LottieAnimationView? = null

    /**
     * Sets Loading synchronously on the caller's thread, then fetches and builds rows on IO.
     * Example: ids US, CN, CA sort to CA, CN, US; grouping gives index ["C","U"] and rows [header
     * C, CA, CN, header U, US].
     */
    private fun refreshPage() {
        viewModel.pageSate.value = LoadingWidget.PageState.Loading
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val regions = viewModel.fetchRegions()
                val indexData = arrayListOf<String>()
                val regionData = arrayListOf<BaseRegionBindingData>()
                // 如果大于1个进行重新排序
                if (regions.size > 1) {
                    // Sorts the fetched list in place. groupBy keeps first-appearance order, so
                    // sorting here is what puts the sections in alphabetical order; Kotlin orders
                    // null ids before all others.
                    regions.sortBy { it.id }
                }
                // 根据ID分组
                val groupRegions = regions.groupBy {
                    // A null or empty id has no first character, so such regions go under "#".
                    it.id?.firstOrNull()?.toString() ?: "#"
                }
                groupRegions.forEach {
                    val key = it.key
                    val value = it.value
                    indexData.add(key)
                    regionData.add(RegionIndexBindingData(key))
                    regionData.addAll(value.map { region -> RegionItemBindingData(region) })
                }
                // Adapters and page state are updated on Main; the page-view event is sent only
                // after a successful load.
                withContext(Dispatchers.Main) {
                    viewModel.pageSate.value = LoadingWidget.PageState.Completed
                    TapPaymentBusinessTrack.RegionPage.pageView()
                    indexAdapter.setList(indexData)
                    regionListAdapter.setList(regionData)
                }
            } catch (e: Exception) {
                e.report()
                withContext(Dispatchers.Main) {
                    viewModel.pageSate.value = LoadingWidget.PageState.Failed
                }
            }
        }
    }

    /**
     * The guard stops a second dialog from stacking when an item is tapped again or the restore
     * path in onViewCreated also calls this.
     */
    private fun showDialog(region: REGION) {
        // 如果 Dialog 已经显示 则返回
        if (dialog?.isShowing == true) {
            return
        }
        // The first callback runs on cancel and only tracks it; the second runs on confirm and
        // saves the region.
        dialog = PaymentRegionConfirmDialog(
            requireContext(),
            region.name,
            {
                TapPaymentBusinessTrack.RegionPage.clickConfirmDialogButton("cancel_button", region.id)
            },
            {
                // The overlay stays visible until the save finishes or fails.
                switchUpdateRegionLoading(true)
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        viewModel.setUserRegion(region)
                        activityViewModel.updateRegion.value = region
                        withContext(Dispatchers.Main) {
                            switchUpdateRegionLoading(false)
                            // The page is left only after the save succeeded; on failure the user
                            // stays here and sees a toast.
                            findNavController().navigateUp()
                            TapPaymentBusinessTrack.RegionPage.clickConfirmDialogButton("confirm_button", region.id)
                        }
                    } catch (e: Exception) {
                        e.report()
                        withContext(Dispatchers.Main) {
                            switchUpdateRegionLoading(false)
                            Toast.makeText(context, getString(R.string.page_region_change_region_failed), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        )
        TapPaymentBusinessTrack.RegionPage.viewConfirmDialog()
        dialog?.show()
    }

    /**
     * Safe to call when the view is not bound: each call goes through ?. and does nothing then.
     */
    private fun switchUpdateRegionLoading(isShow: Boolean) {
        if (isShow) {
            updateRegionLoadingWidget?.visibility = View.VISIBLE
            updateRegionLoadingWidget?.playAnimation()
        } else {
            updateRegionLoadingWidget?.visibility = View.GONE
            updateRegionLoadingWidget?.cancelAnimation()
        }
    }

    /**
     * Forces both the root and the loading widget to full screen height. loadingWidget is bound
     * here so it already exists when onViewCreated sets its refresh listener.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        loadingWidget = view.findViewById(R.id.loading_widget)
        val screenHeight = DensityUtils.getScreenHeight(requireContext())
        view.layoutParams?.height = screenHeight
        loadingWidget?.layoutParams?.height = screenHeight
        return view
    }

    /**
     * Only one confirmation dialog is kept; showDialog replaces it only when it is not showing.
     */
    private var dialog: PaymentRegionConfirmDialog? = null

    override fun onDestroyView() {
        TapPaymentBusinessTrack.RegionPage.pageTime()
        // Stores whether the dialog was open so onViewCreated can reopen it for clickRegion after
        // the view is recreated. Dismissing here keeps the dialog's window from outliving the
        // view.
        viewModel.confirmDialogIsShow = dialog?.isShowing
        dialog?.dismiss()
        dialog = null
        switchUpdateRegionLoading(false)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeView = view.findViewById(R.id.close)
        searchView = view.findViewById(R.id.search)
        indexView = view.findViewById(R.id.index)
        regionListView = view.findViewById(R.id.region_list)
        searchRegionListView = view.findViewById(R.id.search_region_list)
        updateRegionLoadingWidget = view.findViewById(R.id.update_region_loading)
        loadingWidget?.setRefreshListener { refreshPage() }

        // Kept as a local so the index touch listener below can scroll the main list through it.
        val linearLayoutManager = LinearLayoutManager(requireContext())
        regionListView?.layoutManager = linearLayoutManager
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
        closeView?.setOnClickListener {
            findNavController().navigateUp()
        }
        regionListView?.adapter = regionListAdapter

        searchRegionListView?.layoutManager = LinearLayoutManager(requireContext())
        val searchRegionListAdapter = RegionAdapter()
        searchRegionListView?.adapter = searchRegionListAdapter

        // Shared by the full and search lists; clickRegion is stored so the restore path can
        // rebuild the dialog.
        val onItemClickListener = object : RegionAdapter.OnItemClickListener {
            override fun onItemClick(region: REGION) {
                viewModel.clickRegion = region
                TapPaymentBusinessTrack.RegionPage.clickRegionItem(region.id)
                showDialog(region)
            }
        }
        // Restore path: confirmDialogIsShow was recorded in onDestroyView, so the dialog reappears
        // only if it was open at that time.
        if (viewModel.confirmDialogIsShow == true) {
            viewModel.clickRegion?.let { showDialog(it) }
        }

        regionListAdapter.itemClickListener = onItemClickListener
        searchRegionListAdapter.itemClickListener = onItemClickListener

        // Collects only while the view is at least STARTED; collectLatest drops a pending state
        // when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.pageSate.collectLatest {
                loadingWidget?.switchState(it)
            }
        }

        // An empty query shows the full list and index; any other query shows only the search
        // list. INVISIBLE keeps each view's layout space.
        viewModel.searchText.observe(viewLifecycleOwner) {
            if (TextUtils.isEmpty(it)) {
                regionListView?.visibility = View.VISIBLE
                searchRegionListView?.visibility = View.INVISIBLE
                indexView?.visibility = View.VISIBLE
            } else {
                regionListView?.visibility = View.INVISIBLE
                searchRegionListView?.visibility = View.VISIBLE
                indexView?.visibility = View.INVISIBLE
            }
        }
        searchView?.addTextChangedListener(object : TextWatcher {
            var job: Job? = null
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit posts the query. An empty query only switches the lists back and runs no
            // filter, so the search adapter keeps its last results.
            override fun afterTextChanged(s: Editable?) {
                val search = s?.toString() ?: ""
                viewModel.searchText.postValue(search)
                if (search.isEmpty()) {
                    return
                }
                // Cancelling the previous job keeps a stale, slower filter from overwriting newer
                // results: the job is cancelled at latest when withContext starts.
                if (job?.isActive == true) {
                    job?.cancel()
                }
                job = lifecycleScope.launch(Dispatchers.Default) {
                    val data = arrayListOf<BaseRegionBindingData>()
                    // Case-insensitive substring match on name or id. Example: "cn" matches id
                    // "CN" and any name containing "cn". If no regions are loaded, the search list
                    // is empty.
                    viewModel.regions.forEach {
                        val name = it.name
                        val isSearchById = it.id?.contains(search, true) == true
                        if (name?.contains(search, true) == true || isSearchById) {
                            data.add(RegionItemBindingData(it))
                        }
                    }
                    withContext(Dispatchers.Main) {
                        searchRegionListAdapter.setList(data)
                    }
                }
            }
        })
        indexView?.layoutManager = LinearLayoutManager(requireContext())
        indexView?.adapter = indexAdapter
        // On down or move, finds the index entry under the finger and scrolls the main list so
        // that section's row sits at the top (offset 0). It returns false, so the RecyclerView
        // still gets the touch.
        indexView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_MOVE || e.action == MotionEvent.ACTION_DOWN) {
                    val child: View? = rv.findChildViewUnder(e.x, e.y)
                    if (null != child) {
                        val position: Int = rv.getChildAdapterPosition(child)
                        val key: String = (indexAdapter.data[position]) as String
                        val run = Runnable {
                            // Uses the position RegionAdapter reports for the section key; the
                            // Runnable runs right away on the touch thread.
                            linearLayoutManager.scrollToPositionWithOffset(
                                regionListAdapter.getPositionForSection(key),
                                0
                            )
                        }
                        run.run()
                    }
                }
                return false
            }
        })
        // setOnClickListener replaces the listener set earlier with one that behaves the same.
        closeView?.setOnClickListener {
            findNavController().navigateUp()
        }
        // Runs on every view creation, so the regions are fetched again each time the page's view
        // is built.
        refreshPage()
    }

    companion object {

        const val TAG = "RegionPage"
    }
}
