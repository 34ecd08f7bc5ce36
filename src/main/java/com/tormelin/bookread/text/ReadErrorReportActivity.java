/*
 * An activity where the reader reports an error in a chapter. start puts the book id, book name,
 * chapter index and chapter name into intent extras under the KEY_ constants, and onCreate reads
 * them back and shows the two names. Eight type views act as a single-choice group through
 * onClick, and the commit view runs commitReport, which reads the chosen type and the comment
 * text. onCreate must set the layout before initViews looks up views, and must read the extras
 * before fillTitles.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.common.view.NavigationBar;

/**
 * Handles clicks both for the eight type views and for the commit view.
 */
public class ReadErrorReportActivity extends Activity implements View.OnClickListener {

    public String bookId;
    public String bookName;
    public int chapterIndex;
    public String chapterName;

    private NavigationBar topBar;

    private TextView bookNameView;
    private TextView chapterNameView;

    /**
     * Error-type choices; onClick keeps at most one of them selected.
     */
    private TextView[] typeViews;
    private TextView commentView;

    private View commitView;

    private TextPanel textPanelHelper;

    /**
     * Extra keys shared by start, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_BOOK_NAME = "bookName";
    private static final String KEY_CHAPTER_INDEX = "chapterIndex";
    private static final String KEY_CHAPTER_NAME = "chapterName";

    /**
     * Reads the selected type's text and the comment; with no type selected it stops early.
     */
    private void commitReport() {
        String type = "";
        // The last selected view wins, and since onClick leaves at most one selected, that is the
        // one choice.
        for (TextView tv : typeViews) {
            if (tv.isSelected()) {
                type = tv.getText().toString();
            }
        }
        if (StringUtil.isEmpty(type)) {
            return;
        }

        String comment = commentView.getText().toString();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_error_report);

        textPanelHelper = new TextPanel();

        initViews();

        bookId = getIntent().getStringExtra(KEY_BOOK_ID);
        bookName = getIntent().getStringExtra(KEY_BOOK_NAME);
        // A missing chapter index reads as 0.
        chapterIndex = getIntent().getIntExtra(KEY_CHAPTER_INDEX, 0);
        chapterName = getIntent().getStringExtra(KEY_CHAPTER_NAME);

        fillTitles();
    }

    private void initViews() {
        topBar = findViewById(R.id.topBar);
        bookNameView = findViewById(R.id.bookName);
        chapterNameView = findViewById(R.id.chapterName);

        commentView = findViewById(R.id.comment);

        commitView = findViewById(R.id.commit);

        // 错误类型
        typeViews = new TextView[8];
        // The views are found by name: the layout must hold ids error_report_type_1 through
        // error_report_type_8, because i runs 0 to 7 and the name uses i + 1.
        for (int i = 0; i < typeViews.length; i++) {
            typeViews[i] = findViewById(getResources().getIdentifier(
                    "error_report_type_" + (i + 1), "id", getPackageName()));
            typeViews[i].setOnClickListener(this);
        }
        commitView.setOnClickListener(this);
    }

    private void fillTitles() {
        bookNameView.setText(bookName);
        chapterNameView.setText(chapterName);
    }

    public static void start(Activity context, String bookId, String bookName,
                             int chapterIndex, String chapterName) {
        Intent intent = new Intent(context, ReadErrorReportActivity.class);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_BOOK_NAME, bookName);
        intent.putExtra(KEY_CHAPTER_INDEX, chapterIndex);
        intent.putExtra(KEY_CHAPTER_NAME, chapterName);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The commit view is checked first, so its clicks never change the type selection.
        if (v == commitView) {
            commitReport();
            return;
        }

        boolean changed = false;
        // The clicked type becomes selected and every other type is cleared; for example, clicking
        // type 3 while type 1 is selected leaves only type 3 selected.
        for (TextView tv : typeViews) {
            if (tv == v) {
                tv.setSelected(true);
                changed = true;
            } else {
                tv.setSelected(false);
            }
        }

        // The commit view is only enabled here, once a type is picked, and no code in this class
        // disables it again.
        if (changed) {
            commitView.setEnabled(true);
        }
    }

}
