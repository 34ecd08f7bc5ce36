/*
 * Holds the state of a welfare page: it loads the page, turns its modules into adapter rows and
 * handles sign-in, make-up sign-in and task reward requests. Each request is a
 * `WelfareManager.fetchData` call run on `Dispatchers.IO` inside a coroutine, and its results
 * reach the UI through `postValue` on `MutableLiveData` fields. Clicks open actions through
 * `WelfareManager.openWelfareFromView` with a shared `ActionExtras` callback, which later runs a
 * stored follow-up or reloads the page. The `signId`, `watchVideoAction` and `suspended` fields
 * carry state between page loads and later requests. A recharge starts a timed series of make-up
 * refreshes, and that series stops early once the extra reward is reported as taken.
 */
package com.tormelin.welfare.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.welfare.ActionExtras
import app.welfare.WelfareManager
import com.tormelin.welfare.R
import com.tormelin.welfare.data.BannerDto
import com.tormelin.welfare.data.GameTaskInfoVo
import com.tormelin.welfare.data.Response_5231
import com.tormelin.welfare.data.Response_5300
import com.tormelin.welfare.data.Response_5302
import com.tormelin.welfare.data.Response_5303
import com.tormelin.welfare.data.Response_5305
import com.tormelin.welfare.data.Response_5307
import com.tormelin.welfare.data.SuspensionTaskVo
import com.tormelin.welfare.data.TaskResultWrapper
import com.tormelin.welfare.data.TaskVo
import com.tormelin.welfare.data.WelfareModuleVo
import com.tormelin.welfare.data.WelfarePageHeaderVo
import com.tormelin.welfare.data.WelfarePageVo
import com.tormelin.welfare.data.WelfareSignGetRewardDataVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.ui.adapter.WelfareListItem
import browse.BrowseData
import sign.SignDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * 福利页ViewModel
 */
class WelfareViewModel : ViewModel() {
    // 数据缓存
    var signId = 0

    // 使用SupervisorJob，子协程失败不影响其他协程
    private val supervisorJob = SupervisorJob()

    // 使用主线程调度器
    private val viewModelScope = CoroutineScope(Dispatchers.Main + supervisorJob)

    /**
     * Weak handle used by `browseCallback` and the click lambdas to reach this ViewModel after an
     * opened action returns; if it has been cleared, those steps do nothing.
     */
    val weakSelf = WeakReference(this)
    fun getViewModelScope(): CoroutineScope {
        return viewModelScope
    }

    /**
     * One-shot follow-up set by `attachClickListener` for the action being opened, run and cleared
     * by `onDismissed`; a new click replaces any earlier value, including with null.
     */
    var callback: Runnable? = null

    /**
     * Single callback passed to every opened action, so all clicks share the one pending
     * `callback` slot.
     */
    private val browseCallback = object : ActionExtras {
        override fun onRecharged() {
            // 充值后刷新签到数据
            // 延时刷新，给服务端处理时间
            refreshSignDataAfterRecharge()
        }

        // Runs the pending follow-up once and clears it, so a later dismiss does not repeat it;
        // with no follow-up pending it reloads the whole page with the loading indicator shown.
        override fun onDismissed() {
            if (weakSelf.get()?.callback != null) {
                weakSelf.get()?.callback?.run()
                weakSelf.get()?.callback = null
            } else {
                weakSelf.get()?.loadPageDataDefault()
            }
        }
    }

    // 加载中状态
    var loadingLiveData = MutableLiveData<Boolean>()

    // 看视频任务的跳转action
    var watchVideoAction: String? = ""

    /**
     * This and the other lazy LiveData fields are created on first access and are written with
     * `postValue`, so the IO-thread requests can update them.
     */
    val loadingStateLiveData: MutableLiveData<Boolean> by lazy {
        createLoadingStateLiveData()
    }

    private fun createLoadingStateLiveData(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }

    val headerLiveData: MutableLiveData<WelfarePageHeaderVo> by lazy {
        createHeaderLiveData()
    }

