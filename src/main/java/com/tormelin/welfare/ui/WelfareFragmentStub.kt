/*
 * Runs the welfare center page for a host Fragment. It inflates the layout once and gives a
 * WelfareAsyncHolder the list callbacks and a header callback. It then passes WelfareViewModel
 * LiveData values to the holder and to a set of dialogs. User actions come back through the
 * WelfareCallback built in createCallback and go to the ViewModel; results return as LiveData and
 * open, rebind or dismiss dialogs, each found again by a fixed tag in the activity's support
 * FragmentManager. A lifecycle observer registered in init measures how long the page was paused
 * and, through a click tag left on a view, reports browsing, completes a task or reloads data on
 * resume.
 */
package com.tormelin.welfare.ui

import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import com.tormelin.welfare2.WelfareCallback
import callback.WelfareLinkInfo
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.welfare.R
import com.tormelin.welfare.WelfareSignHelper
import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.data.TaskResultWrapper
import com.tormelin.welfare.data.TaskVo
import com.tormelin.welfare.data.WelfareFullSignRewardInfoVo
import com.tormelin.welfare.data.WelfarePageHeaderVo
import com.tormelin.welfare.data.WelfareSignGetRewardDataVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.databinding.FragmentWelfareAsyncLayoutBinding
import com.tormelin.welfare.ui.adapter.WelfareListItem
import com.tormelin.welfare.ui.dialog.AutoExchangeGiftDialog
import com.tormelin.welfare.ui.dialog.RewardObtainDialog
import com.tormelin.welfare.ui.dialog.SignDialog
import com.tormelin.welfare.ui.dialog.SignDialogPresenter
import com.tormelin.welfare.ui.dialog.SignResultDialog
import com.tormelin.welfare.ui.dialog.TaskStepResultDialog
import com.tormelin.welfare.ui.view.WelfareAsyncHolder
import com.tormelin.welfare.ui.view.holder.WelfareHeaderHolder
import com.tormelin.welfare.viewmodel.WelfareViewModel
import app.welfare.ViewInterfaceProxy
import app.welfare.WelfareManager
import sign.SignDto
import java.lang.ref.WeakReference

// 福利中心页面内容代理, 由宿主 Fragment 组合持有
class WelfareFragmentStub(fragment: Fragment) {

    /**
     * The show, update and dismiss methods below find each dialog again by these tags, so a tag
     * must match across all of them. The mode 1 and mode 2 RewardObtainDialog share
     * signObtainListDialogTag, and showing either one dismisses whichever is already present.
     */
    companion object {
        private const val signDialogTag = "sign_dialog"
        private const val signResultDialogTag = "sign_result_dialog"
        private const val signObtainListDialogTag = "sign_obtain_list_dialog"
        private const val taskResultDialogTag = "task_result_dialog"
        private const val taskProgressResultDialogTag = "task_progress_result_dialog"
        private const val giftCountTag = "gift_count"
        const val ruleDialogTag = "rule_dialog"
    }

    /**
     * Read at call time by the ViewModel lookup, lifecycle checks and dialog lookups, while
     * context, stateController and the observer registration use the constructor argument only
     * once.
     */
    var fragment: Fragment = fragment

    private lateinit var layoutBind: FragmentWelfareAsyncLayoutBinding
    private var asyncHolder: WelfareAsyncHolder? = null
    /**
     * Read once at construction, so it stays null if the fragment was not yet attached at that
     * moment.
     */
    private val context: Context? = fragment.context
    /**
     * Fetched on first use with the fragment as ViewModelStoreOwner, so the model is scoped to
     * that fragment.
     */
    private val viewModel: WelfareViewModel by lazy { ViewModelProvider(this.fragment)[WelfareViewModel::class.java] }
    /**
     * Copied from each non-null header; 0 leads to onUserVisibilityChanged(true) in the header
     * observer, and any other value leads to false.
     */
    var subjectColor = 0

    // 页面状态控制器
    private val stateController: ViewInterfaceProxy = ViewInterfaceProxy(fragment)

    // 页面数据是否已加载, 同步到 WelfareAsyncHolder
    var suspended = false
        set(value) {
            // Pushed into the holder as headerReady; with no holder (before getRootView or after
            // destroyHolder) only the field changes. It becomes true on the first non-null page
            // data and nothing here sets it back.
            field = value
            asyncHolder?.headerReady = value
        }

