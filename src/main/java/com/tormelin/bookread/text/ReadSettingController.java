/*
 * Opens the reading settings dialog and the font popup for one Activity, and connects their
 * listeners to brightness, font download and page refresh. Each show method first dismisses the
 * previous instance of its kind and replaces the field, so only one of each is held. The settings
 * dialog can hand over to the font popup. The font popup fills its list from a font-info request
 * with protocol 20008, which is sent again after each successful font download. Font size goes
 * straight to TextViewerActivity when applied, and is only saved to ReadSettings while previewing.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.ReadSettingDialog;
import com.tormelin.bookread.setting.read.FontSettingPopup;
import com.tormelin.bookread.setting.read.TrackEventTask;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.content.response.GetFontInfoResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;

import java.io.File;

import files.FileUtils;
import request.RequestBuilder;

/*
 *
 *
 *面板控制入口
 *
 * */
public class ReadSettingController {
    /**
     * Both show methods call methods on activity, so they must run before release clears it.
     */
    private Activity activity;
    private ReadSettingDialog readSettingPopup;
    private FontSettingPopup fontPopup;
    //亮度调节工具类
    private BrightnessRegulator brightnessRegulator;

    /**
     * ActivityUtils is initialised with this activity when the controller is built, before any
     * popup is shown.
     */
    public ReadSettingController(Activity activity, BrightnessRegulator brightnessRegulator) {
        this.activity = activity;
        this.brightnessRegulator = brightnessRegulator;
        ActivityUtils.init(activity);
    }

    //获取字体信息
    public void loadFontInfo() {
        RequestBuilder requestBuilder = new RequestBuilder();
        // The request body is built for protocol 20008, the same number passed to setProtocol
        // below; the two must match.
        String request = requestBuilder.buildRequest(20008);

        HttpHelper.Companion.getClient().newBuilder()
                //响应解析类型
                .setResponseType(GetFontInfoResponse.class)
                //协议号
                .setProtocol(20008)
                //请求内容
                .setRequest(request)
                .setMainThread(true).setCallback(new HttpCallback<BaseData<GetFontInfoResponse>>() {
                    @Override
                    public void onPulled(BaseData<GetFontInfoResponse> ndData) {
                        // Only a response with StatusCode 10000 and a body updates the list;
                        // onError and other codes leave the popup's fonts as they are.
                        if (ndData != null && ndData.StatusCode == 10000) {
                            if (ndData.get() != null) {
                                // If the font popup was released before the reply arrived, the
                                // result is dropped.
                                if (fontPopup != null)
                                    fontPopup.setFonts(ndData.get().fonts);
                            }
                        }
                    }

                    @Override
                    public void onError(int statusCode, @Nullable Throwable error) {

                    }
                }).request();
    }

    //清除上下文、弹窗和亮度调节工具的引用
    public void release() {
        // Only clears references; open dialogs are not dismissed here, so call hide first if they
        // may be showing.
        if(activity != null)
            activity = null;
        if (readSettingPopup != null)
            readSettingPopup = null;
        if (fontPopup != null)
            fontPopup = null;
        if (brightnessRegulator != null)
            brightnessRegulator = null;
    }


    //弹出字体设置页面，监听回调
    public void showFontPopup() {
        // An open font popup is dismissed and replaced, so repeated calls never stack two popups.
        if (fontPopup != null) {
            fontPopup.dismiss();
        }
        fontPopup = new FontSettingPopup(activity);
        // The popup is shown only while the activity is alive, but its listener is still set and
        // the font request still sent either way.
        if (!activity.isFinishing() && !activity.isDestroyed())
            fontPopup.show();
        fontPopup.setFontListener(new FontSettingPopup.FontSettingListener() {
            @Override
            public void onDownloadFont(GetFontInfoResponse.FontInfo fontInfo) {
                // The download is tracked with the font name before it starts.
                new TrackEventTask(fontInfo.fontName, "70030000", "2").run();
                ToastUtil.show(ResourceUtil.getString(R.string.start_download_font)
                        + fontInfo.fontName);
                // The font is saved to FontManager.getFontPath(fontName), the same path deleted in
                // onError, so a partial file is not left behind.
                ChapterFileTask fontTask = new ChapterFileTask(
                        fontInfo.downloadUrl, FontManager.getFontPath(fontInfo.fontName), "", 0, false, true
                );
                fontTask.setCallback(new ChapterFileTask.ChapterLoadCallback() {
                    @Override
                    public void onError(String chapterDir, String chapterUri, int size) {
                        super.onError(chapterDir, chapterUri, size);
                        FileUtils.delete(new File(FontManager.getFontPath(fontInfo.fontName)));
                        ToastUtil.show(ResourceUtil.getString(R.string.font_download_fail));
                    }

                    @Override
                    public void onSuccess(String chapterDir, String chapterUri, int size) {
                        try {
                            // createFromFile checks that the file at chapterDir loads as a font;
                            // if it throws, that file is deleted and a failure toast shown,
                            // otherwise the font list is requested again.
                            Typeface.createFromFile(chapterDir);
                            loadFontInfo();
                        } catch (Exception e) {
                            FileUtils.delete(new File(chapterDir));
                            ToastUtil.show(ResourceUtil.getString(R.string.font_download_fail));
                        }
                    }
                });
                // The download runs on the shared NetExecutor pool rather than the main thread.
                fontTask.executeOnExecutor(NetExecutor.getExecutor(), new Void[0]);
            }

            @Override
            public void onFontChanged() {
                // Only a TextViewerActivity re-lays out its pages; other activities ignore the
                // font change.
                if (activity instanceof TextViewerActivity) {
                    ((TextViewerActivity) activity).refreshPages();
                }
            }
        });
        // The list is requested each time the popup opens and filled when the reply arrives.
        loadFontInfo();
    }