    private fun createHeaderLiveData(): MutableLiveData<WelfarePageHeaderVo> {
        return MutableLiveData()
    }

    val listLiveData: MutableLiveData<ArrayList<WelfareListItem>> by lazy {
        createListLiveData()
    }

    private fun createListLiveData(): MutableLiveData<ArrayList<WelfareListItem>> {
        return MutableLiveData()
    }

    val pageLiveData: MutableLiveData<WelfarePageVo> by lazy {
        createPageLiveData()
    }

    private fun createPageLiveData(): MutableLiveData<WelfarePageVo> {
        return MutableLiveData()
    }

    val signInfoLiveData: MutableLiveData<SignDto> by lazy {
        createSignInfoLiveData()
    }

    private fun createSignInfoLiveData(): MutableLiveData<SignDto> {
        return MutableLiveData()
    }

    // 签到领取结果
    val makeUpResultLiveData: MutableLiveData<Response_5302> by lazy {
        createMakeUpResultLiveData()
    }

    private fun createMakeUpResultLiveData(): MutableLiveData<Response_5302> {
        return MutableLiveData()
    }

    /**
     * 任务奖励列表
     */
    val signRewardsLiveData: MutableLiveData<ArrayList<WelfareSignRewardInfoVo>> by lazy {
        createSignRewardsLiveData()
    }

    private fun createSignRewardsLiveData(): MutableLiveData<ArrayList<WelfareSignRewardInfoVo>> {
        return MutableLiveData()
    }

    /**
     * Does nothing when the action is null or empty, so `callback` keeps its old value in that
     * case; otherwise it stores `f` before opening, so `onDismissed` finds the right follow-up.
     */
    fun attachClickListener(view: View, action: String?, f: Runnable? = null) {
        action?.also {
            if (it.isNotEmpty()) {
                callback = f
                WelfareManager.openWelfareFromView(view, action, browseCallback)
            }
        }
    }

    fun attachClick(view: View, action: String?) {
        attachClickListener(view, action)
    }

    /**
     * Opens the browse action with no follow-up, so dismissing it reloads the page.
     */
    fun bindBrowseData(view: View, browseData: BrowseData?) {
        attachClickListener(view, browseData?.action)
    }

    // 跳转返回后请求任务奖励
    fun attachTaskClick(
        view: View,
        action: String?,
        taskId: Int,
        taskType: Int,
        dataType: Int = 0,
        appGameId: Long? = null
    ) {
        action?.also {
            if (it.isNotEmpty()) {
                // When the opened action is dismissed, asks for the reward of this task and reuses
                // the same ids, type and optional game id passed here.
                attachClickListener(view, action) {
                    weakSelf.get()?.requestTaskRewardData(taskId, taskType, dataType, appGameId)
                }
            }
        }
    }

    /**
     * When the opened action is dismissed, refreshes the make-up sign data through the 5303
     * request.
     */
    fun attachMakeUpClick(view: View, action: String?) {
        attachClickListener(view, action) {
            weakSelf.get()?.refreshMakeUpData()
        }
    }

    // 状态管理
    private var suspended = false

    /**
     * Read by `buildAdapterItems`; while true, task modules are not folded.
     */
    fun isSuspended(): Boolean = suspended

    fun setSuspendedState(suspended: Boolean) {
        this.suspended = suspended
    }

    /**
     * Requests actionid 5305 and posts the header only when the response and its header are both
     * present; a null result leaves the current header untouched.
     */
    fun refreshHeaderData() {
        viewModelScope.launch(SupervisorJob() + Dispatchers.Default) {
            val map = HashMap<String, String>()
            map["actionid"] = 5305.toString()

            // 在IO线程中执行网络请求
            withContext(Dispatchers.IO) {
                val result = WelfareManager.fetchData(map, Response_5305::class.java)

                result?.header?.also {
                    headerLiveData.postValue(it) // postValue可以在任何线程安全调用
                }
            }
        }
    }