    /**
     * Only the initial headerReady handed to the holder constructor; later changes do not reach
     * the holder, unlike suspended.
     */
    var headerReady = false

    /**
     * False while no holder exists; otherwise whatever the holder reports for hasSignRewards.
     */
    val isHolderLoaded : Boolean get(){
       return asyncHolder?.hasSignRewards() ?: false
    }

    // 创建界面视图
    fun getRootView(): View {
        // Later calls return the same root, and the holder, callbacks and onResumeTask are built
        // only on the first call.
        if (!this::layoutBind.isInitialized) {
            layoutBind = FragmentWelfareAsyncLayoutBinding.inflate(fragment.layoutInflater)
            val headerCallback = object : WelfareHeaderHolder.HeaderCallback {
                override fun onCountDownFinish() {
                    // When the header countdown ends, only the header data is reloaded, not the
                    // whole page.
                    viewModel.refreshHeaderData()
                }

                override fun onCdvClick(id: Long, headerVo: WelfarePageHeaderVo) {
                    // 展示礼物数量弹窗
                    fragment.activity?.supportFragmentManager?.let {
                        // Shown under giftCountTag so that updateGiftCount can find it and refresh
                        // it when the next header arrives.
                        AutoExchangeGiftDialog(headerVo).showForced(it, giftCountTag)
                    }
                }

                override fun onExpand() {
                    // 滚动列表至顶部
                    asyncHolder?.scrollListToTop()
                }

                override fun onCollapse() {
                    // Collapsing the header closes the whole host activity.
                    finishActivity()
                }
            }

            // The holder keeps onResumeTask; with the stub held weakly, the runnable does nothing
            // once the stub has been collected.
            val weakContext = WeakReference(this)
            asyncHolder = WelfareAsyncHolder(
                layoutBind.welfareAsyncStub,
                stateController,
                createCallback(),
                fragment.lifecycle.coroutineScope,
                headerCallback,
                headerReady,
                viewModel,
                fragment,
            ).apply {
                // Observers are registered only when the holder runs this task, followed by a page
                // load with isEntered true; before that, no LiveData value reaches this stub.
                onResumeTask = Runnable {
                    weakContext.get()?.observeViewModel()
                    weakContext.get()?.updateViewModelState(true)
                }
                bindData(true)
            }
        }
        return layoutBind.root
    }

