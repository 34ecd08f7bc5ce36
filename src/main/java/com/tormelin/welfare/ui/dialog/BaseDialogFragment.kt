/*
 * Base class for the module's dialogs: subclasses give a layout id and bind views, and this class
 * sizes and places the window. The setters store width, width ratio, match-parent and
 * bottom-animation flags, and onStart reads them each time the dialog starts, so they must be set
 * before then. onCreateDialog removes the title and background and blocks the back key while
 * back-cancel is off. Show and dismiss calls are wrapped so that errors from the fragment
 * machinery are caught, and a dialog restored from saved state dismisses itself.
 */
package com.tormelin.welfare.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class BaseDialogFragment : DialogFragment() {

    companion object {
        const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Fixed window width in pixels; any value above zero wins over widthRatio and matchParentWidth
     * in onStart.
     */
    private var width = 0

    /**
     * Share of the screen width, used only when above zero and width is not; e.g. 0.5 on a 1080 px
     * wide display gives 540 px.
     */
    private var widthRatio = 0f

    /**
     * When true, onStart pins the window to the bottom and gives it the input-method slide
     * animation.
     */
    private var animateFromBottom = true

    private var matchParentWidth = true

    /**
     * Read by the key listener from onCreateDialog on each key event, so changing it after the
     * dialog exists still takes effect.
     */
    private var backCancelable = true

    @LayoutRes
    abstract fun getLayoutId(): Int

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setAnimateFromBottom(animateFromBottom: Boolean) {
        this.animateFromBottom = animateFromBottom
    }

    fun setMatchParentWidth(matchParentWidth: Boolean) {
        this.matchParentWidth = matchParentWidth
    }

    /**
     * 设置弹窗横向占屏幕的比例
     *
     */
    fun setWidthRatio(widthRatio: Float) {
        this.widthRatio = widthRatio
    }

    /*强制显示*/
    fun showForced(manager: FragmentManager, tag: String?) {
        // Returns without showing when the manager is already destroyed.
        if (manager.isDestroyed) {
            return
        }

        //DialogFragment.show（）强制显示
        //private boolean mDismissed; //Private to base Fragment
        try {
            // Sets the base class's private flags to what a normal show() would set, so the dialog
            // counts as shown by this fragment; a missing field only prints the stack trace, and
            // the add below still goes ahead.
            val fields = DialogFragment::class.java.getDeclaredField("mDismissed")
            fields.isAccessible = true
            fields[this] = false
            fields.isAccessible = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        //private boolean mShownByMe; //Private to base Fragment
        try {
            val fields = DialogFragment::class.java.getDeclaredField("mShownByMe")
            fields.isAccessible = true
            fields[this] = true
            fields.isAccessible = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // commitAllowingStateLoss lets the add go through even after the host's state was saved,
        // where a plain commit would throw.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    protected val isFullHeight: Boolean
        get() = false

    protected val isFullScreen: Boolean
        get() = false

    /**
     * Any throwable from the base dismiss, for example once the state is saved, is swallowed.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (throwable: Throwable) {

        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (throwable: Throwable) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated from saved state closes itself at once, since values given through
        // setters or constructors are not restored.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // If the window is null, the !! throws inside the try, and the dialog is still
            // returned without the transparent background or the key listener.
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 返回键不可取消时拦截返回键
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    // Returning true consumes the back key, both down and up, so it does nothing
                    // while backCancelable is false; other keys fall through.
                    return keyCode == KeyEvent.KEYCODE_BACK && !isBackCancelable()
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent drops the root's XML layout params; the window size is set
        // in onStart instead.
        val view = inflater.inflate(getLayoutId(), null)
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window
        // isFullHeight is false in this class, so the height is always wrap-content.
        val height = if (isFullHeight) MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        if (window != null) {
            val params = window.attributes
            params.height = height
            // Order of precedence: width above zero, then widthRatio above zero, then
            // matchParentWidth; with none of them, the window keeps its default width.
            if (width > 0) {
                params.width = width
            } else {
                if (matchParentWidth) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Checked after matchParentWidth, so a positive ratio replaces MATCH_PARENT.
                if (widthRatio > 0) {
                    val mDisplayMetrics = window.context.resources.displayMetrics
                    val desireWidth = (mDisplayMetrics.widthPixels * widthRatio).toInt()
                    params.width = desireWidth
                }
            }
            // When false, gravity and animation stay as the window already had them.
            if (animateFromBottom) {
                params.gravity = Gravity.BOTTOM
                params.windowAnimations = android.R.style.Animation_InputMethod
            }
            // Reassigning attributes is what makes the window apply the changed params.
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Any exception from a subclass's binding closes the dialog instead of propagating.
            bindViews(view)
        } catch (e: Exception) {
            dismissAllowingStateLoss()
        }
    }

    abstract fun bindViews(rootView: View?)

    protected val fragmentTag: String
        get() = ""

    fun getDefaultWidthRatio(): Float {
        // A negative ratio, which onStart treats the same as no ratio.
        return -1f
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Throwable) {
        }

    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            // Unlike show, only Exceptions are caught here, and they are printed.
            super.showNow(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isBackCancelable(): Boolean {
        return backCancelable
    }

    /*返回键不取消dialog*/
    fun setBackCancelable(backCancelable: Boolean) {
        this.backCancelable = backCancelable
    }

    /*外部点击不取消dialog*/
    fun setOutsideTouchCancelable(cancelable: Boolean) {
        // Needs the dialog to exist, that is, onCreateDialog has run; before that the !! throws.
        dialog!!.setCanceledOnTouchOutside(cancelable)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            // On any throwable, -1 is returned instead of the back stack id.
            super.show(transaction, tag)
        } catch (throwable: Throwable) {
            -1
        }

    }

    /**
     * Removes the fragment already registered under fragmentTag; a missing, finishing or destroyed
     * activity, an empty tag or a destroyed manager ends the call with nothing removed.
     */
    fun removeExistingFragment(activity: AppCompatActivity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        val tag = fragmentTag
        if (TextUtils.isEmpty(tag)) {
            return
        }
        if (activity.supportFragmentManager.isDestroyed) {
            return
        }
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)

        if (fragment != null) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            // A plain commit, so it throws if the activity's state was already saved.
            transaction.commit()
        }
    }
}
