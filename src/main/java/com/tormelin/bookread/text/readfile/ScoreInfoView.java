/*
 * A chapter rating widget with five score images and four tag labels. bindData loads a response,
 * keeps its per-score tag data in a map keyed by the score as text, and replays the stored score
 * as if it had been tapped. Tapping a score fills in the tip and tags for that score, and tapping
 * a tag makes it the only selected one. getCommentResult reads the selection back as a score and
 * tag id. A response that already has a comment makes the widget read-only, and each change calls
 * cancelWork on the attached paragraph.
 */
package com.tormelin.bookread.text.readfile;

import skin.SkinManager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.scorechapter.ScoreChapterData;
import com.tormelin.commonlib.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScoreInfoView extends LinearLayout implements PageViewFactory.PageViewSpec {

    /**
     * Filled in onFinishInflate from the ids score_1 to score_5; a slot stays null if the layout
     * has no such id.
     */
    private ImageView[] scoreViews = new ImageView[5];
    private TextView[] descViews = new TextView[4];
    private LinearLayout descGroupLayout;
    private TextView tipTextView;
    /**
     * Looked up by the score as text: "1" to "5" from taps, or "0" from a stored score of zero.
     */
    private Map<String, ScoreChapterData> chapterDataMap = new HashMap<>();
    private Ad9085Paragraph paragraph;
    /**
     * False once the bound data reports an existing comment; both click listeners then ignore
     * taps.
     */
    private boolean commentEnabled = true;
    private SkinManager skinManager = new SkinManager();

    public void setParagraph(Ad9085Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    @Override
    public View[] getSkinViews() {
        return PageViewHelper.getViews(this);
    }

    private View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!commentEnabled) return;
            onScoreSelected(v);
            if (paragraph != null) {
                paragraph.cancelWork();
            }
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!commentEnabled) return;
            for (int i = 0; i < descViews.length; i++) {
                // Radio-style: the tapped tag is selected and every other one is cleared.
                descViews[i].setSelected(descViews[i] == v);
            }
            if (paragraph != null) {
                paragraph.cancelWork();
            }
        }
    };

    public ScoreInfoView(Context context) {
        super(context);

    }

    public ScoreInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 填充数据
     */
    public void bindData(Response9085Data data) {
        if (data != null) {
            commentEnabled = !data.HasComment;
            // 处理评分标签结果
            chapterDataMap =  com.tormelin.bookread.text.ChapterScoreLoader.buildChapterMap(data.Tabs);
            applyScore(data.Score);
        }
    }

    /**
     * 获取选中的评分和标签
     */
    public int[] getCommentResult() {
        // The score is the number of selected images, which indexOfScoreView keeps as a run
        // starting from the first image. When no image is selected there is no result and null is
        // returned.
        int score = 0;
        for (ImageView view: scoreViews) {
            if (view.isSelected()) score++;
        }

        if (score == 0) return null;

        // Takes the id of the first selected tag, or 0 when no tag is selected or its tag holds no
        // Tag object. For example, four images and a selected tag with id 12 give {4, 12}.
        int tagId = 0;
        for (TextView view: descViews) {
            if (view.isSelected()) {
                Object tag = view.getTag();
                if (tag instanceof ScoreChapterData.Tag) {
                    tagId = ((ScoreChapterData.Tag) tag).id;
                }
                break;
            }
        }

        return new int[]{score, tagId};
    }

    public boolean hasComment() {
        return !commentEnabled;
    }

    private int indexOfScoreView(View v) {
        // Selects every image up to and including the clicked one and clears the rest, because the
        // flag flips only after the match is selected. Clicking the third image selects indexes 0
        // to 2 and returns 2. A view that is not one of the images selects all five and returns
        // -1.
        boolean isFinished = false;
        int index = -1;
        for (int i = 0; i < scoreViews.length; i++) {
            scoreViews[i].setSelected(!isFinished);
            if (scoreViews[i] == v) {
                isFinished = true;
                index = i;
            }
        }
        return index;
    }

    private void onScoreSelected(View v) {
        int index = indexOfScoreView(v);
        if (index >= 0) {
            // Scores are 1-based in the map, so index 2 shows the data for "3".
            showChapterData(String.valueOf(index + 1));
        }
    }

    /**
     * Arrays.copyOf keeps the runtime array type of the first argument. Arrays of lengths 2 and 3
     * give one of length 5, with ar2 placed after ar1.
     */
    public <T> T[] concatArrays(T[] ar1, T[] ar2) {
        T[] result = Arrays.copyOf(ar1, ar1.length + ar2.length);
        System.arraycopy(ar2, 0, result, ar1.length, ar2.length);
        return result;
    }

    public <T> T[] concatAllArrays(T[] first, T[]... rest) {
        // Sizes the result once from all the lengths, then copies each array in turn after the
        // previous ones. Lengths 2, 1 and 3 give 6 elements at offsets 0, 2 and 3.
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public void applySkin() {
        if (skinManager.isEnabled()) {
            // A failure at any step skips the remaining steps and is only logged.
            try {
                applyImageRes(scoreViews, skinManager.getImageRes());
                applyBackground(descViews, skinManager.getBackgroundRes());
                applyTextColorList(skinManager.getTextColorList(), descViews);
                applyTextColor(skinManager.getTextColor(), tipTextView);
            } catch (Throwable e) {
                LogUtils.logError(e);
            }
        }
    }

    private void showChapterData(String key) {
        if (chapterDataMap != null) {
            // An unknown key leaves the view unchanged, though cancelWork still runs below.
            ScoreChapterData data = chapterDataMap.get(key);
            if (data != null) {
                tipTextView.setText(data.Description);
                if (data.Tags.size() > 0) {
                    descGroupLayout.setVisibility(VISIBLE);
                    // Fills the tag views in order, up to four. With two tags, views 3 and 4 are
                    // cleared and hidden.
                    for (int i = 0; i < descViews.length; i++) {
                        if (i < data.Tags.size()) {
                            ScoreChapterData.Tag tag = data.Tags.get(i);
                            descViews[i].setText(tag.title);
                            descViews[i].setSelected(tag.IsSelected);
                            descViews[i].setTag(tag);
                            descViews[i].setVisibility(VISIBLE);
                        } else {
                            clearTagView(descViews[i]);
                        }
                    }
                } else {
                    descGroupLayout.setVisibility(GONE);
                    for (TextView view : descViews) {
                        clearTagView(view);
                    }
                }
            }
            if (paragraph != null) {
                paragraph.cancelWork();
            }
        }
    }

    private void clearTagView(TextView view) {
        // Also clearing the tag object keeps getCommentResult from reading an old tag id from a
        // hidden view.
        view.setText(null);
        view.setSelected(false);
        view.setTag(null);
        view.setVisibility(GONE);
    }

    private void applyScore(String scoreStr) {
        if (!TextUtils.isEmpty(scoreStr)) {
            try {
                Integer score = Integer.parseInt(scoreStr);
                // Values 1 to 5 replay a tap on that image. A value of 0 shows the data for "0"
                // without selecting any image. Other numbers, and text that does not parse, are
                // ignored.
                if (score > 0 & score <= scoreViews.length) {
                    onScoreSelected(scoreViews[score - 1]);
                } else if (score == 0) {
                    showChapterData(String.valueOf(score));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void applyBackground(View[] views, @DrawableRes int resId) {
        for (View view : views) {
            // Setting a background resource can replace the view's padding with the drawable's, so
            // the padding is read first and put back afterwards.
            int pL = view.getPaddingLeft();
            int pT = view.getPaddingTop();
            int pR = view.getPaddingRight();
            int pB = view.getPaddingBottom();

            view.setBackgroundResource(resId);

            view.setPadding(pL, pT, pR, pB);
        }
    }

    private void applyImageRes(ImageView[] views, @DrawableRes int resId) {
        for (ImageView view : views) {
            if (view != null) {
                view.setImageResource(resId);
            }
        }
    }

    private void applyTextColor(@ColorInt int color, TextView... tvs) {
        if (tvs != null && tvs.length > 0) {
            for (TextView tv : tvs) {
                tv.setTextColor(color);
            }
        }
    }

    private void applyTextColorList(ColorStateList color, TextView... tvs) {
        if (tvs != null && tvs.length > 0) {
            for (TextView tv : tvs) {
                tv.setTextColor(color);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < scoreViews.length; i++) {
            Resources resources = getContext().getResources();
            // Ids are looked up by name at runtime, so renaming score_N or desc_N in the layout
            // leaves that slot null, with no click listener.
            scoreViews[i] = findViewById(resources.getIdentifier("score_" + (i + 1), "id", getContext().getPackageName()));
            if (scoreViews[i] != null) {
                scoreViews[i].setOnClickListener(scoreClickListener);
            }
        }

        for (int i = 0; i < descViews.length; i++) {
            Resources resources = getContext().getResources();
            descViews[i] = findViewById(resources.getIdentifier("desc_" + (i + 1), "id", getContext().getPackageName()));
            if (descViews[i] != null) {
                descViews[i].setOnClickListener(tagClickListener);
            }
        }

        descGroupLayout = findViewById(R.id.desc_group);
        tipTextView = findViewById(R.id.tip_tv);
    }
}
