/*
 * Binds book-store cards into recycled list holders: bindCard picks one of six private binders by
 * card type, and each fills titles, a more link and a nested list, grid, pager or single-book view
 * from a CardData. Nested views keep their adapter (and the indicator its navigator) in the view's
 * plain tag. The first bind of a view builds adapters, layout managers and listeners, and later
 * binds of the recycled view only swap data. The current CardData is stored under the
 * StoreIndexAdapter.TAG_DATA keyed tag on each bind, and listeners read it back from there, so
 * they report the card last bound rather than the one present when the listener was made. Item,
 * page and more-link clicks go to the one listener the caller supplies, with the clicked book or
 * card in the TAG_DATA tag.
 */
package com.tormelin.reader.adapter.viewbind;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.CardData;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.reader.R;
import com.tormelin.reader.adapter.AbsPagerAdapter;
import com.tormelin.reader.adapter.BookGridAdapter;
import com.tormelin.reader.adapter.HotBookViewAdapter;
import com.tormelin.reader.adapter.StoreIndexAdapter;
import com.tormelin.reader.adapter.StoreIndexGridAdapter;
import com.tormelin.reader.adapter.StoreIndexHotBookAdapter;
import com.tormelin.reader.view.tab.PagerCircleIndicator;
import com.tormelin.reader.view.widget.CarouselItemEffect;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 卡片工具类
 */
public class CardViewBinder {

    public static int code = 1231;

    /**
     * 设置卡片样式
     */
    public static void bindCard(int cardType, BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //设置卡片样式
        switch (cardType) {
            // Types 1 to 6 each map to one binder; any other value binds nothing, so a recycled
            // holder keeps whatever text and views its previous bind left.
            case 1:
                bindTitledBookList(holder, cardData, onClickListener);
                break;
            case 2:
                bindTitledBookGrid(holder, cardData, onClickListener);
                break;
            case 3:
                bindHotBookPager(holder, cardData, onClickListener);
                break;
            case 4:
                bindTitleOnly(holder, cardData, onClickListener);
                break;
            case 5:
                bindBookDetail(holder, cardData, onClickListener);
                break;
            case 6:
                bindTitledBookGridAdapter(holder, cardData, onClickListener);
                break;
            default:
                break;
        }
    }

    /**
     * 仅 标题卡片
     */
    private static void bindTitleOnly(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //标题内容
        holder.setText(R.id.title, cardData.Title);
        //右边更多
        bindMoreText(holder, cardData, onClickListener);
    }

