package skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;

import app.config.AppConfig;

import com.tormelin.bookread.R;

/**
 * The night skin of the reader's rating views: used while the app is in night mode, with night
 * stars, tag backgrounds and text colours (selected tags highlighted).
 */
public class SkinManager {

    public boolean isEnabled() {
        Context context = AppConfig.getAppContext();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public int getImageRes() {
        return R.drawable.star_on_night;
    }

    public int getBackgroundRes() {
        return R.drawable.bg_chapter_pay_batch_item_night;
    }

    public int getTextColor() {
        return AppConfig.getAppContext().getResources().getColor(R.color.night_text_color);
    }

    public ColorStateList getTextColorList() {
        Context context = AppConfig.getAppContext();
        return new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{context.getResources().getColor(R.color.high_light_text_color_night), getTextColor()});
    }
}
