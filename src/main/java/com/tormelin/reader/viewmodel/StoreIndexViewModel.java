/*
 * Builds the card list for the store's front page from the index response and publishes it. It can
 * first show a copy read from the cache file while the network request runs. networkIndexLoaded
 * stops that cached copy from replacing a network result that is already shown. The guess-you-like
 * request puts new books into the card whose title matches, so it needs a card list to have been
 * published first. It records that card's position in cardIndex.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import request.RequestBuilder;
import request.RequestCodes;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.CardData;
import com.tormelin.beandata.basedata.GuessLikeData;
import com.tormelin.beandata.basedata.IndexData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.beandata.basedata.LocalIndexData;
import app.config.AppConfig;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.viewmodel.SingleLiveEvent;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.net.Md5Util;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.R;
import com.tormelin.reader.common.CardHelper;
import com.tormelin.commonlib.storage.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreIndexViewModel extends BaseViewModel {
    private MutableLiveData<List<LocalCardData>> cardsLiveData;
    private MutableLiveData<LocalCardData> guessLikeCard;         // 猜你喜欢

    private SingleLiveEvent<ReportCDData> reportEvent;
    /**
     * loadGuessLike sets this to the position of the matching card, or to the list size when no
     * card matches. It is set to 0 when there is no card list or the response has no books, and
     * stays -1 until the first call.
     */
    private int cardIndex = -1;     // card所在位置
    /**
     * Never reset, so only the first progress callback of this view model's lifetime sends a
     * report.
     */
    private boolean reported = false;
    /**
     * Never cleared, so after the first network index a cached copy read later is never shown.
     */
    private boolean networkIndexLoaded = false;     // set on the main thread once the network index is shown

    public MutableLiveData<LocalCardData> getGuessLikeLiveData() {
        if (guessLikeCard == null) {
            guessLikeCard = new MutableLiveData<>();
        }

        return guessLikeCard;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public MutableLiveData<List<LocalCardData>> getCardsLiveData() {
        if (cardsLiveData == null) {
            cardsLiveData = new MutableLiveData<>();
        }
        return cardsLiveData;
    }

    public MutableLiveData<ReportCDData> getReportLiveData() {
        if (reportEvent == null) {
            reportEvent = new SingleLiveEvent<>();
        }
        return reportEvent;
    }

    /**
     * 猜你喜欢
     */
    public void loadGuessLike() {
        // The book list from the response is matched against the cards already published, not
        // against a new index.
        RequestBuilder requestBuilder = new RequestBuilder();
        String url = requestBuilder.buildUrl(RequestCodes.GUESS_LIKE);
        httpHelper.newRequest().dataClass(GuessLikeData.class)
                .url(url)
                .requestCode(RequestCodes.GUESS_LIKE)
                .useCache(true)
                .callback(new HttpCallback<BaseData<GuessLikeData>>() {
                    @Override
                    public void onPulled(BaseData<GuessLikeData> ndData) {
                        if (ndData.StatusCode == 10000) {
                            GuessLikeData data = ndData.ResponseObject.get(0);
                            if (data == null) return;
                            List<BookData> guessDataLike = data.Data;

                            List<LocalCardData> cardList = getCardsLiveData().getValue();
                            LocalCardData cardData = null;
                            cardIndex = 0;
                            if (cardList != null) {
                                if (guessDataLike != null && !guessDataLike.isEmpty()) {
                                    while (cardIndex < cardList.size()) {
                                        // Cards are matched by title against the guess_like
                                        // string, ignoring case. With cards [banner,
                                        // guess-you-like, ranking], cardIndex ends at 1.
                                        if (ResourceUtil.getString(R.string.guess_like).equalsIgnoreCase(cardList.get(cardIndex).data.Title)) {
                                            // 保留原数据类型
                                            LocalCardData srcCardData = cardList.get(cardIndex);

                                            // The new wrapper shares its CardData with the card
                                            // already in the list. Replacing Data below therefore
                                            // also changes that card's books in cardsLiveData.
                                            cardData = new LocalCardData();
                                            cardData.data = srcCardData.data;
                                            cardData.type = srcCardData.type;
                                            cardData.data.Data = new ArrayList<>(guessDataLike);
                                            break;
                                        }
                                        cardIndex += 1;
                                    }
                                }
                            }

                            // Published only when a matching card was found and the response had
                            // books.
                            if (cardData != null) {
                                getGuessLikeLiveData().setValue(cardData);
                            }
                        } else {
                            ToastUtil.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {
                        ToastUtil.show(AppConfig.context.getString(R.string.NetWorkError));
                    }
                })
                .execute();
    }

    public void loadIndex() {
        // Skips the cache read and goes straight to the network.
        loadIndexWithCache(false);
    }

    /** Loads the index (the store page's first load and its pull to refresh). */
    public void loadData() {
        loadIndex();
    }

    public MutableLiveData<List<LocalCardData>> getCardList() {
        return getCardsLiveData();
    }

    /** Swaps the books of the guess-you-like card; the new card goes to getChangedCard. */
    public void changeCard() {
        loadGuessLike();
    }

    public MutableLiveData<LocalCardData> getChangedCard() {
        return getGuessLikeLiveData();
    }

    /** The list position of the card in getChangedCard. */
    public int getChangedPosition() {
        return getCardIndex();
    }

    /**
     * When needCache is set, the cached index is read on a background thread and published on the
     * main thread unless the network index is already shown; the network request still runs. The
     * network result is published with setValue.
     */
    public void loadIndexWithCache(boolean needCache) {
        String url;
        String cacheFile;
        RequestBuilder requestBuilder = new RequestBuilder();

        url = requestBuilder.buildUrl(RequestCodes.STORE_INDEX);

        // Same naming as other cached requests: the MD5 of the URL names the file, and the network
        // request below caches into it.
        cacheFile = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", Md5Util.md5(url)));

        if (needCache) {
            // The cache read starts before the network request, and each runs on its own.
            loadCachedIndex(cacheFile);
        }

        httpHelper.newRequest().dataClass(IndexData.class)
                .url(url)
                .cacheFile(cacheFile)
                .useCache(true)
                .requestCode(RequestCodes.STORE_INDEX)
                .progressListener(new ProgressListener() {

                    @Override
                    public void onContentLength(long contentLength) {
                    }

                    @Override
                    public void onProgress(long bytesRead) {
                        // Sends one report event, with the bytes read at the first progress
                        // callback.
                        if (!reported) {
                            reported = true;
                            getReportLiveData().setValue(new ReportCDData(30000010L, 8, bytesRead));
                        }
                    }
                })
                .callback(new HttpCallback<BaseData<IndexData>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<IndexData> ndData) {
                        if (ndData.StatusCode == 10000) {
                            IndexData data = ndData.ResponseObject.get(0);
                            LocalIndexData localData = buildLocalIndex(data);
                            // 图书卡片
                            networkIndexLoaded = true;
                            getCardsLiveData().setValue(localData.cards);

                        } else {
                            ToastUtil.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {
                        ToastUtil.show(AppConfig.context.getString(R.string.NetWorkError));
                    }
                })
                .execute();
    }

    @NonNull
    private LocalIndexData buildLocalIndex(IndexData srcData) {
        LocalIndexData localData = new LocalIndexData();

        for (int i = 0; i < srcData.Cards.size(); i++) {
            CardData item = srcData.Cards.get(i);

            if (!CardHelper.isSupported(item.Type) || item.Data.isEmpty()) {
                continue;
            }

            if (item.Type == 5) {
                // 拆分
                localData.cards.add(CardHelper.toLocalCard(item));

                for (BookData book : item.Data) {
                    LocalCardData localCard = new LocalCardData();
                    localCard.type = 5;
                    localCard.data = new CardData();
                    localCard.data.Title = item.Title;
                    if (localCard.data.Data == null) {
                        localCard.data.Data = new ArrayList<>();
                    }

                    localCard.data.Data.add(book);
                    localData.cards.add(localCard);
                }

                item.Data.clear();
            } else {
                // 一般的书籍卡片
                localData.cards.add(CardHelper.toLocalCard(item));
            }
        }

        return localData;
    }

    private void loadCachedIndex(final String cacheFile) {
        // 加载缓存数据
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseData<IndexData> retData = (BaseData<IndexData>) HttpCacheHelper.Companion
                            .newReader()
                            .dataClass(IndexData.class)
                            .fromCache(true)
                            .cachePath(cacheFile)
                            .load();

                    if (retData != null) {
                        IndexData srcData = retData.ResponseObject.get(0);
                        final LocalIndexData localData = buildLocalIndex(srcData);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the main thread, where the network callback also sets
                                // the flag, so whichever runs first decides what is shown.
                                if (!networkIndexLoaded) {
                                    getCardsLiveData().setValue(localData.cards);
                                }
                            }
                        });
                    }
                } catch (Throwable ex) {
                    // ignore
                }
            }
        });
    }
}