    private fun observeViewModel() {
        // Every observer uses the fragment as lifecycle owner, so values arrive only while it is
        // at least STARTED, and the observers are removed when it is destroyed.
        viewModel.loadingLiveData.observe(fragment) { isLoading ->
            if (isLoading){
                stateController.onPageShown()
            }else{
                stateController.onPageHidden()
            }
        }
        viewModel.headerLiveData.observe(fragment) { headerDto ->
            if (headerDto != null) {
                asyncHolder?.setPageHeader(headerDto)
                updateGiftCount(headerDto)
                subjectColor = headerDto.subjectColor
                if (subjectColor == 0){
                    stateController.onUserVisibilityChanged(true)
                }else{
                    stateController.onUserVisibilityChanged(false)
                }
            }
        }
        viewModel.pageLiveData.observe(fragment) { pageData ->
            if (pageData != null) {
                // Marks the page as loaded, which from here on stops loadingStateLiveData from
                // toggling the no-data view and changes the short-absence branch in onResume.
                suspended = true
                asyncHolder?.behavior?.canDrag = true
                asyncHolder?.updateBottomFloat(
                    pageData.suspensionTask,
                    pageData.waitClaimTask
                )
                asyncHolder?.updateSuspensionTask(
                    pageData.suspensionTask,
                    pageData.waitClaimTask
                )
                asyncHolder?.suspensionTask = pageData.suspensionTask
                asyncHolder?.primaryTask = pageData.waitClaimTask
                asyncHolder?.updateFloatTask(pageData.waitClaimTask)
                asyncHolder?.updateSideTask(pageData.suspensionTask)
                asyncHolder?.setNavigatorItems(pageData.navigators)
            }
        }
        // Only acts before the first page data: loading hides the no-data view, and a load that
        // finishes first shows it.
        viewModel.loadingStateLiveData.observe(fragment) { isLoading ->
            if (!suspended) {
                if (isLoading) {
                    clearHolderState()
                } else {
                    resetHolder()
                }
            }
        }
        viewModel.listLiveData.observe(fragment) { list ->
            if (list != null) {
                // Any non-null list hides the no-data view before the items are set, even an empty
                // list.
                clearHolderState()
                asyncHolder?.setWelfareItems(list)
                // The sign dialog is driven by the first item with viewType 2 and a signDto; a
                // list without such an item leaves the dialog untouched.
                list.firstOrNull { it.viewType == 2 && it.signDto != null }
                    ?.let { signItem ->
                        showSignDialog(signItem.signDto, signItem.module?.sensorsData)
                        // showSignDialog sets signDialogShown before it checks for an activity,
                        // and an earlier call may already have set it, so this can run without a
                        // dialog having just been shown. With force true it may dismiss the
                        // visible dialog; see updateSignDialog.
                        if (signDialogShown) {
                            updateSignDialog(signItem.signDto!!, force = true)
                        }
                    }
            }
        }
        viewModel.signInfoLiveData.observe(fragment) { signInfo ->
            applySignInfo(signInfo)
        }
        viewModel.makeUpResultLiveData.observe(fragment) { makeUpData ->
            val fragmentManager = fragment.activity?.supportFragmentManager
            // The result dialog opens only when the make-up result has at least one check-in
            // reward, and the reward obtain dialog is dismissed first so the two do not stack.
            if (makeUpData != null && fragmentManager != null && !makeUpData.checkInRewardList.isNullOrEmpty()) {
                dismissSignObtainDialog()
                SignResultDialog(makeUpData.checkInRewardList!!).showForced(fragmentManager, signResultDialogTag)
            }
        }
        viewModel.extRewardLiveData.observe(fragment) { rewardData ->
            val fragmentManager = fragment.activity?.supportFragmentManager ?: return@observe
            if (rewardData == null) {
                val dialog = fragmentManager.findFragmentByTag(signObtainListDialogTag) as? RewardObtainDialog
                if (dialog?.isVisible == true) {
                    dialog.dismissAllowingStateLoss()
                }
                return@observe
            }
            val dialog = fragmentManager.findFragmentByTag(signObtainListDialogTag) as? RewardObtainDialog
            // Non-null data only rebinds an obtain dialog that is visible and in mode 1; in every
            // other case the value is dropped and no dialog opens.
            if (dialog?.isMakeUpData == 1 && dialog.isVisible) {
                dialog.bindMakeUpData(rewardData)
                return@observe
            }
        }

        viewModel.taskResultLiveData.observe(fragment) { resultData ->
            if (resultData != null) {
                showTaskProgressResult(resultData)
            }
        }

        // A null or empty reward list opens nothing.
        viewModel.signRewardsLiveData.observe(fragment) { rewardList ->
            if (rewardList != null && rewardList.isNotEmpty()) {
                showTaskResultDialog(rewardList)
            }
        }
    }

    /**
     * The holder's sign item is refreshed before the dialog, and force stays false, so this path
     * only updates a visible sign dialog and never dismisses it.
     */
    private fun applySignInfo(signInfo: SignDto?) {
        if (signInfo == null) {
            return
        }
        bindSignInfoToHolder(signInfo)
        updateSignDialog(signInfo)
    }

    /**
     * resetHolder shows the no-data view and clearHolderState hides it; both do nothing when there
     * is no holder.
     */
    private fun resetHolder() {
        asyncHolder?.showNoData()
    }

    private fun clearHolderState() {
        asyncHolder?.hideNoData()

    }

    /**
     * Callers here pass true only from onResumeTask and from onResume when page data never arrived
     * after a short absence; the other reloads pass false.
     */
    private fun updateViewModelState(isEntered: Boolean = false) {
        viewModel.loadPageDataDefault(isEntered)
    }

    /**
     * The duration is the milliseconds between the last pause and the resume, as measured by the
     * lifecycle observer.
     */
    private fun recordBrowse(duration : Long , windowLink : WelfareLinkInfo){
        viewModel.requestBrowseResult(duration, windowLink)
    }

