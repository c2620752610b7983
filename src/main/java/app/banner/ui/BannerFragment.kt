package app.banner.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.popup.ActivityTracker
import app.popup.WebViewFragmentFactory
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.banner.pager.BannerPageCallbacks
import app.net.api.ProgressApiCallback
import app.api.error.ApiExceptionHandler
import app.net.api.option.ApiOptions
import app.net.api.ServiceFactory
import app.session.SessionInfo
import app.session.service.NngServiceType
import com.bumptech.glide.Glide
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeBanner
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView

/**
 * Fetches banners for the current session and shows them either in the pager (IMAGE_SINGLE) or in
 * the list container (IMAGE_DUAL_MAIN, IMAGE_DUAL_SUB and IMAGE_LIST). On failure it shows the error
 * view with a retry.
 */
class BannerFragment(context: Context) : BannerPageCallbacks(context) {
    lateinit var parentActivity: Activity

    lateinit var root: View

    // layout container for list view
    var listContainer: ViewGroup? = null

    // pager container for view pager
    var pagerContainer: BannerViewPager? = null

    // error view
    var errorContainer: CommonApiErrorLayout? = null

    // banner api response
    var recentBannerResponse: BannerResponse? = null

    // flag for SceneEnter event
    var sendSceneEnter: Boolean = false

