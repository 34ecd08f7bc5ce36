/*
 * Sets up and applies runtime replacement of app resources: swapped-in translated strings,
 * per-view attribute rewriting, and screen-size adaptation. The static list of wrappers is shared
 * state; wrapContext, wrapApplication and getTransformedResources layer each wrapper, in
 * registration order, on top of a Restring-wrapped base. init is the one-time setup. It connects
 * AutoSizeManager, configures Restring with a store and a loader, registers Reword view
 * transformers, and installs a global ViewPump whose interceptors rename and resize every inflated
 * view. Wrappers should therefore be added before contexts are wrapped, and init should run before
 * activities inflate layouts.
 */
package com.tormelin.resource.dynamic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.resource.dynamic.auto_size.AutoSizeInterceptor;
import com.tormelin.resource.dynamic.auto_size.AutoSizeListener;
import com.tormelin.resource.dynamic.auto_size.AutoSizeManager;
import com.tormelin.resource.dynamic.langresource.LocaleTranslationBundle;
import com.tormelin.resource.dynamic.langresource.LocalizedStringStore;
import com.tormelin.resource.dynamic.langresource.ResourceReferenceStore;

import dev.b3nedikt.reword.Reword;
import dev.b3nedikt.reword.transformer.AbstractViewTransformer;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 动态资源替换入口：语言包、View 属性替换与界面自适应。
 */
public class DynamicResourceInit {
    /**
     * Wrappers applied by every wrapping method in insertion order, so the first one added sits
     * closest to the Restring base and the last one added is outermost. Both addTransformer and
     * addLanguageFiles append here; entries are never removed.
     */
    static List<DynamicResourceWrapper> transformers = new ArrayList<>();
    /**
     * API level floor: below it, wrapping and resource lookup return null, and init and
     * applyRewordToActivity return at once.
     */
    static int sdkMinVersion = 16;

    public static void addTransformer(DynamicResourceWrapper wrapper) {
        transformers.add(wrapper);
    }

    /**
     * Chain for activity or view contexts: Restring base, then each wrapper in turn, then ViewPump
     * outermost so that inflation through the returned context passes the interceptors installed
     * by init. The size check only skips an empty loop.
     */
    public static Context wrapContext(Context context) {
        Context newBase = dev.b3nedikt.restring.Restring.wrapContext(context);
        if (transformers.size() > 0) {
            for (DynamicResourceWrapper wrapper : transformers) {
                newBase = wrapper.wrapContext(newBase);
            }
        }

        return ViewPumpContextWrapper.wrap(newBase);
    }

    /**
     * Same chain as wrapContext, but it starts from the application's base context and adds no
     * ViewPump layer, because application contexts are not used to inflate views here.
     */
    public static Context wrapApplication(Application application) {
        Context newBase = dev.b3nedikt.restring.Restring.wrapContext(application.getBaseContext());
        if (transformers.size() > 0) {
            for (DynamicResourceWrapper wrapper : transformers) {
                newBase = wrapper.wrapContext(newBase);
            }
        }
        return newBase;
    }

    /**
     * Chooses the application chain or the context chain by runtime type. Any exception while
     * wrapping is logged through ThreadUtils and turned into null, which wrap then replaces with
     * the original context.
     */
    public static Context wrapForSdk(Context context) {
        if (Build.VERSION.SDK_INT < sdkMinVersion)
            return null;

        try {
            if (context instanceof Application) {
                return wrapApplication((Application) context);
            }
            else {
                return wrapContext(context);
            }
        } catch (Exception e) {
            ThreadUtils.logError(e);
            return null;
        }
    }

    /**
     * The context with the dynamic resources applied (see wrapForSdk), or context itself when it
     * cannot be wrapped; never null for a non-null context.
     */
    public static Context wrap(Context context) {
        Context wrapped = wrapForSdk(context);
        return wrapped != null ? wrapped : context;
    }

    public static void callTransformersInit() {
        for (DynamicResourceWrapper transformer : transformers) {
            transformer.init();
        }
    }

    /**
     * Builds a HashSet from varargs, so duplicates collapse and order is lost; setOf("a", "a",
     * "b") has size 2.
     */
    public static <T> Set<T> setOf(T... args){
        Set<T> r = new HashSet<T>();
        for (T t : args) {
            r.add(t);
        }
        return r;
    }

    /**
     * Gets the Resources of a Restring-wrapped context, then passes them through each wrapper's
     * wrapResources in registration order. Returns null below sdkMinVersion or when any step
     * throws.
     */
    public static Resources getTransformedResources(Context context) {
        if (Build.VERSION.SDK_INT < sdkMinVersion)
            return null;

        try {
            Resources resources = dev.b3nedikt.restring.Restring.wrapContext(context).getResources();
            if (transformers.size() > 0) {
                for (DynamicResourceWrapper wrapper : transformers) {
                    resources = wrapper.wrapResources(resources);
                }
            }
            return resources;
        } catch (Exception e) {
            ThreadUtils.logError(e);
            return null;
        }
    }