    /**
     * Called from onResume once the absence exceeded the task's browsingSeconds.
     */
    private fun requestTask(vo : TaskVo){
        viewModel.browseTaskComplete(vo)
    }

    private fun markTaskForBrowsing(vo: TaskVo) {
        // Tracking is switched off first and back on only for task type 121. For any other task,
        // no tag is stored and tracking stays off. The tag goes on fragment.view, where onResume
        // reads it; with no view, nothing is recorded.
        WelfareManager.setEnabled(false)
        if (vo.taskType != 121) {
            return
        }
        val view = fragment.view ?: return
        view.setTag(R.id.style_click_wrap_data, vo)
        WelfareManager.setEnabled(true)
    }

    // 展示签到弹窗
    private fun showSignDialog(signInfo: SignDto?, sensors: String?) {
        // Fragment 未处于 RESUMED 时不展示
        if (!fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (signInfo == null) {
            return
        }
        if (signInfo.info() == null) {
            return
        }
        // With an empty auto check-in list, the dialog is skipped if the user signed today or it
        // was already requested; a non-empty list shows it anyway. For example, hasSignToday true
        // with one auto reward still opens it.
        val autoRewardEmpty = signInfo.info().autoCheckInRewardList.isNullOrEmpty()
        val hasSigned = signInfo.info().hasSignToday
        if (autoRewardEmpty) {
            if (hasSigned || signDialogShown) {
                return
            }
        }
        // Set before the activity check and never cleared in this class, so for the empty-reward
        // case it is a one-shot flag per stub.
        signDialogShown = true
        val activity = fragment.activity ?: return
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager == null) {
            return
        }
        // The creator returns null when it gets no activity. Otherwise the presenter receives this
        // stub, the shared ViewModel, the sensors string and this sign info.
        DialogFragmentHelper.show(
            fragment.activity,
            object : DialogFragmentHelper.DialogCreator {
                override fun create(activity: FragmentActivity?): DialogFragment? {
                    if (activity == null) {
                        return null
                    }
                    val presenter = SignDialogPresenter(activity, this@WelfareFragmentStub)
                    presenter.viewModel = viewModel
                    presenter.sensors = sensors
                    presenter.signDto = signInfo
                    val dialog = SignDialog()
                    dialog.presenter = presenter
                    return dialog
                }
            },
            signDialogTag,
        )
    }

    private fun showTaskResultDialog(list: ArrayList<WelfareSignRewardInfoVo>) {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        // Any progress result dialog is closed before the reward list dialog opens.
        dismissProgressResultDialog()
        val dialog = SignResultDialog(list)
        dialog.showForced(fragmentManager, taskResultDialogTag)
    }

    private fun showTaskProgressResult(resultData: TaskResultWrapper) {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        // A visible progress dialog is rebound with the new result; a missing or hidden one leads
        // to a new dialog under the same tag.
        val dialog = fragmentManager.findFragmentByTag(taskProgressResultDialogTag) as? TaskStepResultDialog
        if (dialog?.isVisible == true) {
            dialog.bindResult(resultData)
        } else {
            TaskStepResultDialog(resultData, viewModel, this@WelfareFragmentStub)
                .showForced(fragmentManager, taskProgressResultDialogTag)
        }

    }

    private fun showRewardObtainDialog(rewardData: WelfareSignGetRewardDataVo?) {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        if (rewardData == null) {
            dismissSignObtainDialog()
        } else {
            val dialog = fragmentManager.findFragmentByTag(signObtainListDialogTag) as? RewardObtainDialog
            // 用以区分补签与领取
            if (dialog != null && dialog.isMakeUpData == 1 && dialog.isVisible) {
                dialog.bindMakeUpData(rewardData)
            } else {
                // Any other obtain dialog, including a mode 2 one, is dismissed before a fresh
                // mode 1 dialog is shown.
                dialog?.dismissAllowingStateLoss()
                RewardObtainDialog(rewardData, viewModel, 1, "")
                    .showForced(fragmentManager, signObtainListDialogTag)
            }
        }
    }

