/*
 * Builds each chat row in code with a reusable Row holder and binds it in getView. An entry's
 * parsed form, msgTrans, is made the first time the entry is bound, and its fields choose between
 * text, picture, evaluation and resend parts. The caller provides the image loader, the user's
 * info for the own avatar, and the shared listeners. It must call notifyDataSetChanged after
 * setData, because setData does not refresh the list. The list's scroll state arrives through
 * setScrollState, and the end of a fling rebinds all rows so skipped images load.
 */
package com.tormelin.reader.message;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.message.data.MsgDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import imageloader.ImageLoader;

/**
 * Chat rows, oldest first: the user's own messages on the right, the other side's on the left.
 * A row shows its text (Title and Content of a tagged message) or picture; a failed send shows a
 * resend mark; a message asking for an evaluation shows a remark field and a submit label. Every
 * part that reports a tap carries its message under R.id.style_click_wrap_data. Pictures are not
 * loaded while the list flings.
 */
public class TalkAdapter extends BaseAdapter {
    /**
     * Captures the text of a Title or Content element. The backreference makes the closing tag
     * match the opening one, the lazy group stops at the first closing tag, and DOTALL lets the
     * text span several lines.
     */
    private static final Pattern PART = Pattern.compile("<(Title|Content)>(.*?)</\\1>", Pattern.DOTALL);
    private final Context context;
    private final List<TalkEntry> talks = new ArrayList<>();
    private ImageLoader imageLoader;
    private UserInfoData userInfo;
    private View.OnClickListener resendListener;
    private View.OnClickListener evaluateListener;
    private View.OnClickListener talkListener;
    private View.OnClickListener imageListener;
    private View.OnFocusChangeListener editFocusListener;
    /**
     * Starts idle so that images load before any scroll callback arrives.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public TalkAdapter(Context context) {
        this.context = context;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setUserInfo(UserInfoData userInfo) {
        this.userInfo = userInfo;
    }

    public void setOnResendClickListener(View.OnClickListener listener) {
        resendListener = listener;
    }

    public void setOnEvaluateClickListener(View.OnClickListener listener) {
        evaluateListener = listener;
    }

    public void setOnTalkClickListener(View.OnClickListener listener) {
        talkListener = listener;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        imageListener = listener;
    }

    public void setOnEditFocusChangeListener(View.OnFocusChangeListener listener) {
        editFocusListener = listener;
    }

    /**
     * Copies the given list into the adapter's own list; null leaves it empty. Nothing is redrawn
     * until the caller notifies.
     */
    public void setData(List<TalkEntry> list) {
        talks.clear();
        if (list != null) {
            talks.addAll(list);
        }
    }

