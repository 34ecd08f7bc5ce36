/*
 * Rebuilds the whole font list as plain text rows each time the constructor, setFonts or a tap
 * asks for it. Local rows come from FontManager, each drawn in its own typeface, and their names
 * are collected so that server fonts with the same name are skipped. Tapping a local row stores
 * its name in ReadSettings, then redraws so the highlight moves, then calls onFontChanged. Tapping
 * a server row only hands its FontInfo to the listener.
 */
package com.tormelin.bookread.setting.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.bookread.setting.FontItem;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.content.response.GetFontInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Font choice panel: the fonts on the device, then the server's fonts that are not downloaded yet.
 * Choosing a local font saves it; choosing another asks the listener to download it.
 */
public class FontSettingPopup extends DownUpPopupWindow<FontSettingPopup.Holder> {

    public interface FontSettingListener {
        void onDownloadFont(GetFontInfoResponse.FontInfo fontInfo);

        void onFontChanged();
    }

    static class Holder implements DownUpPopupWindow.DownUpViewHolder {
        LinearLayout list;

        @Override
        public void bind(View root) {
            // Relies on createContentView returning a ScrollView whose first child is the vertical
            // LinearLayout that holds the rows.
            list = (LinearLayout) ((ScrollView) root).getChildAt(0);
        }
    }

    private FontSettingListener listener;

    private List<GetFontInfoResponse.FontInfo> remoteFonts = new ArrayList<>();

    public FontSettingPopup(Activity activity) {
        super(activity);
        // Here the list is filled from local fonts only, since remoteFonts stays empty until
        // setFonts is called.
        refreshList();
    }

    public void setFontListener(FontSettingListener listener) {
        this.listener = listener;
    }

    /** The server's font list; shown after the local fonts. */
    public void setFonts(ArrayList<GetFontInfoResponse.FontInfo> fonts) {
        // A null list becomes empty so the loop in refreshList needs no null check; a non-null
        // list is kept as passed.
        remoteFonts = fonts == null ? new ArrayList<GetFontInfoResponse.FontInfo>() : fonts;
        refreshList();
    }

    @Override
    protected View createContentView(Context context) {
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    private void refreshList() {
        LinearLayout list = getViewHolder().list;
        list.removeAllViews();
        String current = ReadSettings.getInstance().getFontName();
        List<String> local = new ArrayList<>();
        for (final FontItem item : FontManager.getFontList()) {
            local.add(item.name);
            // The highlight is an exact name match with the stored font, so if no font name is
            // stored, no row is highlighted.
            TextView row = row(item.name, item.name.equals(current));
            row.setTypeface(FontManager.getTypeface(item.name));
            row.setOnClickListener(v -> {
                ReadSettings.getInstance().setFontName(item.name);
                refreshList();
                if (listener != null) {
                    listener.onFontChanged();
                }
            });
            list.addView(row);
        }
        for (final GetFontInfoResponse.FontInfo info : remoteFonts) {
            // Downloaded fonts are listed by file name without ".ttf", so a server font already
            // saved under its fontName is not offered twice.
            if (local.contains(info.fontName)) {
                continue;
            }
            TextView row = row(info.fontName + " \u2193", false);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDownloadFont(info);
                }
            });
            list.addView(row);
        }
    }

    private TextView row(String text, boolean selected) {
        TextView tv = new TextView(context);
        // Turns 14dp of padding into pixels, e.g. 28 px at density 2.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        tv.setTextColor(selected ? 0xFFE85A3C : 0xFF333333);
        return tv;
    }
}
