/*
 * Drives the welfare page once its async stub inflates: it binds the layout, then sets up a sheet
 * behavior over the list, two horizontal tab rows, the vertical welfare list, a header holder and
 * bottom, side and suspension task holders. Setup waits in onViewCreated until the root is
 * attached to a window, and most public methods return early while binding is still null. Callers
 * push data in through setters such as setWelfareItems, setNavigatorItems, setPageHeader and the
 * update task methods, which hand it to adapters and holders. Header movement reported by the
 * behavior drives the list background alpha and a cross-fade between the user-info and navigation
 * bars and the top tab row. The task holders share primaryTask and suspensionTask, and
 * updateSheetState picks whether the side or the suspension holder is visible.
 */
package com.tormelin.welfare.ui.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.WelfareItemCallback
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.view.RecyclerViewUtils
import com.tormelin.frame.FrameUtils
import com.tormelin.frame.inflate.AsyncStubHolder
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.welfare.R
import com.tormelin.welfare.data.NavigatorVo
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.data.WelfarePageHeaderVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.databinding.FragmentWelfareLayoutBinding
import com.tormelin.welfare.databinding.WcNoDataLayoutBinding
import com.tormelin.welfare.ui.adapter.WelfareAdapter
import com.tormelin.welfare.ui.adapter.WelfareItem
import com.tormelin.welfare.ui.adapter.navigationtab.WelfareTabAdapter
import com.tormelin.welfare.ui.dialog.WelfareRuleDialog
import com.tormelin.welfare.ui.holder.SignRewardListHolder
import com.tormelin.welfare.ui.view.behavior.WelfareBehavior
import com.tormelin.welfare.ui.view.holder.BottomFloatTaskHolder
import com.tormelin.welfare.ui.view.holder.SideTaskHolder
import com.tormelin.welfare.ui.view.holder.SuspensionTaskHolder
import com.tormelin.welfare.ui.view.holder.WelfareHeaderHolder
import com.tormelin.welfare.viewmodel.WelfareViewModel
import com.tormelin.welfare.widget.LinearVerticalLayoutManager
import app.welfare.ViewInterfaceProxy
import app.welfare.WelfareManager
import sign.SignDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.abs