    public void setScrollState(int state) {
        // When a fling ends, whether to idle or to touch scrolling, every row is rebound so the
        // images skipped during the fling load.
        boolean wasFling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        scrollState = state;
        if (wasFling && state != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return talks.size();
    }

    @Override
    public TalkEntry getItem(int position) {
        return talks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a layout built by Row, which stored itself in that layout's
        // tag.
        Row row = convertView == null ? new Row(context) : (Row) convertView.getTag();
        TalkEntry entry = talks.get(position);
        // The parsed form is kept on the entry, so later binds of the same message skip parsing.
        if (entry.msgTrans == null) {
            MsgDataHelper.updateXmlMsgTransform(Xml.newPullParser(), entry);
        }
        boolean mine = entry.isReply;
        row.layout.setGravity(mine ? Gravity.END : Gravity.START);
        // Children are removed and added again on each bind because a recycled row may switch
        // sides. Own rows get resend mark, bubble and avatar; other rows get avatar, then bubble.
        row.layout.removeAllViews();
        if (mine) {
            row.layout.addView(row.resend);
            row.layout.addView(row.bubble);
            row.layout.addView(row.head);
        } else {
            row.layout.addView(row.head);
            row.layout.addView(row.bubble);
        }
        // Own messages use the user's avatar when user info is set. Otherwise the entry's head URL
        // is used.
        loadImage(mine && userInfo != null ? userInfo.userHeadImg : entry.headUrl, row.head);

        // A msg that names an existing file is a local picture and is shown from disk. Otherwise a
        // bigPicture URL makes it a remote picture, and anything else is text.
        boolean localPicture = !TextUtils.isEmpty(entry.msg) && new File(entry.msg).exists();
        boolean picture = localPicture || !TextUtils.isEmpty(entry.msgTrans.bigPicture);
        row.text.setVisibility(picture ? View.GONE : View.VISIBLE);
        row.picture.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (localPicture) {
            // Local files skip loadImage, so they show even during a fling.
            row.picture.setImageURI(Uri.fromFile(new File(entry.msg)));
        } else if (picture) {
            loadImage(entry.msgTrans.bigPicture, row.picture);
        } else {
            row.text.setText(textOf(entry.msg));
        }
        boolean evaluate = entry.msgTrans.evaluateTags != null && !entry.msgTrans.evaluateTags.isEmpty();
        row.remark.setVisibility(evaluate ? View.VISIBLE : View.GONE);
        row.submit.setVisibility(evaluate ? View.VISIBLE : View.GONE);
        // The holder remembers the entry now shown, so its remark watcher writes to this message
        // and not to one bound earlier.
        row.entry = entry;
        // Setting the remark fires the watcher, but the watcher stores text only while the field
        // has focus, so rebinding does not write this value back.
        row.remark.setText(entry.msgTrans.comment_content);
        row.submit.setText(entry.msgTrans.comment_str);
        // Only own messages whose sendSuccess is 0 get the resend mark.
        row.resend.setVisibility(mine && entry.sendSuccess == 0 ? View.VISIBLE : View.GONE);
        // All rows share the same listeners, and each listener finds its message through this tag.
        for (View part : new View[]{row.text, row.picture, row.resend, row.submit, row.remark}) {
            part.setTag(R.id.style_click_wrap_data, entry);
        }
        row.text.setOnClickListener(talkListener);
        row.picture.setOnClickListener(imageListener);
        row.resend.setOnClickListener(resendListener);
        row.submit.setOnClickListener(evaluateListener);
        row.remark.setOnFocusChangeListener(editFocusListener);
        // A tap on the row's empty area also goes to the talk listener.
        row.layout.setOnClickListener(talkListener);
        return row.layout;
    }

    private void loadImage(String url, ImageView view) {
        // Without a loader, or during a fling, the view keeps its current image until the refresh
        // after the fling.
        if (imageLoader != null && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            imageLoader.pullForImageView(url, view);
        }
    }

    /** The Title and Content parts of a tagged message, one per line; a plain message as it is. */
    private static String textOf(String msg) {
        if (msg == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        Matcher m = PART.matcher(msg);
        while (m.find()) {
            // For <Title>Hi</Title><Content>Body</Content> the result is Hi, a newline, then Body.
            text.append(text.length() > 0 ? "\n" : "").append(m.group(2));
        }
        // A message that starts with < but has no Title or Content parts gives an empty string.
        // Plain text without parts is returned unchanged.
        return text.length() > 0 || msg.startsWith("<") ? text.toString() : msg;
    }

    private static class Row {
        final LinearLayout layout;
        final ImageView head;
        final LinearLayout bubble;
        final TextView text;
        final ImageView picture;
        final EditText remark;
        final TextView submit;
        final TextView resend;
        TalkEntry entry;

        Row(Context context) {
            int gap = DensityUtils.dp2px(8f);
            layout = new LinearLayout(context);
            layout.setPadding(gap, gap, gap, gap);
            // The holder is stored as the layout's tag so getView can recover it from convertView.
            layout.setTag(this);
            head = new ImageView(context);
            head.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(36f), DensityUtils.dp2px(36f)));
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(gap, 0, gap, 0);
            // Weight 1 lets the bubble take the width left between the avatar and the resend mark.
            bubble.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            text = new TextView(context);
            text.setTextColor(Color.parseColor("#101010"));
            text.setBackgroundColor(Color.parseColor("#f5f5f5"));
            text.setPadding(gap, gap, gap, gap);
            bubble.addView(text);
            picture = new ImageView(context);
            picture.setAdjustViewBounds(true);
            picture.setMaxHeight(DensityUtils.dp2px(160f));
            bubble.addView(picture);
            remark = new EditText(context);
            remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only text typed while the field has focus is stored, and it goes to the
                    // entry bound last.
                    if (entry != null && entry.msgTrans != null && remark.hasFocus()) {
                        entry.msgTrans.comment_content = s.toString();
                    }
                }
            });
            bubble.addView(remark);
            submit = new TextView(context);
            submit.setTextColor(Color.parseColor("#ff2122"));
            bubble.addView(submit);
            resend = new TextView(context);
            resend.setText("!");
            resend.setTextColor(Color.parseColor("#ff2122"));
            resend.setPadding(gap, 0, gap, 0);
        }
    }
}