    private fun showFullSignReward(rewardData: WelfareFullSignRewardInfoVo) {
        // requireActivity throws IllegalStateException when the fragment has no activity; that and
        // any other exception in this block end in a printed stack trace.
        runCatching {
            val rewardInfo = WelfareSignHelper.buildSignRewardData(fragment.requireActivity(),rewardData)
            // runCatching is inline, so this return leaves showFullSignReward itself.
            val fragmentManager = fragment.activity?.supportFragmentManager ?: return
            val dialog = fragmentManager.findFragmentByTag(signObtainListDialogTag) as? RewardObtainDialog
            // Mirrors showRewardObtainDialog with mode 2: a visible mode 2 dialog is rebound, and
            // anything else is replaced.
            if (dialog != null && dialog.isMakeUpData == 2 && dialog.isVisible) {
                dialog.bindMakeUpData(rewardInfo)
            } else {
                dialog?.dismissAllowingStateLoss()
                RewardObtainDialog(rewardInfo, viewModel, 2, "")
                    .showForced(fragmentManager, signObtainListDialogTag)
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    private fun bindSignInfoToHolder(signInfo: SignDto) {
        asyncHolder?.refreshSignItem(signInfo)
    }

    private fun dismissProgressResultDialog() {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        val dialog = fragmentManager.findFragmentByTag(taskProgressResultDialogTag) as? DialogFragment
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
        }
    }

    private fun dismissSignObtainDialog() {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        val dialog = fragmentManager.findFragmentByTag(signObtainListDialogTag) as? DialogFragment
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
        }
    }

    private fun updateSignDialog(signInfo: SignDto, force: Boolean = false) {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        val dialog = fragmentManager.findFragmentByTag(signDialogTag) as? SignDialog
        if (dialog != null) {
            // With force false, the dialog is never dismissed. With force true, it is dismissed
            // when btnType is not 1, 3 or 4 and tipText is empty; a null btnInfo counts as none of
            // them. For example, btnType 2 with no tip dismisses, and btnType 2 with a tip
            // updates.
            val shouldDismiss = if (force) {
                signInfo.info().btnInfo?.btnType != 1 &&
                    signInfo.info().btnInfo?.btnType != 3 &&
                    signInfo.info().btnInfo?.btnType != 4 &&
                    signInfo.tipText().isNullOrEmpty()
            } else {
                false
            }
            // A dialog that is found but not visible is left unchanged.
            if (dialog.isVisible) {
                if (shouldDismiss) {
                    dialog.dismissAllowingStateLoss()
                } else {
                    dialog.updateSign(signInfo)
                }
            }
        }
    }

    /**
     * Read by showSignDialog and the list observer; only showSignDialog sets it.
     */
    private var signDialogShown = false

    // 列表交互回调
    private fun createCallback(): WelfareCallback = object : WelfareCallback {
        // Only onTaskClaim goes through this weak reference; the other methods reach the stub's
        // members directly.
        private val weakStub = WeakReference(this@WelfareFragmentStub)
        // Not part of WelfareCallback. The call resolves to the stub's onLinkClick taking
        // WelfareLinkInfo, since the argument does not fit this object's onLinkClick(View,
        // String).
        fun onClickAction(view: View, windowLink: WelfareLinkInfo?) {
            onLinkClick(view, windowLink)
        }

        // Same effect as onItemClick: the holder replaces the item for that view.
        override fun onAdapterItemClick(view: View, data: WelfareListItem?) {
            asyncHolder?.replaceItem(view, data)
        }

        override fun onTaskClaim(data: TaskVo?) {
            // A claimed task triggers a full page reload through the ViewModel.
            weakStub.get()?.viewModel?.loadPageDataDefault()
        }

        override fun onLoaded() {
            viewModel.requestRewards()
        }

        override fun onSignRewardsShown(
            view: View,
            list: ArrayList<WelfareSignRewardInfoVo>?
        ) {
            // Only NORMAL rewards reach the holder, copied into a new ArrayList; a null list
            // reaches it as null.
            asyncHolder?.bindSignRewards(view,list?.filter { it?.rType == WelfareSignRewardInfoVo.RewardType.NORMAL }?.let { ArrayList(
                it
            )})
        }

        override fun onFullSignReward(data: WelfareFullSignRewardInfoVo?) {
            // 奖励领取
            data?.let {
                // Null data is ignored, and any exception from showFullSignReward is swallowed
                // here as well.
                runCatching {
                    showFullSignReward(data)
                }
            }
        }

        override fun onRewardReceived(data: WelfareSignGetRewardDataVo?) {
            // 奖励领取
            showRewardObtainDialog(data)
        }

        override fun onBannerClick(view: View, bannerDto: BannerDto, isAuto: Boolean) {
            viewModel.bannerClick(view, bannerDto, isAuto)
        }

        override fun onItemClick(view: View, welfareItem: WelfareListItem?) {
            asyncHolder?.replaceItem(view, welfareItem)
        }

        override fun onLinkClick(view: View, ndAction: String) {
            // Returns early when WelfareManager.canProceed rejects this view id with 800; the same
            // check guards onGameTaskClick and onTaskAction.
            if (!WelfareManager.canProceed(view.id, 800)) {
                return
            }
            viewModel.attachClickListener(view, ndAction)
        }

        override fun onTabChanged(
            view: View,
            ndAction: String,
            level: Int,
            index: Int
        ) {
            viewModel.attachTaskClick(view,ndAction,level,index)
        }

        // 领取任务奖励相关
        override fun onGameTaskClick(view: View, task: TaskVo?, data: GameTaskInfoVo) {
            if (!WelfareManager.canProceed(view.id, 800)) {
                return
            }
            if(task == null){
                return
            }
            // isUrl is true when btnNdaction is null or empty. An empty action with taskStatus 1
            // claims the reward, and a non-empty action is opened whatever the status. An empty
            // action with any other status does nothing.
            val isUrl = data.btnNdaction?.isNullOrEmpty() ?: true
            val signed = data.taskStatus == 1
            if (isUrl && signed) {
                viewModel.requestTaskRewardWithGame(task,data)
            } else if(!isUrl){
                viewModel.attachClickListener(view,data.btnNdaction,null)
            }
        }

        override fun onTaskAction(view: View, data: TaskVo) {
            val reference = WeakReference(this@WelfareFragmentStub)
            // Tasks with status 2 are dropped before the click check runs.
            if (data.taskStatus == 2){
                return
            }
            if (!WelfareManager.canProceed(view.id, 800)) {
                return
            }
            val isUrl = data.btnNdaction?.isNullOrEmpty() ?: true
            val signed = data.taskStatus == 1
            if (isUrl && signed) {
                viewModel.requestTaskRewardForTask(data)
            } else if (data.taskStyleType == 6 || data.taskStyleType == 7){
                    if (data.countDown > 0) {
                        WelfareManager.notifyEvent(R.string.wc_watch_freezing_toast)
                        return
                    }
                val serverTime = WelfareManager.getServerTime()
                if (serverTime > 0 && data.countDownEndTime > serverTime){
                    WelfareManager.notifyEvent(R.string.wc_watch_freezing_toast)
                    return
                }
            }
            // A non-empty action is opened and the task is tagged so that onResume can compare the
            // absence with its browsingSeconds.
            if(!isUrl){
                viewModel.attachClickListener(view,data.btnNdaction,null)
                reference.get()?.markTaskForBrowsing(data)
            }
        }

    }

    /**
     * Opens the link (null when linkInfo is null), then lets handleBannerLink decide whether to
     * tag it for browse tracking.
     */
    fun onLinkClick(view: View, linkInfo: WelfareLinkInfo?) {
        viewModel.attachClickListener(view, linkInfo?.link, null)
        handleBannerLink(linkInfo)
    }

    fun refreshHolder() {
        asyncHolder?.refresh()
    }

    // 用以销毁相关内容
    fun destroyHolder() {
        // Afterwards every asyncHolder call in the stub does nothing, and removing the observer
        // stops later pause and resume callbacks; it runs from the observer's own onDestroy.
        asyncHolder?.resetHolders()
        asyncHolder = null
        stateController.detachDelegate()
        fragment.lifecycle.removeObserver(lifeObserver)
    }

    /**
     * Set when a scroll to top is asked for before the fragment is resumed; the next onResume
     * scrolls and clears it.
     */
    var pendingRefresh = false

    // 滚动列表至顶部
    fun scrollToTopOrDefer() {
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            asyncHolder?.scrollListToTop()
        } else {
            pendingRefresh = true
        }
    }

