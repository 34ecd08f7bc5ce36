/*
 * Base for a screen whose title and list of plain text rows are built in code. Subclasses supply
 * the title and row text, and may react to taps. They fill the rows with setItems, addItems or
 * loadList, and can add a send row (addInput) and fire a request that carries no data (post). Both
 * requests use the helper that getCall returns, show a wait indicator and hide it on every answer.
 * Both take status 10000 as success and answer transport errors with a generic toast. Rows may
 * only be set after createContentView, because addItems notifies the list's adapter.
 */
package com.tormelin.reader.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import reader.changdu.com.reader.R;

/**
 * A screen of a title over a list of text rows. Subclasses fill the rows (addItems, or loadList
 * for a backend list answered as the envelope's ResponseObject), say how a row reads and what a
 * tap does, and may add views below the list (root).
 */
public abstract class TextListActivity<T> extends BaseActivity {
    /**
     * Backs the adapter; it changes only through setItems and addItems, which notify the list
     * afterwards.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * getCall hands this same helper to BaseActivity, and every request here is built from it.
     */
    protected final HttpHelper http = new HttpHelper();
    /**
     * Assigned in createContentView; addInput appends rows to it below the list.
     */
    protected LinearLayout root;
    protected RecyclerView listView;

    @Override
    protected HttpHelper getCall() {
        return http;
    }

    protected abstract CharSequence getScreenTitle();

    protected abstract CharSequence textOf(T item);

    protected void onItemClick(T item) {
    }

    @Override
    public View createContentView() {
        // 15dp is converted to pixels once; the adapter reuses it for row padding.
        int padding = DensityUtils.dp2px(15f);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setText(getScreenTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.parseColor("#101010"));
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);
        listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is a bare TextView, and onBindViewHolder casts itemView back to
                // TextView, so rows must stay TextViews.
                TextView row = new TextView(parent.getContext());
                row.setTextColor(Color.parseColor("#333333"));
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                T item = items.get(position);
                ((TextView) holder.itemView).setText(textOf(item));
                // The listener is set again on every bind, so a recycled row reports the item it
                // shows now.
                holder.itemView.setOnClickListener(v -> onItemClick(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Height 0 with weight 1 makes the list fill the space between the title and any rows
        // added later.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * Clears first and lets addItems do the single notify.
     */
    protected void setItems(List<? extends T> list) {
        items.clear();
        addItems(list);
    }

    protected void addItems(List<? extends T> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Notifies even when list is null, so after setItems(null) the emptied rows disappear;
        // listView must already exist.
        listView.getAdapter().notifyDataSetChanged();
    }

    /** Requests url and shows the list it answers, replacing the rows. */
    protected void loadList(String url, int code, Class<T> type) {
        // The answer's ResponseObject is passed to setItems, so it replaces the rows.
        showWait();
        http.newRequest().responseType(type).url(url).requestCode(code)
                .callback(new HttpCallback<BaseData<T>>() {
                    @Override
                    public void onPulled(BaseData<T> ndData) {
                        hideWait();
                        // Only status 10000 replaces the rows. Another status toasts the server's
                        // Description and keeps the rows shown; a null answer only hides the wait.
                        if (ndData != null && ndData.StatusCode == 10000) {
                            setItems(ndData.ResponseObject);
                        } else if (ndData != null) {
                            ToastUtil.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        hideWait();
                        // Neither the error code nor the throwable is shown; the user sees only
                        // the data_exception text.
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }

    /**
     * onSend gets the EditText as well, so the implementation can clear or refocus it.
     */
    public interface SendListener {
        void onSend(EditText input, String text);
    }

    /** Adds a text field (hint) and a send button under the list; empty text is not sent. */
    protected void addInput(int hint, SendListener listener) {
        LinearLayout row = new LinearLayout(this);
        EditText input = new EditText(this);
        input.setHint(hint);
        // Width 0 with weight 1 gives the field all the row width the send label leaves.
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView send = new TextView(this);
        send.setText(R.string.comment_send);
        send.setTextColor(Color.parseColor("#ff2122"));
        send.setPadding(DensityUtils.dp2px(15f), 0, DensityUtils.dp2px(15f), 0);
        send.setOnClickListener(v -> {
            // Whitespace-only text is ignored. Sent text is trimmed, and the field is not cleared
            // here.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                listener.onSend(input, text);
            }
        });
        row.addView(send);
        // Added to root after the weighted list, so the row sits at the bottom; call it only after
        // createContentView.
        root.addView(row);
    }

    /** Sends a request without data; the server's answer is shown and onSuccess runs on success. */
    protected void post(String url, int code, Runnable onSuccess) {
        showWait();
        // Void response type: only StatusCode and Description of the envelope are used.
        http.newRequest().responseType(Void.class).url(url).requestCode(code)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        hideWait();
                        if (ndData == null) {
                            return;
                        }
                        // Description is toasted on both success and failure; onSuccess runs only
                        // for status 10000.
                        ToastUtil.show(ndData.Description);
                        if (ndData.StatusCode == 10000) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        hideWait();
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }
}