class WelfareAsyncHolder(
    asyncViewStub: AsyncViewStub,
    private val mViewInterfaceProxy: ViewInterfaceProxy,
    private val callback: WelfareItemCallback,
    private val lifeScope: LifecycleCoroutineScope,
    private val topEventListener: WelfareHeaderHolder.HeaderCallback,
    private val topBarEnabled: Boolean,
    private val viewModel: WelfareViewModel,
    private val fragment: Fragment
) : AsyncStubHolder<Any>(asyncViewStub) {

    var pinned = false
    /**
     * Filled the first time showNoData inflates the error stub; later calls only toggle this
     * root's visibility.
     */
    private var noDataBinding: WcNoDataLayoutBinding? = null
    /**
     * Set in onViewCreated; a null value means the stub has not inflated yet, so most methods
     * return early.
     */
    var binding: FragmentWelfareLayoutBinding? = null
    /**
     * header区域是否准备好
     */
    var headerReady = false

    var bottomFloatHolder: BottomFloatTaskHolder? = null
    /**
     * Read by updateSheetState, by the side callback's onTaskChanged and onDismissed, and by
     * setupContent, which pairs it with primaryTask for the bottom float.
     */
    var suspensionTask: SuspensionTaskVo? = null
    /**
     * Run once by the next onResume and then cleared.
     */
    var onResumeTask: Runnable? = null

    private var topHeaderHolder: WelfareHeaderHolder? = null

    /**
     * Cached so that setupContent can bind a header that arrived before topHeaderHolder existed.
     */
    private var pageHeader: WelfarePageHeaderVo? = null

    var primaryTask: SuspensionTaskVo? = null

    /**
     * By default Kotlin lazy is synchronized, so only one adapter is created even when the
     * background prefetch in initWelfareListView is the first to touch it.
     */
    private val welfareAdapter: WelfareAdapter by lazy {
        WelfareAdapter(
            getContext(),
            callback, fragment
        )
    }

    /**
     * Shared by the lower tab row; setNavigatorItems changes its gap after it has been added.
     */
    private val listDecorator = SimpleHGapItemDecorator(
        WelfareManager.designWidthToPx(10f),
        WelfareManager.designWidthToPx(0f),
        WelfareManager.designWidthToPx(10f)
    )
    val tabAdapter: WelfareTabAdapter by lazy {
        WelfareTabAdapter(
            getContext(),
            callback
        )
    }
    val topTabAdapter: WelfareTabAdapter by lazy {
        WelfareTabAdapter(
            getContext(),
            callback
        )
    }
    /**
     * Used only by the top tab row; setNavigatorItems updates its gap together with listDecorator.
     */
    private val topTabDecorator = SimpleHGapItemDecorator(
        WelfareManager.designWidthToPx(0f),
        WelfareManager.designWidthToPx(0f),
        WelfareManager.designWidthToPx(10f)
    )

    /**
     * Dereferences binding when first used, so it must not be touched before onViewCreated has
     * run.
     */
    private val signRewardHolder by lazy {
        SignRewardListHolder(
            asyncViewStub.context,
            mViewInterfaceProxy.getStatusBarHeight(),
            binding!!.signRewardListStub
        )
    }

    /**
     * Dragging is disabled here; setupBehavior fills in maxPeek and the listener, and initBehavior
     * sets minPeek.
     */
    val behavior: WelfareBehavior by lazy {
        WelfareBehavior(asyncViewStub.context).apply {
            canDrag = false
        }
    }

    init {
        // Kotlin runs property initializers in declaration order, so the members declared below,
        // bottomFloatListener included, are assigned only after initStub returns.
        initStub()
    }

    private val bottomFloatListener = object : BottomFloatTaskHolder.Listener {
        // Reaching the bottom makes the sheet state be worked out again; leaving the bottom does
        // nothing.
        override fun onBottomChanged(isBottom: Boolean) {
            if (isBottom) {
                updateSheetState()
            }
        }

        // Closing the bottom float hides both the side and the suspension holders.
        override fun onClose() {
            sideTaskHolder.hide()
            suspensionHolder.hide()
        }

    }

    /**
     * Like sideTaskHolder, this needs a non-null binding and a context that is an Activity when
     * first used.
     */
    private val suspensionHolder by lazy {
        SuspensionTaskHolder(
            binding!!.root,
            (getContext() as Activity).layoutInflater,
            SuspensionTaskCallback()
        )
    }

    private val sideTaskHolder by lazy {
        SideTaskHolder(
            binding!!.root,
            (getContext() as Activity).layoutInflater,
            SideTaskCallback()
        )
    }



    private inner class SuspensionTaskCallback : SuspensionTaskHolder.Callback {
        override fun getStatusBarHeight(): Int {
            return mViewInterfaceProxy.getStatusBarHeight()
        }

        override fun onTaskClick(view: View, taskData: SuspensionTaskVo) {
            // A taskStatus of 1 requests the reward; any other status forwards the task's action
            // to attachClick.
            if (taskData.taskStatus == 1) {
                viewModel.requestSuspensionTaskReward(taskData)
            } else {
                viewModel.attachClick(view, taskData.btnNdaction)
            }
        }

        override fun onRefresh() {
            viewModel.loadPageData()
        }

        /**
         * Pairs the fixed primaryTask with the suspension holder's new task for the bottom float.
         */
        override fun onTaskChanged(nextTask: SuspensionTaskVo?) {
            bottomFloatHolder?.show(
                BottomFloatTaskHolder.TaskPair(
                    primaryTask,
                    nextTask
                )
            )

        }
    }

    private inner class SideTaskCallback : SideTaskHolder.Callback {
        override fun getStatusBarHeight(): Int {
            return mViewInterfaceProxy.getStatusBarHeight()
        }

        override fun onTaskClick(view: View, taskData: SuspensionTaskVo) {
            if (taskData.taskStatus == 1) {
                viewModel.requestSuspensionTaskReward(taskData)
            } else {
                viewModel.attachClick(view, taskData.btnNdaction)
            }
        }

        override fun onRefresh() {
            viewModel.loadPageData()
        }

        /**
         * The side holder supplies the primary slot here, and the current suspensionTask fills the
         * second slot.
         */
        override fun onTaskChanged(task: SuspensionTaskVo?) {
            bottomFloatHolder?.show(
                BottomFloatTaskHolder.TaskPair(
                    task,
                    suspensionTask
                )
            )
        }

        override fun onDismissed() {
            // Before setupContent has created the bottom float, dismissal does nothing.
            val holder = bottomFloatHolder ?: return
            // The suspension holder comes back only if a suspension task exists and the bottom
            // float is not already showing.
            if (suspensionTask != null && !holder.isShowing) {
                suspensionHolder.show()
            }
        }

        override fun onStateChanged() {
            updateSheetState()
        }

    }



    override fun bindData(view: View?, data: Any?) {
       
    }

    override fun onViewCreated(view: View) {
        binding = FragmentWelfareLayoutBinding.bind(view)
        // Setup posts to views and relies on measured sizes, so it runs only once the root is
        // attached; a later attach removes the listener so setup runs just once.
        if (ViewCompat.isAttachedToWindow(view)) {
            // runCatching swallows any exception from setup, which leaves the page partly
            // initialized instead of crashing.
            runCatching {
                setupContent()
                bindQuestionButton()
            }
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)
                    runCatching {
                        setupContent()
                        bindQuestionButton()
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
    }

    override fun onRefresh() {
        refreshWelfareList()
    }

    fun showNoData() {
        // With no binding yet the call is dropped, so callers cannot queue the no-data state
        // early.
        val binding = binding ?: return
        noDataBinding?.let {
            it.root?.visibility = View.VISIBLE
        } ?: binding.errorPageCommon
            .inflate()
            .let {
                noDataBinding = WcNoDataLayoutBinding.bind(it)
                noDataBinding?.root?.visibility = View.VISIBLE
            }
    }

    fun hideNoData() {
        noDataBinding?.root?.visibility = View.GONE
    }

    private fun setupContent() {
        val b = binding ?: return
        // Posted so that the status bar padding is applied after the navigation bar has been laid
        // out.
        b.navigationBar.post { applyStatusBarPadding(this, b) }
        b.root.setBackgroundColor(WelfareManager.config.pageBackgroundColor())
        initBehavior()
        initTabLists()
        initWelfareListView()
        topHeaderHolder = WelfareHeaderHolder(b, topBarEnabled)
        topHeaderHolder?.setCallback(topEventListener)
        // Binds a header that setPageHeader stored before this holder existed.
        pageHeader?.let { topHeaderHolder?.bindHeader(it) }
        bottomFloatHolder = BottomFloatTaskHolder(
            b.bottomFloatStub,
            viewModel,
            bottomFloatListener
        )
        // Applies any tasks that were set before the bottom float holder existed.
        updateBottomFloat(primaryTask, suspensionTask)
    }

    private fun initWelfareListView() {
        val b = binding ?: return
        // The coroutine holds only a weak reference, so pending prefetch work does not keep this
        // holder alive; if the holder is collected, both the creation and the handoff are skipped.
        val weakStub = WeakReference(this)
        // 在后台预先创建列表项，再回到主线程交给适配器
        lifeScope.launch(SupervisorJob() + Dispatchers.Default) {
            // Item holders are built on Dispatchers.Default and then handed to the adapter on
            // Main, where views may be touched.
            val createPreHolder = weakStub.get()?.welfareAdapter?.createTaskHolders()
            if (createPreHolder != null) {
                withContext(Dispatchers.Main) {
                    weakStub.get()?.welfareAdapter?.putHolders(createPreHolder)
                }
            }
        }
        b.welfareList.adapter = this.welfareAdapter
        b.welfareList.layoutManager = LinearVerticalLayoutManager(getContext())
        b.welfareList.addItemDecoration(
            SimpleHGapItemDecorator(
                WelfareManager.dpToPx(14f),
                WelfareManager.dpToPx(12f),
                WelfareManager.dpToPx(8f)
            )
        )

        b.welfareList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // A newState of 0 is RecyclerView.SCROLL_STATE_IDLE, so the bottom float learns
                // when scrolling stops.
                bottomFloatHolder?.setScrollIdle(newState == 0)

                //滑动状态结束后刷新列表
                if (newState == 0) {
                    RecyclerViewUtils.refreshVisibleItems(b.welfareList)
                }
            }
        })

        b.welfareList.apply {
            val radius = WelfareManager.dpToPx(13f).toFloat()
            // The first four radii are 13dp and the last four are 0.
            val radii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            val drawable = DrawableUtils.createRoundDrawable(
                context,
                WelfareManager.config.listBackgroundColor(), radii
            )
            // The background starts fully transparent; updateListAlpha raises it as the header
            // moves.
            drawable.alpha = 0
            background = drawable
        }
    }


    fun initBehavior() {
        binding ?: return
        lifeScope.launch(SupervisorJob() + Dispatchers.Main) {
            // The first delay gives layout time to start before the status bar height and the
            // parent height are read.
            delay(100)
            val statusBarHeight = mViewInterfaceProxy.getStatusBarHeight()
            // For example, a 74dp minimum of 222px plus a 66px status bar gives minPeek 288, which
            // also becomes the list's bottom margin.
            behavior.minPeek = WelfareManager.dpToPx(74f).toFloat() + statusBarHeight
            val minPeek = behavior.minPeek
            (binding?.welfareList?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                minPeek.toInt()
            // 布局尚未测量完成时重试
            var hasDone: Boolean
            var time = 0
            // It tries at most 6 times, 16ms apart, and stops at the first attempt that finds
            // topRootView measured; if all six fail, no listener is attached.
            do {
                hasDone = setupBehavior()
                delay(16)
                time++
            } while (!hasDone && time < 6)

        }

    }

    /**
     * Returns false while topRootView has no height yet. On success it sets maxPeek to that
     * height, pushes the list down by the full height, installs the movement listener and attaches
     * the behavior to topRootView.
     */
    private fun setupBehavior(): Boolean {
        val b = binding ?: return false
        val parentHeight = b.topRootView.height.toFloat()
        if (parentHeight <= 0) {
            return false
        }
        behavior.maxPeek = parentHeight
        behavior.usePeekAmin = true
        (b.welfareList.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            behavior.minPeek.toInt()
        b.welfareList.translationY = behavior.maxPeek
        behavior.listener = object : WelfareBehavior.OrderStatusListener {

            // Worked out lazily on the first movement from maxPeek minus minPeek and then cached
            // in this listener instance.
            var totalY = 0

            override fun onHeaderMove(currencyMaxPeek: Float, top: Int) {
                if (totalY == 0) {
                    totalY = (behavior.maxPeek - behavior.minPeek).toInt()
                }

                if (totalY == 0) {
                    return
                }

                // For example, with maxPeek 2000 and minPeek 288, totalY is 1712; a top of 1712
                // gives moveUp 0, and a top of 712 gives moveUp 1000.
                val moveUp = totalY - top
                // 更新列表Alpha
                this@WelfareAsyncHolder.updateListAlpha(abs(moveUp))
                // 更新组件动画
                this@WelfareAsyncHolder.applyScrollFade(abs(moveUp), totalY)
            }
        }
        (b.topRootView.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            this.behavior = this@WelfareAsyncHolder.behavior
        }
        return true
    }

    /**
     * Below 10dp of travel the background stays invisible. Past that, the alpha grows at
     * 255·2/30dp per pixel, capped at 255 and floored at 60. For example, if 10dp is 30px and 30dp
     * is 90px, a diffY of 45 gives 255·(15·2/90)=85.
     */
    private fun updateListAlpha(diffY: Int) {
        val dp10 = WelfareManager.dpToPx(10f)
        val dp30 = WelfareManager.dpToPx(30f)
        val binding = binding ?: return
        if (diffY < dp10) {
            binding.welfareList.background?.alpha = 0
        } else {
            var alpha = (255 * ((diffY - dp10).toFloat() * 2 / dp30)).toInt()
            alpha = alpha.coerceAtMost(255)
            binding.welfareList.background?.alpha = alpha.coerceAtLeast(60)
        }
    }

    private fun initTabLists() {
        val binding = binding ?: return
        val tabTabClick = createTabClickListener()
        // Both tab rows share one click handler, so a tap behaves the same in either row.
        tabAdapter.setOnItemClickListener { view -> tabTabClick(view) }
        topTabAdapter.setOnItemClickListener { view -> tabTabClick(view) }

        with(binding) {
            tabList.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
            tabList.adapter = this@WelfareAsyncHolder.tabAdapter
            tabList.addItemDecoration(listDecorator)

            tabTopList.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
            tabTopList.adapter = this@WelfareAsyncHolder.topTabAdapter
            tabTopList.addItemDecoration(topTabDecorator)
        }

    }

    private fun createTabClickListener(): (View) -> Unit {
        return {
            // The tapped item's data is read from a view tag that the tab adapter is expected to
            // set.
            val data = it.getTag(R.id.style_click_wrap_data)
            it.getTag(R.id.style_click_position)
            if (data is NavigatorVo) {
                // A successorType of 1 opens the content as a link from the view; 2 treats the
                // content as a module type and scrolls the list to it.
                if (data.successorType == 1) {
                    WelfareManager.openWelfareFromView(it, data.successorContent)
                }
                if (data.successorType == 2) {
                    runCatching {
                        val binding = binding
                        if (binding != null) {
                            // A content that is not a number makes toInt throw, and runCatching
                            // swallows that, so the tap does nothing.
                            val modelType = data.successorContent?.toInt()
                            // 查找对应模块在列表中的位置
                            var modulePosition = -1
                            for (index in 0..welfareAdapter.itemCount) {
                                val item = welfareAdapter.getDataList()[index].module
                                if (item?.moduleType == modelType) {
                                    modulePosition = index
                                    break
                                }
                            }
                            if (modulePosition != -1) {
                                // The sheet is collapsed and any fling is stopped before jumping,
                                // so the scroll target does not move under the jump.
                                behavior.setExpanded(false, true)
                                binding.welfareList.stopScroll()
                                val layoutManager = binding.welfareList.layoutManager
                                if (layoutManager is LinearVerticalLayoutManager) {
                                    scrollToPositionSmooth(binding.welfareList, layoutManager, modulePosition)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * There are three cases. Take visible items 3..7: a target of 2 uses a posted
     * scrollToPosition; a target of 5 scrolls by its top offset so it lands at the top edge; a
     * target of 10 uses scrollToPositionWithOffset(10, 0). None of these animate.
     */
    private fun scrollToPositionSmooth(view: RecyclerView, layoutManager: LinearLayoutManager, moveToPosition: Int) {
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        val lastPosition = layoutManager.findLastVisibleItemPosition()
        when {
            moveToPosition <= firstPosition -> view.post { layoutManager.scrollToPosition(moveToPosition) }
            moveToPosition <= lastPosition -> {
                val targetView = layoutManager.findViewByPosition(moveToPosition)
                val scrollAmount = targetView?.top ?: 0
                view.scrollBy(0, scrollAmount)
            }
            else -> layoutManager.scrollToPositionWithOffset(moveToPosition, 0)
        }
    }

    private fun refreshWelfareList() {
        RecyclerViewUtils.refreshVisibleItems(binding?.welfareList)
    }

    fun scrollListToTop() {
        val b = binding ?: return
        b.welfareList.stopScroll()
        val layoutManager = b.welfareList.layoutManager
        if (layoutManager is LinearVerticalLayoutManager) {
            layoutManager.scrollToPosition(0)
        }
        // Expands the sheet after the list has been moved to its first item.
        behavior.setExpanded(true, true)
    }

    fun refreshSignItem(signDto: SignDto) {
        var signPosition = -1
        // Only the first item with view type 2 is updated; if there is none, nothing is notified.
        for (i in 0 until welfareAdapter.itemCount) {
            if (welfareAdapter.getItemViewType(i) == 2) {
                signPosition = i
                welfareAdapter.getItem(i).updateSign(signDto)
                break
            }
        }
        if (signPosition != -1) {
            welfareAdapter.notifyItemChanged(signPosition)
        }
    }

    /**
     * Replaces item t in place with its sub-items. For example, [A,B,C] with B expanding to
     * [B1,B2] becomes [A,B1,B2,C], notified as one removal at 1 and an insertion of 2 at 1. The
     * view argument is not used.
     */
    fun replaceItem(v: View, t: WelfareItem?) {
        t ?: return
        val items = t.getSubItems() ?: return
        val adapterItems = welfareAdapter.getDataList() ?: return
        val oldIndex = adapterItems.indexOf(t)
        if (oldIndex > -1) {
            runCatching {
                adapterItems.removeAt(oldIndex)
                adapterItems.addAll(oldIndex, items)
            }
            welfareAdapter.notifyItemRemoved(oldIndex)
            welfareAdapter.notifyItemRangeInserted(oldIndex, items.size)
            //更新列表标记
            viewModel.setSuspended(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The bottom float is hidden on pause; nothing here shows it again on resume.
        hideBottomFloat()
    }

    override fun onResume() {
        super.onResume()
        // The task (observers and first load) runs once; later resumes are handled by the page.
        onResumeTask?.run()
        onResumeTask = null
    }

    private fun applyStatusBarPadding(holder: WelfareAsyncHolder, b: FragmentWelfareLayoutBinding) {
        val top = holder.mViewInterfaceProxy.getStatusBarHeight()
        (b.navigationBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = top
            b.navigationBar.requestLayout()
        }
        // The top tab row is padded by the status bar height so that it sits below the status bar
        // once it fades in.
        b.tabTopGroup.setPadding(0, top, 0, 0)
        b.userInfoGroup.visibility = View.VISIBLE
    }

    private fun bindQuestionButton() {
        val b = binding ?: return
        b.questionImgTop.setOnClickListener {
            showRuleDialog()
        }
    }

    private fun showRuleDialog() {
        // Only a FragmentActivity context with non-empty header content shows the dialog;
        // otherwise the tap is ignored.
        val activity = getContext() as? FragmentActivity ?: return
        val manager = activity.supportFragmentManager ?: return
        val content = viewModel.headerLiveData.value?.content
        if (content.isNullOrEmpty()) {
            return
        }

        val s = viewModel.headerLiveData.value?.content
        WelfareRuleDialog(s!!).showForced(manager, "rule_dialog")
    }

    private fun hideBottomFloat() {
        bottomFloatHolder?.hide()
    }

    /**
     * Guarded by binding because the lazy holders below dereference it on first use.
     */
    fun resetHolders() {
        binding ?: return
        sideTaskHolder.reset()
        suspensionHolder.setTask(null)
        suspensionHolder.hide()
    }

    fun setWelfareItems(items: java.util.ArrayList<WelfareItem>?) {
        welfareAdapter.setDataList(items)
        welfareAdapter.resetState()
        // Refreshing the visible items is posted to the root so it runs after the new data set has
        // been laid out.
        FrameUtils.post(binding?.root) {
            refreshWelfareList()
        }
    }

    fun bindSignRewards(view: View, rewards: java.util.ArrayList<WelfareSignRewardInfoVo>?) {
        signRewardHolder.show(view, rewards)
    }

    /**
     * Calling this creates the sign reward holder if it does not exist yet, so binding must
     * already be set.
     */
    fun hasSignRewards(): Boolean = signRewardHolder.isShowing()

    fun setNavigatorItems(items: java.util.ArrayList<NavigatorVo>?) {
        tabAdapter.setDataList(items)
        topTabAdapter.setDataList(items)
        // Three or fewer tabs (a null list counts as zero) get a 10dp gap; more tabs get 7dp.
        val isSmall = if ((items?.size ?: 0) <= 3) 10f else 7f
        listDecorator.setGap(WelfareManager.dpToPx(isSmall))
        topTabDecorator.setGap(WelfareManager.dpToPx(isSmall))
    }

    fun setPageHeader(it: WelfarePageHeaderVo) {
        topHeaderHolder?.bindHeader(it)
        pageHeader = it
    }

    fun updateSideTask(data: SuspensionTaskVo?) {
        binding ?: return
        sideTaskHolder.bindData(data)
    }

    fun updateFloatTask(data: SuspensionTaskVo?) {
        binding ?: return
        suspensionHolder.bindTask(data)
    }

    private fun updateSheetState() {
        // The suspension holder wins when the side holder has no data or is collapsed and a
        // suspension task exists; otherwise the side holder is shown and the suspension holder
        // hidden.
        if ((sideTaskHolder.getData() == null || sideTaskHolder.isCollapsed()) && suspensionTask != null) {
            if (!suspensionHolder.isShown()) {
                suspensionHolder.show()
                sideTaskHolder.hide()
            }
        } else if (!sideTaskHolder.isShowing()) {
            sideTaskHolder.show()
            suspensionHolder.hide()
        }
    }

    /**
     * While the bottom float is detached, it collapses if it was closed or both tasks are null and
     * is shown otherwise; when attached, it is always shown with the pair.
     */
    fun updateBottomFloat(primaryTask: SuspensionTaskVo?, nextTask: SuspensionTaskVo?) {
        val holder = bottomFloatHolder ?: return
        if (holder.isDetached()) {
            val data = BottomFloatTaskHolder.TaskPair(
                primaryTask,
                nextTask
            )
            if (holder.isClosed() || (data.secondaryTask == null && data.primaryTask == null)) {
                holder.collapse(data)
            } else {
                holder.show(data)
            }
        } else {
            holder.show(
                BottomFloatTaskHolder.TaskPair(
                    primaryTask,
                    nextTask
                )
            )
        }
    }

    /**
     * Acts only when the suspension holder is visible, a suspension task is stored, the new one is
     * null and the bottom float is detached; it does not change the suspensionTask field.
     */
    fun updateSuspensionTask(b: SuspensionTaskVo?, sus: SuspensionTaskVo?) {
        binding ?: return
        val holder = bottomFloatHolder ?: return
        if (suspensionHolder.isShown() && suspensionTask != null && sus == null) {
            if (holder.isDetached()) {
                holder.show(
                    BottomFloatTaskHolder.TaskPair(
                        b,
                        sus
                    )
                )
            }
        }
    }

    
    /**
     * The user-info and navigation bars fade from alpha 1 at 60dp of travel to 0 at 85dp and go
     * invisible below 0.1, which happens past 82.5dp, while the top tab row is then shown. The tab
     * row's alpha ramps from 75dp over min(30dp, totalY-75dp) and is left unchanged at or below
     * 75dp.
     */
    private fun applyScrollFade(moveUp: Int, totalY: Int) {
        if (!headerReady) {
            return
        }
        val b = binding ?: return
        val threshold1 = WelfareManager.dpToPx(60f)
        val threshold2 = WelfareManager.dpToPx(25f)
        val threshold3 = WelfareManager.dpToPx(30f)
        val peek = WelfareManager.dpToPx(75f)
        var showTopThreshold = totalY - peek
        if (threshold3 < showTopThreshold) {
            showTopThreshold = threshold3
        }
        val dy = moveUp - peek

        if (dy > 0) {
            val progress = (dy.toFloat() / showTopThreshold).coerceAtMost(1f)
            b.tabTopGroup.alpha = progress
        }

        val alpha = (1 - ((moveUp.toFloat() - threshold1) / threshold2)).coerceAtMost(1f)
        b.userInfoGroup.alpha = alpha
        b.navigationBar.alpha = alpha

        if (alpha < 0.1f) {
            b.userInfoGroup.visibility = View.INVISIBLE
            b.navigationBar.visibility = View.INVISIBLE
            b.tabTopGroup.visibility = View.VISIBLE
        } else {
            b.userInfoGroup.visibility = View.VISIBLE
            b.navigationBar.visibility = View.VISIBLE
            b.tabTopGroup.visibility = View.GONE
        }
    }
}