    /**
     * error becomes both the AutoSizeManager listener and the ErrorReporter sink, so resource
     * lookup failures reach the same callback. Null entries in viewProvider are skipped. The steps
     * run in order: auto-size, then strings, then view transformers, then ViewPump.
     */
    public static void init(Context context, List<ViewTransformer> viewProvider, AutoSizeListener error, Locale... prefLangs) {
        if (Build.VERSION.SDK_INT < sdkMinVersion)
            return;

        ErrorReporter.autoSizeListener = error;
        // 界面自适应
        AutoSizeManager.getInstance().init(context);
        AutoSizeManager.getInstance().setListener(error);
        // Set right after auto-size setup, so isInitialized is true even if the Restring or
        // ViewPump steps later throw.
        initialized = true;

        /**
         * 语言包替换
         */
        LocalizedStringStore store = new LocalizedStringStore();

        // Only the first preferred locale becomes the Restring locale; with a null or empty
        // prefLangs the device default is used. The full array still goes to
        // LocaleTranslationBundle.
        Locale locale = (prefLangs == null || prefLangs.length == 0) ? Locale.getDefault() : prefLangs[0];
        dev.b3nedikt.restring.Restring.setLocale(locale);

        ResourceReferenceStore s = new ResourceReferenceStore(store, context);
        // Strings are kept in ResourceReferenceStore, which wraps the in-memory
        // LocalizedStringStore, and are loaded by LocaleTranslationBundle. persist(true) asks
        // Restring to persist them.
        dev.b3nedikt.restring.RestringConfig config = new dev.b3nedikt.restring.RestringConfig.Builder().persist(true).stringRepository(s).stringsLoader(new LocaleTranslationBundle(prefLangs)).build();
        dev.b3nedikt.restring.Restring.init(context, config);

        /**
         * NavigationBar 文字属性替换
         */
        try {
            // Any Throwable raised while registering the NavigationBar transformer is swallowed,
            // so the custom transformers and the ViewPump setup below still run.
            Reword.addViewTransformer(new AbstractViewTransformer<NavigationBar>() {
                public static final String TITLE = "title";
                public static final String RIGHT_TEXT = "rightText";
                public static final String TAB_TEXTS = "tabTexts";
                Set<String> attributeNames = DynamicResourceInit.setOf(TITLE, RIGHT_TEXT, TAB_TEXTS);

                @NonNull
                @Override
                public Class<NavigationBar> getViewType() {
                    return NavigationBar.class;
                }

                @NonNull
                @Override
                public Set<String> getSupportedAttributes() {
                    return attributeNames;
                }

                @Override
                public void transform(@NonNull NavigationBar view, @NonNull Map<String, Integer> resources) {
                    // Only keys that are present get applied, and each value is a string resource
                    // id that is resolved through the view's own Resources, so any Restring
                    // override wins.
                    for (String key : resources.keySet()) {
                        switch (key) {
                            case TITLE:
                                view.setTitle(view.getResources().getString(resources.get(key)));
                                break;
                            case RIGHT_TEXT:
                                view.setRightText(view.getResources().getString(resources.get(key)));
                                break;
                            case TAB_TEXTS:
                                // The tab string is split on commas, so "Home,Cart,Me" yields
                                // three tabs; an empty string yields one empty tab.
                                String ids = view.getResources().getString(resources.get(key));
                                if (ids != null) {
                                    view.setTabs(ids.split(","));
                                }
                                break;
                        }
                    }
                }
            });
        } catch (Throwable ignored) {
        }

        /**
         * 自定义View属性替换
         */
        if (viewProvider != null) {
            for (ViewTransformer provider : viewProvider) {
                if (provider != null)
                    Reword.addViewTransformer(new DynamicViewTransformer<>(provider));
            }
        }

        /**
         * 界面自适应
         */
        ViewPump.Builder builder = ViewPump.builder();
        // Interceptor order matters: Reword rewrites attributes first, AutoSizeInterceptor runs
        // next, and the created-view callback then passes every inflated view to
        // AutoSizeManager.adjustView. ViewPump.init replaces any global ViewPump configured
        // earlier.
        builder.addInterceptor(dev.b3nedikt.reword.RewordInterceptor.INSTANCE);
        builder.addInterceptor(new AutoSizeInterceptor());
        ViewPump.init(builder
                .addInterceptor(new io.github.inflationx.viewpump.ViewCreatedInterceptor() {
                    @Override
                    public void onViewCreated(@NonNull View view) {
                        AutoSizeManager.getInstance().adjustView(view);
                    }
                })
                .setCustomViewInflationEnabled(true).build());
    }

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initActivity(Activity activity) {

    }

    public final static void applyRewordToActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < sdkMinVersion)
            return;

        // Rewords the activity's content root again, for example after updateStrings has changed
        // the strings once the layout has already been inflated.
        rewordView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public static void rewordView(View layout) {
        Reword.reword(layout);
    }

    public static float scaleWidth(float width) {
        return AutoSizeManager.getInstance().scaleWidth(width);
    }

    public static float scaleHeight(float height) {
        return AutoSizeManager.getInstance().scaleHeight(height);
    }

    public static void setExecutor(Executor executor) {
        ErrorReporter.setExecutor(executor);
    }

    /**
     * Adds one DynamicResourceProvider per file name, each built on the application's Resources; a
     * null array is ignored. They only affect contexts wrapped after this call.
     */
    public static void addLanguageFiles(Application context, String... files) {
        if (files != null) {
            DynamicResourceProvider provider;
            for (String file : files) {
                provider = new DynamicResourceProvider(context.getResources(), file);
                transformers.add(provider);
            }
        }
    }

    /**
     * Replaces the Restring strings for a locale. Failures are logged rather than thrown, and
     * views already on screen keep their text until they are reworded.
     */
    public static void updateStrings(Locale locale, Map<String, String> list) {
        try {
            dev.b3nedikt.restring.Restring.setStrings(locale, list);
        } catch (Exception e) {
            ThreadUtils.logError(e);
        }
    }
}
