/*
 * Drives the read-end bottom bar: an add-to-shelf icon and a read button, both acting on the book
 * passed to setBookInfo. setBookInfo stores the book, hides the shelf icon once the book is
 * shelved, and starts a background record lookup that chooses the read button's label. A
 * successful add-to-shelf request marks the stored book as shelved and calls setBookInfo again to
 * update the bar. Lookups run in the activity's lifecycleScope, so they are cancelled when the
 * activity is destroyed.
 */
package com.tormelin.readEnd

import netprotocol.ProtocolCode
import request.RequestBuilder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tormelin.welfare.data.BaseData
import com.tormelin.beandata.readend.Response145
import com.tormelin.commonlib.common.ActionRouter
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.commonlib.common.ToastUtil
import com.tormelin.commonlib.db.execute.DbExecutor
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import reader.changdu.com.reader.R
import reader.changdu.com.reader.databinding.ReadEndBottomLayoutBinding
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomMenuHolder(val activity: AppCompatActivity, val root: View) {
    private val binding = ReadEndBottomLayoutBinding.bind(root)

    /**
     * This stays null until setBookInfo is called. While it is null, addToShelf returns at once
     * and the read button passes a null link.
     */
    private var bookInfo: Response145.EndChapterBookInfoDto? = null

    /**
     * Only the newest lookup is kept. The previous one is cancelled so that an older result cannot
     * overwrite the label for a newer book.
     */
    private var readJob: Job? = null
    private val scope = activity.lifecycleScope

    private fun addToShelf() {
        if (bookInfo == null)
            return

        val weakReference = WeakReference<BottomMenuHolder>(this)

        val b = RequestBuilder()
        b.add("BookId", bookInfo!!.bookId)
        val protocol: String = b.buildUrl(ProtocolCode.ADD_SHELF)
        HttpHelper.client.newBuilder().setTargetClass(Void::class.java).setUrl(protocol)
            .setRequestCode(ProtocolCode.ADD_SHELF).setForceRefresh(true).setCallback(object : HttpCallback<BaseData<Void>>() {
                override fun onPulled(ndData: BaseData<Void>) {
                    if (ndData.StatusCode == 10000) {
                        // The flag is set on the current bookInfo object. setBookInfo then hides
                        // the shelf icon and checks the read label again.
                        bookInfo?.isInShelf = true
                        weakReference.get()?.setBookInfo(bookInfo)
                        ToastUtil.showToast(ResourceUtil.getString(R.string.add_shelf_success))
                    }
                }

                override fun onError(errorCode: Int, t: Throwable?) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.network_error))
                }
            }).request()
    }

    private fun checkReadBtnText(bookId: String?) {
        if(bookId.isNullOrEmpty()){
            return
        }
        readJob?.cancel()
        readJob = scope.launch(Dispatchers.IO) {
            // Loads every stored book record on the IO dispatcher and keeps those whose bookId
            // equals the given id.
            val r = DbExecutor.getInstance().getAllBookRecords()?.filter {
                (it.bookId == bookId)
            }
            // A null record list leaves the label unchanged.
            if (r == null) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                // The view is updated back on the main thread. Any matching record shows readNow;
                // no match shows read_beginning.
                binding.readNowTv.text =
                    ResourceUtil.getString(if (r.isNotEmpty()) R.string.readNow else R.string.read_beginning)
            }
        }
    }

    fun setBookInfo(bookInfo: Response145.EndChapterBookInfoDto?) {
        this.bookInfo = bookInfo
        // A null book clears the stored info but leaves the bar's views as they were.
        if (bookInfo == null) {
            return
        }
        checkReadBtnText(bookInfo.bookId.toString())
        binding.addShelfIm.visibility = if (bookInfo.isInShelf)  View.GONE else View.VISIBLE
    }

    fun setVisible(visible:Boolean){
        binding.root.visibility = if(visible) View.VISIBLE else View.GONE
    }

    init {
        binding.addShelfIm.setOnClickListener{
            addToShelf()
        }

        // The link is read from bookInfo at click time, so it follows later setBookInfo calls.
        binding.readNowTv.setOnClickListener{
            ActionRouter.openUrlFromView(it,bookInfo?.startReadingHref)
        }
    }

}