    // 更新礼物数量弹窗内容
    private fun updateGiftCount(headerDto: WelfarePageHeaderVo) {
        val fragmentManager = fragment.activity?.supportFragmentManager ?: return
        val dialog = fragmentManager.findFragmentByTag(giftCountTag) as? AutoExchangeGiftDialog
        // A missing or hidden gift dialog is left alone; only a shown one gets the new header and
        // refreshes its data.
        if (dialog == null || dialog.isHidden) {
            return
        }

        dialog.updateHeader(headerDto)
        dialog.refreshData()
    }

    // 结束宿主 Activity
    private fun finishActivity() {
        fragment.activity?.finish()
    }

    // 生命周期观察者
    // 恢复时根据离开时长上报浏览结果或刷新页面
    private val lifeObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        private val weakStub = WeakReference(this@WelfareFragmentStub)
        // Set on every pause and never reset, so after the first pause each resume measures the
        // time since the latest pause; 0 means no pause has happened yet.
        private var browseStartedAt = 0L

        override fun onResume(owner: LifecycleOwner) {
            // Nothing happens on resume once the stub has been collected.
            val strongReference = weakStub.get() ?: return
            asyncHolder?.onHostResume()
            var shouldUpdateState = true
            if (browseStartedAt > 0) {
                val duration = System.currentTimeMillis() - browseStartedAt
                // Absences of 1000 ms or less skip tracking and fall through to refreshView. The
                // click tag is read and cleared at once, so each tagged link or task is handled on
                // one resume only.
                if (duration > 1000) {
                    val view = fragment.view
                    val clickTag = view?.getTag(R.id.style_click_wrap_data)
                    fragment.view?.setTag(R.id.style_click_wrap_data,null)
                    when (clickTag) {
                        is WelfareLinkInfo -> {
                            // A link report keeps shouldUpdateState true, so the view is refreshed
                            // as well.
                            strongReference.recordBrowse(duration,clickTag)
                        }
                        is TaskVo -> {
                            // browsingSeconds is converted to milliseconds before it is compared
                            // with the duration.
                            // When the absence is longer, the task is completed through the
                            // ViewModel instead of refreshing the view.
                            if (clickTag.browsingSeconds * 1000L < duration) {
                                strongReference.requestTask(clickTag)
                                shouldUpdateState = false
                            } else if (duration > 2000) {
                                strongReference.updateViewModelState(false)
                                shouldUpdateState = false
                            }
                        }
                        else -> {
                            // With no usable tag: over 2000 ms reloads with isEntered false. From
                            // 1001 to 2000 ms, the page reloads with true only if page data never
                            // arrived; otherwise only the view refreshes.
                            if (duration > 2000) {
                                strongReference.updateViewModelState(false)
                                shouldUpdateState = false
                            } else if (!suspended) {
                                strongReference.updateViewModelState(true)
                                shouldUpdateState = false
                            }
                        }
                    }
                }
            }
            // Carries out a scroll deferred by scrollToTopOrDefer.
            if (pendingRefresh) {
                asyncHolder?.scrollListToTop()
                pendingRefresh = false
            }
            // Skipped by every branch that asked the ViewModel to reload or complete a task.
            if (shouldUpdateState) {
                asyncHolder?.refreshView()
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            browseStartedAt = System.currentTimeMillis()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // 销毁 Holder 释放引用
            destroyHolder()
        }
    }

    // 处理带有链接的点击逻辑(仅记录 tobrowser 浏览类型)
    private fun handleBannerLink(action: WelfareLinkInfo?) {
        // Tracking is switched off on every call and back on only for a link containing
        // "tobrowser", tagged on the binding's root. getRootView must have run first, since
        // reading layoutBind before that throws.
        WelfareManager.setEnabled(false)
        val binding = layoutBind
        if (action == null || action.link == null) {
            return
        }
        if (action.link.isEmpty()) {
            return
        }
        val actionCode = action.link
        if (actionCode != null && actionCode.contains("tobrowser")) {
            binding.root.setTag(R.id.style_click_wrap_data, action)
            WelfareManager.setEnabled(true)
        }
    }

    /**
     * Runs in the constructor. lifeObserver is declared above this block, and Kotlin runs
     * initializers in textual order, so it is already set here; moving this block above that
     * declaration would register a null observer.
     */
    init {
        // 观察生命周期
        fragment.lifecycle.addObserver(lifeObserver)
    }
}
