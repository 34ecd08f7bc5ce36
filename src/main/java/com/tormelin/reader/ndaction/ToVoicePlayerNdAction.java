package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.ndaction.ActionHandler;

/**
 * "tovoiceplayer(id=&type=1)": opens the book id where it was last read, as "lastread" does, with
 * reading aloud on.
 */
public class ToVoicePlayerNdAction extends LastReadNdAction {

    @Override
    public String getActionType() {
        return "tovoiceplayer";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String bookId = entity.getParameter("id");
        if (TextUtils.isEmpty(bookId) || getActivity() == null) {
            return -1;
        }
        openBook(view, handler, bookId, TextViewerActivity.MODE_AUTO_PLAY);
        return 0;
    }
}