    //弹出设置界面，监听回调
    // 显示阅读格式设置弹窗，若已存在则先关闭
    public void showReadSettingPopup() {
        //弹窗
        if (readSettingPopup != null) {
            // An open settings dialog is dismissed and replaced, so there is only ever one.
            readSettingPopup.dismiss();
        }
        readSettingPopup = new ReadSettingDialog(activity);

        // Like the font popup, the dialog is built and its listener set even when the activity is
        // finishing; brightnessRegulator must be non-null for the setBrightness call that follows.
        if (!activity.isFinishing() && !activity.isDestroyed())
            readSettingPopup.show();
        //设置当前亮度
        readSettingPopup.setBrightness(brightnessRegulator.getProgress());
        //设置各种设置监听响应
        readSettingPopup.setSettingListener(new ReadSettingDialog.ReadSettingListener() {

            //选择字体
            @Override
            public void onFontStyleClick() {
                // The settings dialog is closed and cleared first, so isShowing and hide
                // afterwards see only the font popup.
                readSettingPopup.dismiss();
                readSettingPopup = null;
                showFontPopup();
            }

            //自动亮度
            @Override
            public void onFollowSystemChanged(boolean sys) {
                //如果当前系统亮度对象非空
                if (brightnessRegulator != null) {
                    //设置是否跟随系统亮度
                    brightnessRegulator.setFollowSystem(sys);
                }
                // applyStoredSysOption runs after setFollowSystem, so the activity applies the new
                // choice.
                if (activity instanceof TextViewerActivity) {
                    ((TextViewerActivity) activity).applyStoredSysOption();
                }
                // Tracks the new choice as "1" when following the system and "0" otherwise.
                new TrackEventTask(sys ? "1" : "0", "70030000", "9").run();
            }

            //设置当前亮度
            @Override
            public void onBrightnessChanged(int pro) {

                // A manual slider change applies the brightness, stores the progress and always
                // turns off following the system, so the manual value wins.
                if (brightnessRegulator != null) {
                    brightnessRegulator.applyBrightness(pro);
                    brightnessRegulator.setProgress2(pro);
                    //关闭自动亮度
                    brightnessRegulator.setFollowSystem(false);
                }
            }
        });
    }

    public boolean isShowing() {
        // True while either the settings dialog or the font popup is on screen.
        return (readSettingPopup != null && readSettingPopup.isShowing()) || (fontPopup != null && fontPopup.isShowing());
    }

    /**
     * Dismisses without clearing the fields, so isShowing still works on the same objects
     * afterwards.
     */
    public void hide() {
        if (readSettingPopup != null) {
            readSettingPopup.dismiss();
        }
        if (fontPopup != null) {
            fontPopup.dismiss();
        }
    }

    /** Opened by a gesture on the page; the settings slide up from the bottom wherever the touch was. */
    public void showAt(PointF point) {
        showReadSettingPopup();
    }

    /** Turns the gesture tip of the settings on or off. */
    public void setTipVisible(boolean visible) {
        ReadSettings.getInstance().setGestureTipEnabled(visible);
    }

    /** The font size level of the slider (size - 12) is saved and the pages are laid out again. */
    public void applyFontSize(int level) {
        // The size is level + 12: level 4 gives size 16; only a TextViewerActivity receives it.
        if (activity instanceof TextViewerActivity) {
            ((TextViewerActivity) activity).setFontSize(level + 12);
        }
    }

    /** While dragging the level is only stored; the pages follow when it is applied. */
    public void previewFontSize(int level) {
        // Level 4 saves size 16 with false as the second argument; the activity is not touched, so
        // pages change only when applyFontSize runs.
        ReadSettings.getInstance().saveFontSize(level + 12, false);
    }
}
