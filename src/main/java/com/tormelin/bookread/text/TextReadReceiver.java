/*
 * Carries reader commands from anywhere in the app to open TextViewerActivity instances through
 * the process-wide LocalBroadcastManager. Each static send method builds an Intent for one action,
 * sometimes with extras, and broadcasts it. register creates one receiver per activity, subscribes
 * it to all ten actions and stores it in a SparseArray keyed by the activity's hash code;
 * unregister looks it up there again to remove it. onReceive maps each action to one activity
 * method and reads the matching extras. Each receiver holds its activity weakly and drops
 * broadcasts once the activity is gone.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import app.config.AppConfig;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.ndaction.NdActionHandler;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * A broadcast receiver that forwards reader actions to a registered {@link TextViewerActivity}.
 */
public class TextReadReceiver extends BroadcastReceiver
{
    /**
     * Evaluated when the class is first loaded, so ReaderApp.getContext() must already return a
     * context at that point; every action name below starts with this package name.
     */
    private static final String PACKAGE_NAME = ReaderApp.getContext().getPackageName();
    public static final String ACTION_JUMP = PACKAGE_NAME + ".text.read.jump";
    public static final String ACTION_INVALIDATE = PACKAGE_NAME + ".text.read.invalidate";
    public static final String ACTION_INVALIDATE_ONLY = PACKAGE_NAME + ".text.read.invalidate.only";
    public static final String ACTION_REQUEST_LAYOUT = PACKAGE_NAME + ".text.read.requestLayout";
    public static final String ACTION_LOCK_CHAPTER = PACKAGE_NAME + ".text.read.lock.chapter";
    public static final String ACTION_LOCK_CHAPTER_RELOAD = PACKAGE_NAME + ".text.read.lock.chapter_reload";
    public static final String ACTION_HIDE_ADVERTISE = PACKAGE_NAME + ".text.read.hide.advertise";
    public static final String ACTION_CHAPTER_REWARD = PACKAGE_NAME + ".text.read.chapter.reward";
    public static final String ACTION_PARAGRAPH_COMMENT = PACKAGE_NAME + ".text.read.paragraph.comment";
    public static final String ACTION_READ_LOAD_CHAPTERS = PACKAGE_NAME + ".text.read.readLoadChapters";
    public static final String EXTRA_BOOK_CHAPTER_INFO = "BOOK_CHAPTER_INFO";
    public static final String EXTRA_REFRESH_TYPE = "REFRESH_TYPE";
    public static final String EXTRA_NEED_HINT = "NEED_HINT";
    /**
     * Only sendParagraphComment and onReceive use these keys, so the two must stay in step.
     */
    private static final String EXTRA_PARA_CONTENT_IN_CHAPTER = "para_content_in_chapter";
    private static final String EXTRA_PARA_DATA_IN_CHAPTER = "para_data_in_chapter";
    private static final String EXTRA_PARA_ID_OF_CHAPTER = "para_id_of_chapter";
    private static final String EXTRA_PARA_INDEX_OF_CHAPTER = "para_index_of_chapter";
    private static final String EXTRA_COMMENT_REACT = "commentReact";
    private static final String EXTRA_PARA_BOOK_ID = "para_book_id";
    public static final String EXTRA_ND_ACTION = "ND_ACTION";
    public static final boolean DEBUG = false;

    /**
     * True while at least one activity is registered and not yet unregistered.
     */
    public static boolean hasReceivers() {
        return receivers != null && receivers.size() > 0;
    }

    /**
     * Uses AppConfig.appContext instead of ReaderApp.getContext();
     * LocalBroadcastManager.getInstance keeps one instance per process, so both reach the same
     * receivers.
     */
    public static void sendHideAdvertise() {
        Intent intent = new Intent(ACTION_HIDE_ADVERTISE);
        LocalBroadcastManager.getInstance(AppConfig.appContext).sendBroadcast(intent);
    }