    /**
     * Handle of the running post-recharge refresh series, kept so a new recharge or
     * `cancelSignRefresh` can stop it.
     */
    var refreshJob: Job? = null

    // 充值后重新签到后 刷新签到数据
    fun refreshSignDataAfterRecharge() {
        // 使用新的协程作用域，避免受到当前作用域取消的影响

        if (refreshJob?.isActive == true) {
            // Cancels any series still running, so at most one refresh series is active at a time.
            refreshJob?.cancel()
        }
        // Delays add up, so refreshes happen about 2, 5 and 10 seconds after the call. Each
        // `refreshMakeUpData` starts its own coroutine, so cancelling this job stops the later
        // steps but not a request already sent.
        refreshJob =  viewModelScope.launch(SupervisorJob() + Dispatchers.Default) {
            // 第一次延时刷新（2秒）- 快速响应
            delay(2000)
            refreshMakeUpData()

            // 第二次延时刷新（5秒）- 常规刷新
            delay(3000)
            refreshMakeUpData()

            // 第三次延时刷新（10秒）- 确保最终一致性
            delay(5000)
            refreshMakeUpData()
        }
    }

    // 停止充值后的签到数据轮询
    fun cancelSignRefresh() {
        // Also called from `refreshMakeUpData` once the extra reward is marked as taken, which
        // skips the remaining timed refreshes.
        if (refreshJob?.isActive == true) {
            refreshJob?.cancel()
        }
    }

