/*
 * Shows the VIP task screen: a list of books from the view model and a block of rule text.
 * initViews wires the adapter's callbacks, starts the request, then observes the view model's
 * Response_33002 LiveData. Each update replaces the adapter's books and, on first arrival, adds
 * one TextView per rule line. A receive tap on a book whose canReceive is non-zero opens a confirm
 * dialog. Confirming calls receiveBook with the current response's cfgId and that book's id.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.tormelin.beandata.vip.Response_33002;
import com.tormelin.beandata.vip.Response_33002_Book;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.adapter.VipTaskAdapter;
import com.tormelin.reader.viewmodel.VipTaskViewModel;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActVipTaskLayoutBinding;

public class VipTaskActivity extends BaseViewModelActivity<ActVipTaskLayoutBinding> {

    private VipTaskAdapter taskAdapter;

    /**
     * Builds one rule line: full width, 13 dp top margin, 6 dp extra line spacing, gray text at 12
     * sp.
     */
    private TextView createRuleView(String text) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(13f);
        textView.setLayoutParams(layoutParams);
        textView.setLineSpacing(DensityUtils.dp2px(6f), 1f);
        textView.setTextColor(getResources().getColor(R.color.color_a6a6a6));
        textView.setTextSize(12);
        textView.setText(text);
        return textView;
    }

    private void addRuleViews(String[] rules) {
        // Rules are only added once
        if( binding.rules.getChildCount()>0){
            return;
        }
        for (int i = 0; i < rules.length; i++) {
            binding.rules.addView(createRuleView(rules[i]));
        }
    }

    public static void start(@NonNull Activity act) {
        act.startActivity(new Intent(act, VipTaskActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_vip_task_layout;
    }

    @Override
    public void initViews() {

        taskAdapter = new VipTaskAdapter(this);
        binding.bookList.setExpanded(true);
        binding.bookList.setTouchable(true);
        binding.bookList.setAdapter(taskAdapter);
        taskAdapter.setTaskClickListener(new VipTaskAdapter.OnTaskClickListener() {
            @Override
            public void onActionUrl( String url) {
                try {
                    // The URL is handed to the nd action mechanism; any exception is logged so a
                    // bad URL does not crash the screen.
                    executeNdAction(url);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onReceiveClick( Response_33002_Book book) {
                VipTaskViewModel viewModel = getViewModel(VipTaskViewModel.class);
                MutableLiveData<Response_33002> liveData = viewModel.getData();
                // A value of 0 means nothing happens; any other value opens the dialog.
                if (book.canReceive == 0) {
                    return;
                }
                CommonDialog dialog = new CommonDialog(VipTaskActivity.this, 0, R.string.task_get_dialog_title_text, R.string.task_get_give_up, R.string.task_get_continue_read);
                dialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm( boolean isOk) {
                        try {
                            // cfgId is read from the LiveData when the user confirms, not at tap
                            // time; a null value throws, and the exception is caught and logged.
                            getViewModel(VipTaskViewModel.class).receiveBook(liveData.getValue().cfgId, book.bookId);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
                // The dialog is shown only while the activity is alive, but updateLayout is called
                // either way.
                if (!isFinishing() && !isDestroyed()) {
                    dialog.show();
                }
                dialog.updateLayout();
            }
        });

        VipTaskViewModel vipTaskViewModel = getViewModel(VipTaskViewModel.class);
        // Requesting before observing loses nothing, because LiveData delivers its latest value
        // once this observer becomes active.
        vipTaskViewModel.requestData();
        MutableLiveData<Response_33002> liveData = vipTaskViewModel.getData();
        liveData.observe(this, new Observer<Response_33002>() {
            @Override
            public void onChanged( Response_33002 data) {
                if (data == null) {
                    return;
                }
                // The book list is replaced on every non-null update.
                taskAdapter.setDataArray(data.books);

                // The regex splits on newline characters, e.g. "a\nb" gives two rule lines, "a"
                // and "b".
                String[] ss = data.rule.split("\\n");

                addRuleViews(ss);
            }
        });

    }
}