    /**
     * If the response has no banner groups, nothing changes: no view update and no analytics.
     */
    fun loadBanners() {
        val credentials = SessionInfo.getClientRegistry().getClient(NngServiceType.NNG)
        val call = ServiceFactory.getInstance().createService(NNGBannerService::class.java, ApiOptions.DEFAULT).getBanners(credentials.getLoungeId())

        call.enqueue(object : ProgressApiCallback<BannerResponse>(ActivityTracker.currentActivity) {
            override fun onSuccess(response: BannerResponse) {
                if (response.bannerGroups.isNotEmpty()) {

                    // keep the response when it holds a supported banner type
                    for (group in response.bannerGroups) {
                        // The response is stored only if at least one group has one of these types.
                        // Otherwise recentBannerResponse keeps its earlier value, which may be null.
                        when (group.bannerType) {
                            TypeBanner.IMAGE_SINGLE, TypeBanner.IMAGE_DUAL_MAIN, TypeBanner.IMAGE_DUAL_SUB, TypeBanner.IMAGE_LIST -> {
                                recentBannerResponse = response
                            }
                            TypeBanner.NOTICE_SINGLE -> {}
                        }
                    }

                    // A null response is ignored by applyPendingData, because it only acts on a
                    // BannerResponse.
                    applyPendingData(recentBannerResponse)

                    // send basic scene data
                    trackBannerView()
                }
            }
        }, object : ApiExceptionHandler() {
            override fun showErrorToast(statusCode: Int, errorCode: Int, msg: String) {
                super.showErrorToast(statusCode, errorCode, msg)

                errorContainer?.visibility = View.VISIBLE

                errorContainer?.showError(msg, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        errorContainer?.visibility = View.GONE
                        // The error view is hidden before the retry, so a second failure shows it
                        // again.
                        loadBanners()
                    }
                })
            }
        })
    }

    fun trackBannerView() {
        // Logs only while sendSceneEnter is false and a response is held. onActive resets the
        // flag.
        if (!sendSceneEnter) {
            recentBannerResponse?.let {
                AnalyticsLogger.log(AnalyticsEvent.HOME_BANNER,
                    Pair("lounge_id", SessionInfo.getClientRegistry().getSession().getLoungeId()),
                    Pair("template_type", it.templateType.jackpotStr.toUpperCase()),
                    Pair("orientation", it.layoutType.jackpotStr.toUpperCase()))
                sendSceneEnter = true
            }
        }
    }

    /**
     * Opens the item's url in a web view popup and logs the click.
     */
    private class BannerItemClickListener(private val item: BannerItem, fragment: BannerFragment, private val response: BannerResponse) : View.OnClickListener {
        override fun onClick(v: View?) {
            // open the banner link
            if (item.url != null) {
                val clickTracker = BannerAdapter.BannerClickTracker
                clickTracker.logClick(item, clickTracker.indexOf(response, item), response.templateType.jackpotStr.toUpperCase())
                // A tracked current activity is required when the click happens; otherwise this
                // throws.
                val activity = ActivityTracker.currentActivity!!
                val url = item.url!!
                ActivityTracker.PopupHost.popupFactory.show(activity, url, WebViewFragmentFactory(activity, url))
            }
        }
    }

    /**
     * Builds views for each banner group in order. Visibility is set per group, so the last
     * matching group decides whether the pager or the list container is shown. Groups 2, 3 and 4
     * share one lazily created BannerRecyclerView. After the loop it is added to right_container,
     * and only if one was created.
     */
    override fun applyPendingData(response: Any?) {
        if (response is BannerResponse) {
            var brv: BannerRecyclerView? = null

            // check response and append view
            // banner type: IMAGE_SINGLE = view pager, IMAGE_DUAL_MAIN = single image with list,
            // IMAGE_DUAL_SUB and IMAGE_LIST = list only
            for (group in response.bannerGroups) {
                when (group.bannerType) {
                    TypeBanner.IMAGE_DUAL_MAIN -> {
                        // hide viewpager
                        pagerContainer?.visibility = View.GONE
                        // show left & right list (one view and single list view)
                        listContainer?.visibility = View.VISIBLE

                        // [left]
                        // find area for one view presentations
                        if (group.bannerItems.isNotEmpty()) {
                            // Only the group's first item is used. Its other items are not added
                            // anywhere.
                            val item = group.bannerItems[0]

                            // banner image (left)
                            val bannerImage = listContainer?.findViewById<RoundRectImageView>(R.id.left_container)

                            // banner layout loaded and will be show one & list
                            if (bannerImage != null) {
                                // set on-click listener
                                bannerImage.setOnClickListener(BannerItemClickListener(item, this@BannerFragment, response))

                                // load image
                                Glide.with(ActivityTracker.currentActivity).load(item.imageUrl).asBitmap().into(bannerImage)
                            }

                            // banner image not in layout (the list gets the item instead)
                            else {
                                // construct normal recycler view
                                if (brv == null) {
                                    // Created once, so that every list-type group fills the same
                                    // view.
                                    brv = BannerRecyclerView(context)
                                }

                                // set response data from api call
                                brv?.apply {
                                    setFullResponseData(response)
                                }

                                // append image item to recycler view
                                brv?.apply {
                                    listAdapter.apply {
                                        // The item goes into the list as SQUARE when the layout
                                        // has no left image view.
                                        contentList.add(BannerEntry(BannerAdapter.ItemTemplate.SQUARE, item))
                                        notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                        // [right]
                        // the list view is attached to the right container after the loop
                    }

                    TypeBanner.IMAGE_SINGLE -> {
                        // hide list container
                        listContainer?.visibility = View.GONE
                        // show view pager
                        pagerContainer?.visibility = View.VISIBLE

                        // set up view pager
                        pagerContainer?.apply {
                            // set event listener
                            viewPagerCallback = this@BannerFragment.viewPagerCallback

                            // set full response items
                            setFullResponseData(response)

                            // load items to view pager
                            listAdapter.apply {
                                // a later load replaces the pages of the earlier one
                                contentList.clear()

                                // update first position, entire count for UI updates (auto-play and touch)
                                viewPagerCallback?.onItemChanged(0, group.bannerItems.size)

                                // add viewpager items
                                addItems(BannerAdapter.ItemTemplate.SQUARE, group.bannerItems)

                                // refresh data
                                notifyDataSetChanged()
                            }
                        }

                        // flags and view state
                        viewPagerCallback?.onVisibilityChanged(group.bannerItems.size > 1)
                    }

                    // Appends the group's items as LIST rows. Several such groups accumulate in
                    // the same list.
                    TypeBanner.IMAGE_DUAL_SUB, TypeBanner.IMAGE_LIST -> {
                        // hide viewpager
                        pagerContainer?.visibility = View.GONE
                        // show list container
                        listContainer?.visibility = View.VISIBLE

                        // construct normal recycler view
                        if (brv == null) {
                            brv = BannerRecyclerView(context)
                        }

                        // set response data from api call
                        brv?.apply {
                            setFullResponseData(response)
                        }

                        // load items to recycler view
                        brv?.apply {
                            listAdapter.apply {

                                // add list items
                                addItems(BannerAdapter.ItemTemplate.LIST, group.bannerItems)

                                // refresh data
                                notifyDataSetChanged()
                            }
                        }
                    }
                    TypeBanner.NOTICE_SINGLE -> {}
                }
            }

            // append recycler-view or existing view
            brv?.apply {
                // add recycler view into right container (will be shown when used list type presentation),
                // in place of the list of an earlier load
                listContainer?.findViewById<FrameLayout>(R.id.right_container)?.apply { removeAllViews() }
                    ?.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
        }
    }

    override fun onStateReady(savedInstanceState: Bundle?) {}

    override fun createView(inflater: LayoutInflater): View? {
        // With attachToRoot true, LayoutInflater returns the parent passed in. So root is this
        // view, and the layout params below apply to it.
        root = inflater.inflate(R.layout.nng_frag_main, this, true)
        // These are null if the inflated layout lacks the id, so later uses stay null-safe.
        listContainer = root.findViewById<ViewGroup>(R.id.banner_layout)
        pagerContainer = root.findViewById<BannerViewPager>(R.id.pager_layout)
        errorContainer = root.findViewById<CommonApiErrorLayout>(R.id.error_layout)

        // full-screen layout configs
        root.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }

        return root
    }

    override fun onViewReady(view: View?, savedInstanceState: Bundle?) {
        // Every time the view becomes ready, the banners are requested again.
        loadBanners()
    }

    /**
     * True only when the pager is visible, the list container is not, and the pager holds more
     * than one item. For example, a visible pager with 3 items and a hidden list gives true; with
     * 1 item it gives false.
     */
    override fun needsRefresh(): Boolean {
        if (listContainer != null && pagerContainer != null) {
            val listVisible = listContainer?.visibility == View.VISIBLE
            val viewpagerVisible = pagerContainer?.visibility == View.VISIBLE
            // A pager without an adapter counts as 0 items.
            val severalItems = (pagerContainer?.listAdapter?.itemCount ?: 0) > 1
            return viewpagerVisible && !listVisible && severalItems
        }
        return false
    }

    override fun onActive() {
        // Allows the next trackBannerView call to log again.
        sendSceneEnter = false
    }

    override fun onInactive() {
        // Logs the banner view when the page becomes inactive.
        trackBannerView()
    }

    override fun getTagName(): String = "BannerFragment"
}