    /**
     * 刷新补签数据
     */
    private fun refreshMakeUpData() {
        // The parameters are built on the calling thread, so the request uses the `signId` from
        // the last page build at the time of the call.
        val map = HashMap<String, String>()
        map["actionid"] = 5303.toString()
        map["signId"] = signId.toString()
        viewModelScope.launch {
            // 在IO线程中执行网络请求
            withContext(Dispatchers.IO) {
                val result = WelfareManager.fetchData(map, Response_5303::class.java)

                result?.also {
                    // Once the extra reward is taken, claims with check type 1. Since that type is
                    // non-zero, `requestRewardData` posts the result to `makeUpResultLiveData`
                    // even with `needShowDialog` false.
                    if (it.extRewardData?.hasGet == true) {
                        requestRewardData(1, needShowDialog = false)
                        // 签到领布 全部领取 结束， 停止轮询
                        cancelSignRefresh()
                    }
                    // Posts the extra reward data whether or not it has been taken, then switches
                    // to the main thread so `listLiveData.value` is read and edited there.
                    it.extRewardData?.also{
                        extRewardLiveData.postValue(it)
                        // 同步LiveData中的数据
                        withContext(Dispatchers.Main) {
                            val currentList = listLiveData.value
                            currentList?.forEach { item ->
                                // 2: 签到条目
                                if (item.itemType == 2) {
                                    // This edits the current list items in place on the main
                                    // thread and posts no new list, so list observers are not
                                    // notified. Only extRewardLiveData signals the change.
                                    item.signDto?.signInfo?.signGetReward = it
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 下发的领取奖励回调
    val taskResultLiveData: MutableLiveData<TaskResultWrapper> by lazy { createTaskResultLiveData() }

    private fun createTaskResultLiveData(): MutableLiveData<TaskResultWrapper> {
        return MutableLiveData()
    }

    /**
     * Fed by `refreshMakeUpData` with each fresh extra-reward state for the sign row.
     */
    val extRewardLiveData: MutableLiveData<WelfareSignGetRewardDataVo> by lazy {
        createExtRewardLiveData()
    }

    private fun createExtRewardLiveData(): MutableLiveData<WelfareSignGetRewardDataVo> {
        return MutableLiveData()
    }

    // 拼装列表数据
    private fun buildAdapterItems(page: WelfarePageVo?): ArrayList<WelfareListItem> {
        // Walks modules in server order, so rows appear in that order. Module types with no branch
        // here add no row.
        val result = ArrayList<WelfareListItem>()
        // Makes sure only one type-4 title row is added, before the first task module of either
        // task type.
        var foundReward = false
        page?.modules?.forEach { module ->
            when (module.moduleType) {
                // 签到模块
                6102 -> {
                    // A sign module without `signInfo` adds no row.
                    module.signInfo?.let { sign ->
                        val item =  WelfareListItem().apply {
                            itemType = 2
                            signDto = SignDto(sign).apply {
                                watchVideoAction = page.watchVideoTaskNdaction
                            }
                            // 这里理论上可以直接拿到的
                            this@WelfareViewModel.signId = sign.signId
                            // As a side effect, `signId` takes the id of the last sign module
                            // seen, and the 5302 and 5303 requests send that id.
                            mModule = module
                        }
                        result.add(item)
                    }
                }
                // 任务模块
                6103, 100 -> {
                    if(!foundReward){
                        // 只有第一个奖励的时候 插入一个 Title
                        val item =  WelfareListItem().apply {
                            itemType = 4
                        }
                        result.add(item)
                        foundReward = true
                    }
                    val taskItems = ArrayList<WelfareListItem>()
                    module.tasks?.forEach { task ->
                        val taskItem =  createTaskItem(module, task)
                        // Null tasks give no item and are dropped before counting.
                        taskItem?.also {
                            taskItems.add(it)
                        }
                    }
                    // Folding applies only when not suspended, the module type is not 100 and the
                    // task count reaches `module.num`. For example, 5 tasks with num 3 give 3 rows
                    // plus one type-5 row holding 2 tasks; 3 tasks with num 3 give 3 rows and no
                    // fold row.
                    val size = taskItems.size
                    // 超出展示数量的任务折叠到一个条目中
                    if (!suspended && size >= module.num && module.moduleType != 100) {
                        result.addAll(taskItems.subList(0, module.num))
                        // `subList` returns a view backed by `taskItems`, which the fold row keeps
                        // as its `tasks`.
                        val extras = taskItems.subList(module.num, taskItems.size)
                        if (extras.isNotEmpty()) {
                            val item =  WelfareListItem().apply {
                                itemType = 5
                                tasks = extras
                                mModule = module
                            }
                            result.add(item)
                        }
                    } else {
                        // Suspended pages, type-100 modules and modules with fewer tasks than
                        // `num` show every task unfolded.
                        result.addAll(taskItems)
                    }
                }
                // Banner模块
                6104 -> {
                    // A banner row is added even when `module.banners` is null.
                    val item =  WelfareListItem().apply {
                        itemType = 3
                        banners = module.banners
                        mModule = module
                    }
                    result.add(item)
                }
            }
        }
        return result
    }

    private fun  createTaskItem(module: WelfareModuleVo,task: TaskVo?): WelfareListItem? {

        // A null task yields null, which the caller skips.
        task ?: return null
        // 已完成的任务统一使用完成样式，否则按任务样式区分
        val type =  if(task.taskStatus == 2){
            // Status 2 wins over style: a task with status 2 and style 4 gets 15, while the same
            // style with status 1 gets 11. Styles with no branch fall back to 1.
            15
        }else{
            when (task.taskStyleType) {
                2 -> {
                    12
                }
                4 -> {
                    11
                }
                5 -> {
                    14
                }
                6, 7 -> {
                    13
                }
                else -> {
                    1
                }
            }
        }

        return WelfareListItem(type, task, module)
    }

    /**
     * 带加载状态加载页面数据
     */
    fun loadPageDataDefault(needUpload:Boolean = false) {
        // Same as `loadPageData` with the loading indicator on; used after dismissals and by
        // `browseTaskComplete`.
        loadPageData(true,needUpload)
    }

    fun loadPageData(showLoading: Boolean = false,needUpload:Boolean = false) {
        if (showLoading) {
            loadingLiveData.postValue(true)
        }
        // Every later write goes through this weak handle, so nothing is posted once the ViewModel
        // is gone.
        val weakReference = WeakReference(this)
        viewModelScope.launch {
            val map = HashMap<String, String>()
            map["actionid"] = "5300"
            if(needUpload){
                // Sent only when asked for; otherwise the key is left out.
                map["upLoadTime"] = "1"
            }
            withContext(Dispatchers.IO) {
                val data =
                    WelfareManager.fetchData(
                        map, Response_5300::class.java
                    )
                // 记录下客户端需要的数据
                watchVideoAction = data?.data?.watchVideoTaskNdaction
                // Header, page and rows are posted only when the response has a page body. The row
                // list is rebuilt, which also updates `signId`.
                data?.data?.also {
                    weakReference.get()?.headerLiveData?.postValue(it.header)
                    // 填充刷新
                    weakReference.get()?.pageLiveData?.postValue(it)

                    // 核心逻辑
                    val items = buildAdapterItems(it)
                    weakReference.get()?.listLiveData?.postValue(items)
                }
                // Reports true for any non-null response, even when its page body is missing.
                loadingStateLiveData.postValue(data != null)
            }

            // Posted after the IO block ends, even when `showLoading` was false.
            loadingLiveData.postValue(false)
        }
    }

    /**
     * 请求5302的数据
     */
    private fun fetchCheckIn(id: Int): Response_5302? {
        // Blocking call; callers run it on `Dispatchers.IO`. `checkType` is the type passed in,
        // and `signId` comes from the last page build.
        val params = HashMap<String, String>().apply {
            this["actionid"] = 5302.toString()
            this["signId"] = signId.toString()
            this["checkType"] = id.toString()
        }
        return WelfareManager.fetchData(params, Response_5302::class.java)
    }

    fun requestRewardData(type: Int, needShowDialog: Boolean = false) {
        // 请求5302签到领取
        viewModelScope.launch {

            withContext(Dispatchers.IO) {
                val response = fetchCheckIn(type)
                response?.let {
                    // The result is posted for any non-zero type, and for type 0 only when
                    // `needShowDialog` is set: `requestRewards` (0, true) posts it, while (0,
                    // false) does not.
                    if (type != 0 || needShowDialog) {
                        makeUpResultLiveData.postValue(it)
                    }
                    it.welfareCenterSignInfo?.let {

                        // 替换数据
                        val  data = SignDto(it).apply {
                            // Copies the action saved by the last `loadPageData`, since the 5302
                            // response is not read for it here.
                            watchVideoAction = this@WelfareViewModel.watchVideoAction
                            checkInRewardList = response.checkInRewardList
                        }

                        signInfoLiveData.postValue(data)
                    }

                    // Launches a separate header refresh after every non-null check-in response.
                    refreshHeaderData()
                }
            }
        }
    }

    // 请求5307接口
    fun requestTaskRewardData(
        taskId: Int,
        taskType: Int,
        dataType: Int,
        appGameId: Long? = null
        ) {

        // Whatever the response, even a null one, the block ends normally and `loadPageData(false,
        // false)` then reloads the page without the loading indicator.
        viewModelScope.launch {
            // 移动到线程池
            withContext(Dispatchers.IO) {
                val params = HashMap<String, String>()
                params["actionid"] = 5307.toString()
                params["taskId"] = taskId.toString()
                params["taskType"] = taskType.toString()
                params["dataType"] = dataType.toString()
                // The game id is sent only for tasks tied to a game.
                appGameId?.also {
                    params["gameId"] = it.toString()
                }
                val result = WelfareManager.fetchData(params, Response_5307::class.java)
                // 数据请求
                result?.also {
                    // A response without `data` leaves this block early, though the page reload
                    // after it still runs.
                    val data = it.data ?: return@withContext
                    when(data.dataType){
                        // 领取失败提示
                        1->{
                            // The failure notice is sent from the main thread.
                            withContext(Dispatchers.Main) {
                                WelfareManager.notifyEvent(
                                    R.string.wc_reward_collection_failed
                                )
                            }
                        }
                        // 奖励列表
                        2->{
                            // Rewards are posted only when the popup has at least one reward, each
                            // mapped to its image and text.
                            if (!data.rewardPopup?.rewards.isNullOrEmpty()) {
                                val rewardVos = data.rewardPopup?.rewards?.map {
                                    WelfareSignRewardInfoVo(it.img, it.rewardText)
                                }
                                signRewardsLiveData.postValue(ArrayList(rewardVos))
                            }
                        }
                        3, 4->{
                            if(it.data != null){
                                // The last flag is true only for data type 4, which lets observers
                                // tell type 3 from type 4.
                                taskResultLiveData.postValue(
                                    TaskResultWrapper(
                                        taskId,
                                        taskType,
                                        data,
                                        data.dataType == 4
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // 加载5300
            loadPageData(false,false)
        }
    }

    // 请求5231接口
    fun requestBrowseResult(resumeFromPauseInMillis: Long, browseData: BrowseData) {
        val weak = WeakReference(this)
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            // Leaves early if the ViewModel has already been released.
            if (weak.get() == null)
                return@launch

            val params =
                HashMap<String, String>().apply {
                    put("actionid", 5231.toString())
                    put("taskId", "${browseData.taskId}")
                    put("type", "1")
                    // Complete only when the resumed time is strictly above the threshold: with a
                    // threshold of 10000, 12000 sends "1" and 10000 sends "0".
                    put(
                        "complete",
                        if (resumeFromPauseInMillis > browseData.thresholdMillis) "1" else "0",
                    )
                }
            // A null response or a missing `data` falls through to `requestTaskRewardData` with
            // data type 0, which also reloads the page.
            WelfareManager.fetchData(params, Response_5231::class.java)
                ?.data
                ?.let {
                    taskResultLiveData.postValue(
                        TaskResultWrapper(it.taskId, it.taskType, it, false)
                    )
                } ?: run {
                requestTaskRewardData(browseData.taskId,browseData.taskType, 0)
            }
        }
    }

    fun bannerClick(v: View, tag: BannerDto, banner: Boolean) {
        WelfareManager.bindBanner(v, tag, banner)
    }

    public fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

    public fun requestTaskRewardForTask(task: TaskVo?) {
        // Asks for a reward only for a non-null task with no button action of its own and status
        // 1.
        if ((task == null) || !task.btnNdaction.isNullOrEmpty() || task.taskStatus != 1) return

        requestTaskRewardData(task.taskId, task.taskType, 0)

    }

    // 多子级 task
    public fun requestTaskRewardWithGame(task: TaskVo?, data: GameTaskInfoVo?) {
        // Status is checked on the game entry, not on the parent task, and the game id goes out as
        // `gameId`.
        if ((data == null) || (task == null) || data.taskStatus != 1) return

        requestTaskRewardData(task.taskId, task.taskType, 0, data.appGameId)
    }

    public fun requestSuspensionTaskReward(task: SuspensionTaskVo?) {
        // Only tasks with status 1 are sent, with their game id.
        if (null == task || task.taskStatus != 1) return

        requestTaskRewardData(task.taskId, task.taskType, 0, task.gameId)
    }


    public fun requestRewards() {
        // Check type 0 with the dialog flag set, so the result is posted to
        // `makeUpResultLiveData`.
        requestRewardData(0, true)
    }


    public fun browseTaskComplete(taskData: TaskVo) {
        val weak = WeakReference(this)
        viewModelScope.launch(SupervisorJob() + Dispatchers.Default) {
            if (weak.get() == null) return@launch

            val params = java.util.HashMap<String, String>()
            params["actionid"] = 5231.toString()
            params["taskId"] = taskData.taskId.toString()
            // Only the task id is sent, and the response, read as a String, is ignored; the page
            // reload below runs after the call returns.
            WelfareManager.fetchData(params, String::class.java)
            weak.get()?.loadPageDataDefault()
        }
    }

    /**
     * Cancelling `supervisorJob` stops the coroutines started by a plain `viewModelScope.launch`.
     */
    override fun onCleared() {
        super.onCleared()
        // 取消所有协程
        supervisorJob.cancel()
    }
}
