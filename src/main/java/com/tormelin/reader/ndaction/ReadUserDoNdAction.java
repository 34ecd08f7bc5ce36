package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.ndaction.NdActionRunner;

/**
 * "readuserdo(url?actionid=40019&bookid=ID,n)": the older form of a read link. The book is opened
 * as "readonline" does it.
 */
public class ReadUserDoNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "readuserdo";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        String bookId = entity.getParameter(ReadOnLineNdAction.PARAM_BOOK_ID);
        Activity activity = getActivity();
        if (TextUtils.isEmpty(bookId) || activity == null) {
            return -1;
        }
        // The value runs up to the trailing ",n" of the old form.
        int comma = bookId.indexOf(',');
        if (comma >= 0) {
            bookId = bookId.substring(0, comma);
        }
        String action = new Builder("readonline").add(ReadOnLineNdAction.PARAM_BOOK_ID, bookId).build();
        return NdActionRunner.from(activity).execute(view, action, null, handler, null) ? 0 : -1;
    }
}
