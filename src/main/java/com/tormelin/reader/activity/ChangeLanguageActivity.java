/*
 * Lets the user pick an app language from a list supplied by ChangeLanguageViewModel, and applies
 * the choice. initViews wires the confirm button, the list adapter and the view-model observer.
 * showLanguages preselects the stored language and fills the list, and updateSureButton fades the
 * confirm group whenever the selection equals the stored language. On confirm, after a
 * connectivity check, LanguageSwitcher runs behind a wait indicator; a successful string result
 * commits the new id and fires LanguageChangeNotifier. The onLanguageChange override then clears
 * cached prices, refreshes shortcuts and restarts MainActivity, while onCreate and onResume time
 * the page once for analytics.
 */
package com.tormelin.reader.activity;

import com.tormelin.net.utils.NetworkChecker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.language.Response_1301;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.commonlib.GlobalPrefs;
import com.tormelin.commonlib.changelanguage.LanguageChangeNotifier;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.desk.DeskUpdater;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.reader.adapter.ChangeLanguageAdapter;
import com.tormelin.reader.utils.LanguageSwitcher;
import com.tormelin.reader.viewmodel.ChangeLanguageViewModel;

import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActivityChangeLanguageLayoutBinding;

public class ChangeLanguageActivity extends BaseViewModelActivity<ActivityChangeLanguageLayoutBinding> {

    /**
     * Holds the current selection; only the first element of getSelectItems is ever treated as the
     * chosen language. It is assigned in initViews, which is why updateSureButton checks it for
     * null.
     */
    private ChangeLanguageAdapter adapter;

    private long startTime = 0;

    // Dims the confirm button while the selected language is already the active one.
    private void updateSureButton() {
        if (GlobalPrefs.enabled) {
            // Falls back to CommonConfig.languageId when nothing is stored. For example, with 3
            // stored and language 3 selected, the group drops to alpha 0.5.
            int oldLangId = GlobalPrefs.getPrefs().getInt(ActivityUtils.LANGUAGE_KEY, CommonConfig.languageId);
            if (adapter != null) {
                List<Response_1301.LangInfo> langs = adapter.getSelectItems();
                if (langs != null && !langs.isEmpty()) {
                    binding.sureGroup.setAlpha(langs.get(0).langId == oldLangId ? 0.5f : 1f);
                }
            }
        }
    }

    public static void launch(Activity context) {
        Intent intent = new Intent(context,ChangeLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_language_layout;
    }

    @Override
    public void initViews() {
        // Builds the confirm background as a left-to-right gradient between the two hex colors,
        // with a 20dp radius value.
        GradientDrawable drawable = DrawableUtils.createGradient(this,
                new int[]{Color.parseColor("#f52e69"),Color.parseColor("#ff2122")},
                GradientDrawable.Orientation.LEFT_RIGHT,0,0, DensityUtils.dp2px(20));
        ViewBackgroundUtil.setBackground(binding.sure,drawable);

        binding.sureGroup.setOnClickListener(v -> {
            // adapter is assigned further down in initViews, but this lambda only runs on a click
            // after initViews has finished, so it is set by then.
            List<Response_1301.LangInfo> langs = adapter.getSelectItems();
            if (langs != null && !langs.isEmpty()) {

                // Tapping the already active language does nothing, which matches the dimmed
                // button. When GlobalPrefs is disabled there is no such check, and the switch
                // always proceeds.
                if (GlobalPrefs.enabled) {
                    int oldLangId = GlobalPrefs.getPrefs().getInt(ActivityUtils.LANGUAGE_KEY, CommonConfig.languageId);
                    if (oldLangId == langs.get(0).langId) {
                        return;
                    }
                }

                // Checked before showWait so that no wait indicator is left showing when offline.
                if (!NetworkChecker.isConnected(v.getContext())) {
                    ToastUtil.showToast(R.string.network_anomaly);
                    return;
                }

                // Paired with hideWait in onFinish, which is the only place the indicator is
                // dismissed.
                showWait();
                LanguageSwitcher.switchLanguage(v.getContext(), new LanguageSwitcher.LanguageSwitchCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        hideWait();
                    }

                    @Override
                    public void onResult(boolean strResult, boolean picResult) {
                        // Only the string result decides the commit. The id goes into CommonConfig
                        // in every case, and into prefs with a change timestamp and a cache-time
                        // update only when prefs are enabled, all before listeners are notified.
                        if (strResult) {
                            CommonConfig.languageId = langs.get(0).langId;
                            if (GlobalPrefs.enabled) {
                                GlobalPrefs.getPrefs().putInt(ActivityUtils.LANGUAGE_KEY, langs.get(0).langId);
                                GlobalPrefs.getPrefs().putLong("LAST_LANGUAGE_CHANGE_TIME", System.currentTimeMillis());
                                PreviewChapterCache.updateCacheTime();
                            }
                            LanguageChangeNotifier.notifyLanguageChanged();
                        }
                    }
                }, langs.get(0).langId);
            }
        });

        adapter = new ChangeLanguageAdapter(this);
        // Ignores views whose tag is not a LangInfo. Otherwise it replaces the selection, redraws
        // every row and recomputes the confirm alpha.
        adapter.setItemClickListener(v -> {
            Object tag = v.getTag(R.id.tag_item);
            if (tag instanceof Response_1301.LangInfo) {
                adapter.setSelectItem((Response_1301.LangInfo)tag);
                adapter.notifyDataSetChanged();
                updateSureButton();
            }
        });
        binding.languageList.setAdapter(adapter);

        // Loading starts before observe is attached; LiveData still delivers its latest value once
        // the observer becomes active, so an early result is not lost.
        getViewModel(ChangeLanguageViewModel.class).loadLanguages();
        getViewModel(ChangeLanguageViewModel.class).getLanguageData().observe(this, new Observer<Response_1301>() {
            @Override
            public void onChanged(Response_1301 response_1301) {
                // A null response leaves the list untouched.
                if (response_1301 != null) {
                    showLanguages(response_1301);
                }
            }
        });
    }

    public void showLanguages(Response_1301 response) {

        // The stored language is preselected only when prefs are enabled; the loop stops at the
        // first item with a matching id.
        if (GlobalPrefs.enabled) {
            int currentLangId = GlobalPrefs.getPrefs().getInt(ActivityUtils.LANGUAGE_KEY, CommonConfig.languageId);


            if (response.langInfoList != null) {
                for (Response_1301.LangInfo info: response.langInfoList) {
                    if (info.langId == currentLangId) {
                        adapter.setSelectItem(info);
                        break;
                    }
                }
            }
        }

        // The data is set after the selection so that the first bind already shows the preselected
        // row, and the button alpha is then synced.
        adapter.setDataArray(response.langInfoList, false);
        updateSureButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate, so the reported duration includes the base class setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLanguageChange() {
        // Cached local prices and launcher shortcuts are cleared or refreshed for the new
        // language, then the shelf is forced visible and MainActivity is restarted via
        // startClearTop.
        LocalPriceHelper.INSTANCE.clearCache();
        DeskUpdater.INSTANCE.refreshShortcuts(getApplicationContext());

        ToastUtil.showToast(R.string.language_changed);
        AppSettings.getInstance().setShowShelf(true);
        MainActivity.startClearTop(this);
        }

    @Override
    protected void onResume() {
        super.onResume();
        // isUpLoadTime is an inherited flag; it limits the duration report to the first resume of
        // this instance.
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            AnalyticsReporter.reportPlayDuration(20000011L, 7, System.currentTimeMillis() - startTime);
        }
    }

}