    public static void sendReadLoadChapters() {
        Intent intent = new Intent(ACTION_READ_LOAD_CHAPTERS);
        LocalBroadcastManager.getInstance(ReaderApp.getContext()).sendBroadcast(intent);
    }

    /**
     * Keyed by activity.hashCode(), so register and unregister must be given the same activity
     * object for the lookup to find its receiver.
     */
    static SparseArray<TextReadReceiver> receivers = new SparseArray<TextReadReceiver>();

    /**
     * Each call subscribes a new receiver. The map keeps only the latest one per hash code, and
     * unregister removes only that one, so each activity is meant to register once.
     */
    public static void register(TextViewerActivity activity) {
        TextReadReceiver receiver = new TextReadReceiver(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_JUMP);
        intentFilter.addAction(ACTION_INVALIDATE);
        intentFilter.addAction(ACTION_INVALIDATE_ONLY);
        intentFilter.addAction(ACTION_REQUEST_LAYOUT);
        intentFilter.addAction(ACTION_LOCK_CHAPTER);
        intentFilter.addAction(ACTION_LOCK_CHAPTER_RELOAD);
        intentFilter.addAction(ACTION_CHAPTER_REWARD);
        intentFilter.addAction(ACTION_HIDE_ADVERTISE);
        intentFilter.addAction(ACTION_PARAGRAPH_COMMENT);
        intentFilter.addAction(ACTION_READ_LOAD_CHAPTERS);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
        int hashCode = activity.hashCode();
        receivers.put(hashCode, receiver);
    }

    /**
     * For example, refresh() calls sendRefresh(0), which calls sendRefreshWithHint(false, 0), so
     * the intent carries NEED_HINT false and REFRESH_TYPE 0.
     */
    public static void refresh() {
        sendRefresh(0);
    }

    public static void sendRefresh(int refreshType) {
        sendRefreshWithHint(false, refreshType);
    }

