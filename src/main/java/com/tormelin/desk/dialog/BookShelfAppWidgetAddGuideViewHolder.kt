/*
 * The view holder for the guide dialog. It binds the close and add buttons and, on a reading page,
 * themes the layout for day or night mode. Add asks to pin a shelf widget using the application
 * context, then closes the same way as the close button. The config the manager sets acts only as
 * a guard: when it is null, Add does nothing.
 */
package com.tormelin.desk.dialog

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormelin.bookread.setting.ReadSettings
import com.tormelin.bookread.text.TextViewerActivity
import com.tormelin.common.ViewHelper
import com.tormelin.config.ComponentsGuideVo
import com.tormelin.desk.BookShelfAppWidgetProvider
import com.tormelin.desk.appwidget.AppWidgetApi
import com.tormelin.frame.inflate.DialogViewHolder
import reader.changdu.com.reader.R
import reader.changdu.com.reader.databinding.DialogBookShelfAppWidgetAddGuideBinding

class BookShelfAppWidgetAddGuideViewHolder(val activity : FragmentActivity):
    DialogViewHolder<ComponentsGuideVo>(activity, R.layout.dialog_book_shelf_app_widget_add_guide)
{

    private lateinit var layoutBinding: DialogBookShelfAppWidgetAddGuideBinding

    override fun bindData(view: View?, vo: ComponentsGuideVo?) {
    }

    override fun initViews(view: View) {
        layoutBinding = DialogBookShelfAppWidgetAddGuideBinding.bind(view)

        layoutBinding.ivClose.setOnClickListener {this.onCloseClick(it) }

        layoutBinding.tvAdd.setOnClickListener {this.onAddClick(it) }

        // 不同主题采用不同背景图
        if (activity is TextViewerActivity) {
            // Theme index 0 is used for day mode and 1 otherwise. Other host activities keep the
            // layout's default look.
            ViewHelper.setViewTheme(view, if (ReadSettings.getInstance().isDayMode()) 0 else 1)
        }
    }

    private fun onCloseClick(v: View) {
        this.closeListener?.onClose()
    }

    private fun onAddClick(v: View) {
        // Without data neither the pin request nor the close happens, so the dialog stays open.
        this.getData() ?: return
        val context: Context = (activity).getApplicationContext()
        AppWidgetApi.requestPinAppWidget(
            context,
            BookShelfAppWidgetProvider::class.java,
            )
        this.closeListener?.onClose()
    }
}
