/*
 * Shows the paragraph text and an input box; start() packs the paragraph's identity into the
 * intent and opens this screen for a result under NoteDialog.REQUEST_PARA_COMMENT. Tapping the
 * button with non-blank text builds a comment, leaves it in ParaCommentUtil.currentComment,
 * returns RESULT_OK with a copy of the start extras, and finishes. The caller reads the extras to
 * find the paragraph and the static field for the text.
 */
package com.tormelin.bookread.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.commonlib.common.BaseActivity;

/**
 * Writes a comment on one paragraph. The result extras name the paragraph; the comment itself is
 * left in {@link ParaCommentUtil#currentComment}.
 */
public class ParagraphMarkActivity extends BaseActivity {

    /**
     * These extra keys are shared by start(), onCreate and the result intent, so the caller reads
     * the same names back from the result.
     */
    public static final String KEY_PARAGRAPH_CONTENT = "paragraph_content";

    public static final String KEY_BOOK_ID = "book_id";

    public static final String KEY_CHAPTER_ID = "chapter_id";

    public static final String KEY_PARAGRAPH_INDEX = "paragraph_index";

    public static final String KEY_FROM = "from";

    public static void start(Activity activity, String paragraph, String bookId, String chapterId, int index, int from) {
        Intent intent = new Intent(activity, ParagraphMarkActivity.class);
        intent.putExtra(KEY_PARAGRAPH_CONTENT, paragraph);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        intent.putExtra(KEY_PARAGRAPH_INDEX, index);
        intent.putExtra(KEY_FROM, from);
        // The result returns to the given activity under this request code.
        activity.startActivityForResult(intent, NoteDialog.REQUEST_PARA_COMMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView quote = new TextView(this);
        quote.setText(getIntent().getStringExtra(KEY_PARAGRAPH_CONTENT));
        // Long paragraphs are cut to four lines.
        quote.setMaxLines(4);
        final EditText input = new EditText(this);
        input.setMinLines(3);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        root.addView(quote, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        send.setOnClickListener(v -> {
            // Trimmed, so text of only spaces counts as empty and the tap does nothing, leaving
            // the screen open.
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Response_31002.PCommentEntity comment = new Response_31002.PCommentEntity();
            comment.content = text;
            // Set before setResult and finish, so the field already holds the comment when the
            // caller handles the result.
            ParaCommentUtil.currentComment = comment;
            Intent data = new Intent();
            // Copies every start extra into the result, so the caller gets back the content, book
            // id, chapter id, paragraph index and source.
            data.putExtras(getIntent());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