    /**
     * 书籍信息（小卡片）
     */
    private static void bindBookDetail(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        // The whole bind is guarded: an empty or null Data list makes get(0) throw, and the holder
        // is then left unbound rather than crashing; any later failure stops the bind partway.
        try {
            //Book
            BookData bookData = cardData.Data.get(0);
            // The item view carries the book under TAG_DATA and its trackPosition under
            // key_event_time_position, so the shared click listener can tell which book was
            // tapped.
            holder.getItemView().setTag(StoreIndexAdapter.TAG_DATA, bookData);
            holder.getItemView().setOnClickListener(onClickListener);
            holder.getItemView().setTag(com.tormelin.audiobook.R.id.key_event_time_position, bookData.trackPosition);
            //封面
            holder.loadImage(R.id.cover, R.drawable.style_image_def, bookData.Cover);
            //书名
            holder.setText(R.id.book_name, bookData.Name);
            //故事赏析
            holder.setText(R.id.content,bookData.Introduction);
            //作者
            holder.setText(R.id.book_author, bookData.Author);
            //分类ID cardType=1
            //评论 cardType=2
            int childCount = 4;
            // Views named type_1 to type_4 are looked up by name, and only the one whose number
            // equals cardType is shown. For example cardType 2 shows type_2 and hides the other
            // three, while cardType 0 or 5 hides all four. Names with no matching view are
            // skipped.
            for (int i = 0; i < childCount; i++) {
                int viewId = i + 1;
                View view = holder.findViewByName("type_" + viewId);
                if (view != null) {
                    if (bookData.cardType > 0) {
                        if (viewId == bookData.cardType) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            // Only types 1 and 2 fill text here: type 1 shows the category, type 2 shows score and
            // count, e.g. score "4.8" and scoreNumber 120 give "4.8(120)".
            if (bookData.cardType == 1) {
                holder.setText(R.id.type, bookData.category);
            } else if (bookData.cardType == 2) {
                holder.setText(R.id.comment, bookData.score + "(" + bookData.scoreNumber + ")");
            }
        } catch (Throwable e) {/**/}
    }


    /**
     * 有标题的书籍列表卡片
     */
    private static void bindTitledBookList(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //标题内容
        holder.setText(R.id.title, cardData.Title);
        //右边更多
        View customListMore = holder.getView(R.id.custom_list_more);
        // This more link is shown only when the title equals the recommenced string resource,
        // ignoring case; unlike bindMoreText, it is not tagged with the card here.
        customListMore.setOnClickListener(onClickListener);
        customListMore.setVisibility(ResourceUtil.getString(R.string.recommenced).equalsIgnoreCase(cardData.Title) ? View.VISIBLE : View.GONE);

        //List Book 列表
        View bookListView = holder.getView(R.id.book_list);
        if (bookListView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) bookListView;
            // The keyed tag is rewritten on every bind so the scroll listener below, which reads
            // it, reports the title of the card now shown.
            recyclerView.setTag(StoreIndexAdapter.TAG_DATA, cardData);
            //这里需要避免使用错位问题
            Object bookAdapterTag = recyclerView.getTag();
            // The plain tag holds the adapter from the first bind. Reusing it keeps one layout
            // manager and one scroll listener per RecyclerView, where building anew each time
            // would stack listeners and send repeated exposure events.
            if (bookAdapterTag instanceof BaseAdapter) {
                BaseAdapter bookAdapter = (BaseAdapter) bookAdapterTag;
                bookAdapter.setData(cardData.Data);
            } else {
                BaseAdapter<BookData> bookAdapter = createBookAdapter(onClickListener);
                LinearLayoutManager layoutManager = new LinearLayoutManager(holder.getContext(), RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(bookAdapter);
                bookAdapter.setData(cardData.Data);
                recyclerView.setTag(bookAdapter);

                // Exposure is tracked only when scrolling settles to idle, with event id 30010200
                // and the current card's title.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ExposureTracker.trackExposure(recyclerView, AnalyticsEvents.buildEvent(30010200L, ((CardData) recyclerView.getTag(StoreIndexAdapter.TAG_DATA)).Title));
                        }
                    }
                });
            }
        }
    }

    /**
     * 有标题的书籍九宫格卡片
     */
    private static void bindTitledBookGrid(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //标题内容
        holder.setText(R.id.title, cardData.Title);
        //List BaseAdapter 列表
        View bookGridView = holder.getView(R.id.book_list);
        if (bookGridView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) bookGridView;
            recyclerView.setTag(StoreIndexAdapter.TAG_DATA, cardData);
            //这里需要避免使用错位问题
            Object bookAdapterTag = recyclerView.getTag();
            if (bookAdapterTag instanceof BaseAdapter) {
                BaseAdapter bookAdapter = (BaseAdapter) bookAdapterTag;
                bookAdapter.setData(cardData.Data);
            } else {
                BaseAdapter<BookData> bookAdapter = createHotRankAdapter(onClickListener);
                // With a horizontal orientation the three spans are rows, so items fill columns of
                // three and the grid scrolls sideways.
                GridLayoutManager layoutManager = new GridLayoutManager(holder.getContext(), 3, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(bookAdapter);
                bookAdapter.setData(cardData.Data);
                recyclerView.setTag(bookAdapter);
                // Same idle-only exposure tracking as the list card, using event id 30010300.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            ExposureTracker.trackExposure(recyclerView, AnalyticsEvents.buildEvent(30010300L, ((CardData) recyclerView.getTag(StoreIndexAdapter.TAG_DATA)).Title));
                        }
                    }
                });
            }
        }
    }


    /**
     * 九宫格书籍卡片
     */
    private static void bindTitledBookGridAdapter(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //标题内容
        holder.setText(R.id.title, cardData.Title);
        //右边更多
        bindMoreText(holder, cardData, onClickListener);
        //List BaseAdapter 列表
        ExpandableHeightGridView bookGridView = (ExpandableHeightGridView) holder.getView(R.id.book_list);
        //这里需要避免使用错位问题
        BookGridAdapter bookAdapter;
        // The grid's adapter is created once and cached in the plain tag; on later binds the
        // cached one is cast back to StoreIndexGridAdapter.
        if (bookGridView.getTag() == null) {
            bookAdapter = new StoreIndexGridAdapter(holder.getContext(), onClickListener);
            bookGridView.setTag(bookAdapter);
        } else {
            bookAdapter = (StoreIndexGridAdapter) bookGridView.getTag();
        }
        //最多只显示4个
        if (cardData.Data.size() > 4) {
            // Removing from the end keeps the earlier indexes valid; a list of 7 loses indexes 6,
            // 5 and 4 and keeps the first four. The trim changes cardData.Data itself, so the
            // caller's list is shortened too.
            for (int i = cardData.Data.size() - 1; i >= 4; i--) {
                cardData.Data.remove(i);
            }
        }
        // The adapter is set again on each bind before its data is replaced.
        bookGridView.setAdapter(bookAdapter);
        bookAdapter.setData(cardData.Data);
    }

    /**
     * 显示书籍热点推荐背景卡片
     */
    private static void bindHotBookPager(BaseHolder holder, CardData cardData, View.OnClickListener onClickListener) {
        //标题内容
        holder.setText(R.id.title, cardData.Title);
        //更多内容
        holder.setText(R.id.custom_list_more, cardData.MoreText);
        // The more link is hidden when MoreText is null or empty, and is tagged with the card for
        // the click listener.
        holder.setVisibility(R.id.custom_list_more, !TextUtils.isEmpty(cardData.MoreText) ? View.VISIBLE : View.GONE);
        holder.setTag(R.id.custom_list_more, StoreIndexAdapter.TAG_DATA, cardData);
        holder.setOnClickListener(R.id.custom_list_more, onClickListener);
        //背景图
        holder.getView(R.id.bg);
        //数据适配
        ViewPager pager = (ViewPager) holder.getView(R.id.book_list);
        // The page-change listener reads the card from this keyed tag, so after a recycled rebind
        // it sees the new card; the plain tag checked below is separate.
        pager.setTag(StoreIndexAdapter.TAG_DATA, cardData);
        MagicIndicator indicator = (MagicIndicator) holder.getView(R.id.view_pager_indicator);
        // The indicator is built or resized before the adapter check, so its dot count matches
        // this card even on a reused pager.
        updateIndicator(holder.getContext(), indicator, cardData);
        HotBookViewAdapter hotAdapter = null;
        final HotBookViewAdapter finalHotAdapter;
        // A null plain tag means this pager has not been set up; the adapter, listeners and
        // starting page are configured only in that case.
        if (pager.getTag() == null) {
            hotAdapter = new HotBookViewAdapter();
            finalHotAdapter = hotAdapter;
            // Page clicks are forwarded to the shared listener with the clicked book placed in
            // TAG_DATA; with no listener, clicks do nothing.
            hotAdapter.setOnItemClickListener(new AbsPagerAdapter.PagerItemClickListener<BookData>() {
                @Override
                public void onItemClick(View view, BookData data) {
                    if (onClickListener != null) {
                        view.setTag(StoreIndexAdapter.TAG_DATA, data);
                        onClickListener.onClick(view);
                    }
                }
            });
            pager.setAdapter(hotAdapter);
            pager.setOffscreenPageLimit(5);
            // The adapter also serves as the page transformer, so HotBookViewAdapter must
            // implement ViewPager.PageTransformer; false keeps normal drawing order.
            pager.setPageTransformer(false, hotAdapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    CardData currentCard = (CardData) pager.getTag(StoreIndexAdapter.TAG_DATA);
                    ExposureTracker.trackExposure(pager, AnalyticsEvents.buildEvent(30010402L, currentCard.Title));

                    // Pager positions can exceed the book count, so they are reduced modulo
                    // getRealCount to a dot index; with a real count of 5, position 12 maps to dot
                    // 2.
                    position = position % finalHotAdapter.getRealCount();
                    indicator.onPageSelected(position);
                    indicator.onPageScrolled(position, 0, 0);
                    //更新下方数据
                    try {
                        // Details below the pager come from the page's data, falling back to the
                        // card's book at the same index when the page has none; any failure leaves
                        // the previous text.
                        List list = finalHotAdapter.getPageData(position);
                        BookData data = (BookData) (list.isEmpty() ? currentCard.Data.get(position) : list.get(0));
                        holder.setText(R.id.book_name, data.Name);
                        holder.setText(R.id.author, data.Author);
                        holder.setText(R.id.score, data.score);
                        // A score that does not parse as a float, such as an empty string or null,
                        // shows a full rating of 5.
                        try {
                            ((MaterialRatingBar) holder.getView(R.id.rating_bar)).setRating(Float.parseFloat(data.score));
                        } catch (Throwable t) {
                            ((MaterialRatingBar) holder.getView(R.id.rating_bar)).setRating(5);
                        }
                    } catch (Throwable t) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // Caching the adapter in the plain tag marks the pager as set up for later binds.
            pager.setTag(hotAdapter);

            final int size = cardData.Data.size();
            if (size > 0) {
                // The starting page is set later through post, after this bind returns. It is the
                // middle book, ((size + 1) / 2 - 1), e.g. size 5 gives 2 and size 4 gives 1,
                // multiplied by 9999 when the adapter loops.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (size > 0) {
                            pager.setCurrentItem(((size + 1) / 2 - 1) * (finalHotAdapter.isLoop() ? 9999 : 1));
                        }
                    }
                });
            }
        } else {
            // On a reused pager the cached adapter is taken back only if the tag holds one;
            // otherwise hotAdapter stays null and no data is set.
            if (pager.getTag() instanceof HotBookViewAdapter) {
                hotAdapter = (HotBookViewAdapter) pager.getTag();
            }
        }
        if (hotAdapter != null) {
            hotAdapter.setData(cardData.Data);

            // Refreshes the details for the page already showing, mapping the pager position onto
            // the book list as onPageSelected does; a bad index or unparsable score is handled the
            // same way.
            final int currentItem = pager.getCurrentItem();
            //更新下方数据
            try {
                int index = currentItem % hotAdapter.getRealCount();
                BookData data = cardData.Data.get(index);
                holder.setText(R.id.book_name, data.Name);
                holder.setText(R.id.author, data.Author);
                holder.setText(R.id.score, data.score);
                try {
                    ((MaterialRatingBar) holder.getView(R.id.rating_bar)).setRating(Float.parseFloat(data.score));
                } catch (Throwable t) {
                    ((MaterialRatingBar) holder.getView(R.id.rating_bar)).setRating(5);
                }
            } catch (Throwable t) {
            }
        }
    }


    /**
     * Sets a carousel layout on the list with the item effect as its post-layout listener, adds
     * the selection listener and CenterScrollListener, and limits visible items to 2. It returns a
     * new StoreIndexHotBookAdapter without setting it on the list.
     */
    private static StoreIndexHotBookAdapter setupCarousel(RecyclerView bookList, CarouselLayoutManager.OnCenterItemSelectionListener listener) {
        CarouselItemEffect carouselItemEffect = new CarouselItemEffect();
        CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(RecyclerView.HORIZONTAL, true);
        carouselLayoutManager.setPostLayoutListener(carouselItemEffect);
        bookList.setLayoutManager(carouselLayoutManager);
        carouselLayoutManager.addOnItemSelectionListener(listener);
        StoreIndexHotBookAdapter hotBooKAdapter = new StoreIndexHotBookAdapter();
        bookList.setHasFixedSize(true);
        bookList.addOnScrollListener(new CenterScrollListener());
        carouselLayoutManager.setMaxVisibleItems(2);
        return hotBooKAdapter;
    }


    /**
     * 小圆点初始化
     */
    private static void updateIndicator(Context context, MagicIndicator indicator, CardData cardData) {
        // The navigator is built once and cached in the indicator's tag; later calls only update
        // the dot count, so radius, spacing and colours stay as first set.
        if (indicator.getTag() == null) {
            PagerCircleIndicator indicatorNavigator = new PagerCircleIndicator(context);
            indicatorNavigator.setCircleCount(cardData.Data.size()); // 设置数量
            indicatorNavigator.setRadius(DensityUtils.dpToPx(1.5f)); // 设置半径
            indicatorNavigator.setCircleSpacing(DensityUtils.dpToPx(6f)); // 设置中心距离
            indicatorNavigator.setChoiceColor(ResourceUtil.getColor(R.color.main_color)); // 设置选中颜色
            indicatorNavigator.setUnChoiceColor(Color.parseColor("#858585")); // 设置未选中颜色
            indicator.setNavigator(indicatorNavigator);
            indicator.setTag(indicatorNavigator);
        } else {
            if (indicator.getTag() instanceof PagerCircleIndicator) {
                PagerCircleIndicator indicatorNavigator = (PagerCircleIndicator) indicator.getTag();
                indicatorNavigator.setCircleCount(cardData.Data.size()); // 设置数量
            }
        }
    }


    /**
     * 九宫格的书籍列表
     */
    private static BaseAdapter createHotRankAdapter(View.OnClickListener onClickListener) {
        // Null is passed as the initial data; the real list arrives later through setData.
        BaseAdapter<BookData> bookAdapter = new BaseAdapter<BookData>(null, R.layout.store_index_hot_book_rank_item) {
            @Override
            protected void onBindData(BaseHolder holder, BookData book, int position) {
                holder.getItemView().setTag(StoreIndexAdapter.TAG_DATA, book);
                holder.getItemView().setTag(com.tormelin.audiobook.R.id.key_event_time_position, book.trackPosition);
                // Rank images are found by resource name: positions 0 to 2 use search_hot_no1 to
                // search_hot_no3, and later positions use search_hot_no_other.
                String PreNo = (position + 1) < 4 ? String.valueOf(position + 1) : "_other";
                String StoreName = "search_hot_no" + PreNo;
                int resInt = holder.getContext().getResources().getIdentifier(StoreName, "drawable", holder.getContext().getPackageName());
                if (resInt != -1) {
                    holder.setImageResource(R.id.hot_book_rank, resInt);
                }
                // The rank label is padded to two digits: position 0 gives "01", and position 9
                // gives "10".
                holder.setText(R.id.book_hot, (position + 1) < 10 ? "0" + (position + 1) : String.valueOf(position + 1));
                holder.loadImage(R.id.book_cover, R.drawable.style_image_def, book.Cover);
                holder.setText(R.id.book_name, book.Name);
                holder.setText(R.id.book_type, book.category);
                holder.setText(R.id.book_author, book.Author);
            }
        };
        // One click listener is shared by every item and tells items apart by the TAG_DATA tag set
        // in onBindData.
        bookAdapter.setOnItemClickListener(onClickListener);
        return bookAdapter;
    }

    /**
     * 一维的书籍列表
     */
    private static BaseAdapter<BookData> createBookAdapter(View.OnClickListener onClickListener) {
        // Horizontal list items show only cover and name; the item view is tagged with the book
        // and its trackPosition for the click listener.
        BaseAdapter<BookData> bookAdapter = new BaseAdapter<BookData>(null, R.layout.store_index_book_item_layout) {

            @Override
            protected void onBindData(BaseHolder holder, BookData book, int position) {
                holder.getItemView().setTag(StoreIndexAdapter.TAG_DATA, book);
                holder.getItemView().setTag(com.tormelin.audiobook.R.id.key_event_time_position, book.trackPosition);
                holder.loadImage(R.id.book_cover, R.drawable.style_image_def, book.Cover);
                holder.setText(R.id.book_name, book.Name);
            }
        };
        bookAdapter.setOnItemClickListener(onClickListener);
        return bookAdapter;
    }


    /**
     * Shows, fills and tags the more link with the card; a layout without custom_list_more is
     * skipped.
     */
    private static void bindMoreText(BaseHolder holder, CardData data, View.OnClickListener onClickListener) {
        TextView more = (TextView) holder.getView(R.id.custom_list_more);
        if (more != null) {
            more.setVisibility(TextUtils.isEmpty(data.MoreText) ? View.GONE : View.VISIBLE);
            more.setText(data.MoreText);
            more.setTag(StoreIndexAdapter.TAG_DATA, data);
            more.setOnClickListener(onClickListener);
        }
    }
}
