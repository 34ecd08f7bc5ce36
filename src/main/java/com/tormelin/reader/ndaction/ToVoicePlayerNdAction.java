package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;

/** "tovoiceplayer(id=&type=1)": opens the book file id in the reader with reading aloud on. */
public class ToVoicePlayerNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "tovoiceplayer";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String path = entity.getParameter("id");
        Activity activity = getActivity();
        if (TextUtils.isEmpty(path) || activity == null) {
            return -1;
        }
        Intent intent = new Intent(activity, TextViewerActivity.class);
        intent.putExtra("absolutePath", path);
        intent.putExtra(TextViewerActivity.LISTEN_BOOK_KEY, true);
        activity.startActivity(intent);
        return 0;
    }
}
