/*
 * Shows a single picture from a URL passed with a book name, loaded through the shared
 * ImageLoader. Tapping the picture or the close view starts a 300 ms alpha fade and finishes the
 * activity. The hint view is shown only when the URL is not an existing local file, and tapping it
 * runs SavedPhotosAlbumNdAction, toasting on its success or error message. A helper also writes a
 * bitmap as PNG into a temp storage folder and broadcasts a media scan for it. onCreate wraps all
 * setup, so any exception is reported and the screen closes.
 */
package com.tormelin.reader.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.ViewBuilder;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.reader.ndaction.SavedPhotosAlbumNdAction;
import com.tormelin.reader.utils.DebugLog;

import imageloader.ImageLoader;
import imageloaderprovider.ImageLoaderProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import reader.changdu.com.reader.R;

public class ViewPictureActivity extends BaseActivity {
    public static final String EXTRA_PICTURE_URL = "pictureUrl";
    public static final String EXTRA_BOOK_NAME = "bookName";
    /**
     * Filled from the intent in initViews and read by the save button and the file-name logic; it
     * may be null if the extra is absent.
     */
    String pictureUrl;
    String bookName;
    private View hintView;
    private ImageView pictureView;
    private View closeView;
    private ImageLoader imageLoader;

    private void saveBitmapToGallery(Bitmap bitmap) throws IOException {
        // Target folder comes from StorageUtil under tempimg/savedImage.
        File f = new File(StorageUtil.getFilePath("tempimg/savedImage"));
        // The file name is the last path segment without the query, e.g. ".../covers/a.jpg?v=2"
        // gives "a.jpg"; with no "/" the current time in millis is used instead.
        int parStart = pictureUrl.lastIndexOf("/");
        int parEnd = pictureUrl.lastIndexOf("?");
        String name = "";
        if (parStart == -1) {
            name = String.valueOf(Calendar.getInstance().getTimeInMillis());
        } else {
            // When "?" is missing or comes before the last "/", the name runs to the end, e.g.
            // "x?y/b.png" gives "b.png".
            if (parEnd > 0&&parEnd>parStart) {
                name = pictureUrl.substring(parStart + 1, parEnd);
            } else {
                name = pictureUrl.substring(parStart + 1);
            }
        }

        // Book name is prefixed directly, e.g. "Tale" + "a.jpg" gives "Talea.jpg", and a null book
        // name gives "nulla.jpg".
        File fileCacheItem = new File(f, bookName + name);
        OutputStream out = new FileOutputStream(fileCacheItem);
        // PNG ignores the quality argument, so 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        String tip = getString(R.string.picture_save_path);
        ToastUtil.showToast(tip + fileCacheItem.getPath());
        // The scan is requested after writing so the media store can pick up the new file.
        scanMediaFile(fileCacheItem);
    }

    private void initViews() {
        if (getIntent() != null) {
            pictureUrl = getIntent().getStringExtra(EXTRA_PICTURE_URL);
            bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        }
        hintView = findViewById(R.id.hintView);
        pictureView = findViewById(R.id.pictureView);
        closeView = findViewById(R.id.closeView);

        imageLoader = ImageLoaderProvider.get();
        // The URL is passed as is; it may be a remote address or a local path.
        imageLoader.pullForImageView(pictureUrl, pictureView);
        View.OnClickListener closeViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animator counts alpha from 255 down to 0 over 300 ms; finish() is called
                // right after it starts.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer alpha = (Integer) animation.getAnimatedValue();
                        if (pictureView != null)
                            pictureView.setAlpha(alpha);
                    }
                });
                valueAnimator.start();
                finish();
            }
        };
        pictureView.setOnClickListener(closeViewListener);
        closeView.setOnClickListener(closeViewListener);
        // The save button is hidden for local files
        hintView.setVisibility(new File(pictureUrl).exists() ? View.GONE : View.VISIBLE);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button re-checks the URL so an empty string toasts an invalid-picture
                // message instead of starting the save.
                if (TextUtils.isEmpty(pictureUrl)) {
                    ToastUtil.showToast(getString(R.string.picture_invalid));
                    return;
                }
                executeNdAction(SavedPhotosAlbumNdAction.create(pictureUrl), new ActionHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Message codes other than saveError and saveSuccess are ignored.
                        if (msg.what == SavedPhotosAlbumNdAction.saveError) {
                            ToastUtil.showToast(getString(R.string.save_picture_error));
                        }
                        if (msg.what == SavedPhotosAlbumNdAction.saveSuccess) {
                            ToastUtil.showToast(getString(R.string.toast_save_picture_succ));
                        }
                    }
                });
            }
        });
    }

    private void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    public static final void start(Activity activity, String headUrl, String bookName) {
        Intent intent = new Intent(activity, ViewPictureActivity.class);
        intent.putExtra(EXTRA_PICTURE_URL, headUrl);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Layout, ViewBuilder setup and initViews run in this order, since initViews looks up
            // views that exist only after setContentView.
            setContentView(R.layout.act_view_picture_layout);
            ViewBuilder.Builder.with(this).apply();
            initViews();
        } catch (Exception e) {
            DebugLog.reportTraceError(e, "ViewPictureActivity", 1);
            finish();
            return;
        }
    }

}
