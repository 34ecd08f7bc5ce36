package com.tormelin.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.reader.R;
import com.tormelin.reader.common.ReadLinkHelper;
import com.tormelin.reader.fragment.SimpleSplashFragment;
import com.tormelin.reader.net.json.Response_1035;
import com.tormelin.reader.viewmodel.SplashViewModel;

import java.io.File;
import java.io.FileOutputStream;

import imagecallback.ImageLoadCallback;
import imageloader.ImageLoader;

/**
 * The cold-start splash. It asks for the splash (SplashViewModel, 1035); when its picture was
 * saved on an earlier start, SimpleSplashFragment shows it, otherwise the picture is saved for
 * the next start and the main screen opens at once. The main screen also opens when no answer
 * came within three seconds, and when the splash is dismissed.
 */
public class SplashAbroadActivity extends AppCompatActivity implements SimpleSplashFragment.SplashDismissListener {
    private static final long WAIT_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::openMain;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_wrapper_content);
        setContentView(content);
        // A restored splash picture dismisses itself; otherwise the wait starts again.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper_content) != null) {
            return;
        }
        SplashViewModel viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        viewModel.getAdLiveData().observe(this, this::onSplashData);
        handler.postDelayed(timeout, WAIT_MS);
        viewModel.loadSplashAd();
    }

    /** Whether a splash whose picture is at hand may be shown on this start. */
    protected boolean canShowSplash() {
        return true;
    }

    private void onSplashData(Response_1035 data) {
        if (done) {
            return;
        }
        if (data == null || TextUtils.isEmpty(data.imgUrl)) {
            openMain();
            return;
        }
        File file = new File(getCacheDir(), "splash/" + Integer.toHexString(data.imgUrl.hashCode()));
        if (!file.exists() || !canShowSplash()) {
            savePicture(data.imgUrl, file);
            openMain();
            return;
        }
        handler.removeCallbacks(timeout);
        data.saveFilePath = file.getPath();
        Bundle args = new Bundle();
        args.putSerializable(SimpleSplashFragment.key_splash_data, data);
        args.putBoolean(SimpleSplashFragment.key_cold_launch, true);
        SimpleSplashFragment fragment = new SimpleSplashFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_wrapper_content, fragment).commitAllowingStateLoss();
    }

    private void savePicture(String url, File file) {
        ImageLoader.getInstance().getBitmap(getApplicationContext(), url, new ImageLoadCallback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                ThreadHelper.getExecutor().execute(() -> {
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (Exception e) {
                        file.delete();
                    }
                });
            }
        });
    }

    @Override
    public void onSplashDismiss(boolean dismiss) {
        openMain();
    }

    private void openMain() {
        if (done || isFinishing()) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        // A link the start screen kept (a widget or shortcut tap) is handed on to the main screen.
        String uri = AppSettings.getInstance().getChanduUri();
        AppSettings.getInstance().setChanduUri("");
        startActivity(new Intent(this, MainActivity.class).putExtra("changdu_uri", uri));
        // A running main screen only gets the new intent: the link that opened the app is run there.
        if (MainActivity.instance != null) {
            ReadLinkHelper.handleAppResume(MainActivity.instance, true, false);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }
}