    public static void sendRefreshWithHint(boolean needHint, int refreshType) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER_RELOAD);
        intent.putExtra(EXTRA_NEED_HINT, needHint);
        // A refreshType of -1 leaves REFRESH_TYPE out, and onReceive then reads the default 0, so
        // -1 and 0 reach reloadLockedChapter the same way.
        if (refreshType != -1)
            intent.putExtra(EXTRA_REFRESH_TYPE, refreshType);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * send broadcast to {@link TextViewerActivity} to lock current chapter.
     */
    public static void sendLockChapter(BookChapterInfo bookChapterInfo) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER);
        // The cast throws unless the object is Serializable at run time; onReceive reads it back
        // with getSerializableExtra and skips a null.
        intent.putExtra(EXTRA_BOOK_CHAPTER_INFO, (Serializable) bookChapterInfo);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendChapterReward() {
        Intent intent = new Intent(ACTION_CHAPTER_REWARD);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }


    public static void sendInvalidateOnly() {
        Intent intent = new Intent(ACTION_INVALIDATE_ONLY);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * All five values travel as extras; on receipt, the id, the index, the rect and the content
     * are passed to showParaComment.
     */
    public static void sendParagraphComment(Rect commentReact, String paraIdOfChapter, String dataInChapter, String paraBookId, int paraIndexOfChapter) {
        Intent intent = new Intent(ACTION_PARAGRAPH_COMMENT);
        intent.putExtra(EXTRA_COMMENT_REACT, commentReact);
        intent.putExtra(EXTRA_PARA_ID_OF_CHAPTER, paraIdOfChapter);
        intent.putExtra(EXTRA_PARA_CONTENT_IN_CHAPTER, dataInChapter);
        intent.putExtra(EXTRA_PARA_INDEX_OF_CHAPTER, paraIndexOfChapter);
        intent.putExtra(EXTRA_PARA_BOOK_ID, paraBookId);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * send broadcast to {@link TextViewerActivity} to invalidate current text.
     */
    public static void sendInvalidate() {
        Intent intent = new Intent(ACTION_INVALIDATE);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * send broadcast to {@link TextViewerActivity} to run the given nd action.
     */
    public static void sendJump(String ndAction) {
        Intent intent = new Intent(ACTION_JUMP);
        // onReceive ignores an empty or missing action string.
        intent.putExtra(EXTRA_ND_ACTION, ndAction);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendRequestLayout() {
        Intent intent = new Intent(ACTION_REQUEST_LAYOUT);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApp.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Does nothing for an activity that has no stored receiver.
     */
    public static void unregister(TextViewerActivity activity) {
        int hashCode = activity.hashCode();
        TextReadReceiver receiver = receivers.get(hashCode);
        if (receiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.unregisterReceiver(receiver);
            receivers.delete(hashCode);
        }
    }

    /**
     * Held weakly, so a receiver that is still registered does not keep its activity from being
     * collected.
     */
    private WeakReference<TextViewerActivity> activityRef;

    public TextReadReceiver(TextViewerActivity activity) {
        activityRef = new WeakReference<TextViewerActivity>(activity);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the activity's view methods are called
     * directly; after the activity is collected, every broadcast is dropped here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        TextViewerActivity textViewerActivity = activityRef.get();
        if (textViewerActivity == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(ACTION_JUMP)) {
            String ndAction = intent.getStringExtra(EXTRA_ND_ACTION);
            if (!StringUtil.isEmpty(ndAction)) {
                // The activity is cast to WaitView for NdActionHandler, so this throws
                // ClassCastException unless TextViewerActivity is a WaitView.
                NdActionHandler.from((WaitView) activityRef.get()).handle(ndAction);
            }
        } else if (action.equals(ACTION_INVALIDATE)) {
            textViewerActivity.invalidateText();
        } else if (action.equals(ACTION_INVALIDATE_ONLY)) {
            textViewerActivity.invalidateTextOnly();
        } else if (action.equals(ACTION_REQUEST_LAYOUT)) {
            textViewerActivity.requestTextLayout();
        } else if (action.equals(ACTION_LOCK_CHAPTER)) {
            // A missing or null extra skips the lock.
            BookChapterInfo bookChapterInfo = (BookChapterInfo) intent.getSerializableExtra(EXTRA_BOOK_CHAPTER_INFO);
            if (bookChapterInfo != null) {
                textViewerActivity.lockChapter(bookChapterInfo);
            }
        } else if (action.equals(ACTION_LOCK_CHAPTER_RELOAD)) {
            intent.getBooleanExtra(EXTRA_NEED_HINT, true);
            // A missing REFRESH_TYPE reads as 0.
            int refreshType = intent.getIntExtra(EXTRA_REFRESH_TYPE, 0);
            textViewerActivity.reloadLockedChapter(refreshType);
        } else if (action.equals(ACTION_CHAPTER_REWARD)) {
            textViewerActivity.onChapterReward();
        } else if (action.equals(ACTION_HIDE_ADVERTISE)) {
            // Hiding the advertisement and loading chapters both lead to the same view refresh.
            textViewerActivity.refreshReadView();
        } else if (action.equals(ACTION_READ_LOAD_CHAPTERS)) {
            textViewerActivity.refreshReadView();
        } else if (action.equals(ACTION_PARAGRAPH_COMMENT)) {
            // The Rect comes back as a Parcelable, and a missing index defaults to 0.
            Rect commentReact = intent.getParcelableExtra(EXTRA_COMMENT_REACT);
            String paraIdOfChapter = intent.getStringExtra(EXTRA_PARA_ID_OF_CHAPTER);
            String paraDataInChapter = intent.getStringExtra(EXTRA_PARA_CONTENT_IN_CHAPTER);
            intent.getStringExtra(EXTRA_PARA_BOOK_ID);
            int paraIndexOfChapter = intent.getIntExtra(EXTRA_PARA_INDEX_OF_CHAPTER, 0);
            textViewerActivity.showParaComment(paraIdOfChapter, paraIndexOfChapter, commentReact, paraDataInChapter);
        }
    }
}
