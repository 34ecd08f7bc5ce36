package com.tormelin.reader.common.viewholder;

import android.view.ViewStub;

import androidx.lifecycle.ViewModelProvider;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.readEnd.AddChapterRewardViewHolder;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.viewmodel.BookDetailViewModel;

/**
 * The team add-chapter drive on the book detail page. It shows the read-end section
 * (AddChapterRewardViewHolder) in the stub once BookDetailViewModel publishes a drive for the
 * book; that section then follows later updates itself.
 */
public class AddChapterRewardHolder {
    private final AddChapterRewardViewHolder section;

    public AddChapterRewardHolder(BaseActivity activity, ViewStub stub) {
        String bookId = activity.getIntent().getStringExtra(BookDetail2Activity.EXTRA_BOOK_ID);
        section = new AddChapterRewardViewHolder(stub, bookId);
        new ViewModelProvider(activity).get(BookDetailViewModel.class).getTeamAddMoreLiveData().observe(activity, drive -> {
            if (section.getData() == null && drive != null) {
                Response145 data = new Response145();
                data.teamAddMores = drive;
                section.bind(data);
            }
        });
    }
}
