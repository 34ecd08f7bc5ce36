/*
 * Lists the shelf as it stands when the screen opens, read once from ShelfRepository.shelfData, as
 * a multiple-choice list. On confirm, each ticked book id is sent on its own to
 * BookShelfViewModel.removeBookFromShelf. Each success records its id in removed and re-sets the
 * activity result to the ids joined so far. The screen closes once every ticked id is recorded; an
 * error only shows a toast and leaves the screen open.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.common.ShelfRepository;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.BookShelfViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the shelf: the books are listed with check boxes and the ticked ones are removed. The
 * result (RESULT_OK) carries the removed book ids, comma separated, under EXTRA_RESULT.
 */
public class ShelfChangeActivity extends AppCompatActivity {
    /**
     * start passes this code, so the caller can match the answer in onActivityResult.
     */
    public static final int REQUEST_CODE = 4301;
    public static final String EXTRA_RESULT = "shelf_change_result";

    /**
     * bookIds.get(i) is the book shown in list row i: ids and names are added in the same step,
     * and an entry without shelf data or without an id adds neither.
     */
    private final List<String> bookIds = new ArrayList<>();
    /**
     * Kept across confirm taps and never holds an id twice, so the result lists each removed book
     * once.
     */
    private final List<String> removed = new ArrayList<>();
    private ListView list;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ShelfChangeActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // The LiveData may have no value yet; the list is then empty.
        List<ShelfDataWrapper> shelf = ShelfRepository.shelfData.getValue();
        if (shelf != null) {
            for (ShelfDataWrapper w : shelf) {
                if (w.bookShelfData != null && !TextUtils.isEmpty(w.bookShelfData.BookId)) {
                    bookIds.add(w.bookShelfData.BookId);
                    names.add(w.bookShelfData.Name);
                }
            }
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button delete = new Button(this);
        delete.setText(R.string.confirm);
        delete.setOnClickListener(v -> removeChecked());
        // Height 0 with weight 1 lets the list take all the height the button leaves.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(delete);
        setContentView(content);
    }

    private void removeChecked() {
        BookShelfViewModel viewModel = new ViewModelProvider(this).get(BookShelfViewModel.class);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < bookIds.size(); i++) {
            if (list.isItemChecked(i)) {
                ticked.add(bookIds.get(i));
            }
        }
        // With nothing ticked the screen closes without setResult, so the caller gets
        // RESULT_CANCELED and no extra.
        if (ticked.isEmpty()) {
            finish();
            return;
        }
        for (String bookId : ticked) {
            viewModel.removeBookFromShelf(bookId, new BindCallback() {
                @Override
                public void onSuccess() {
                    // The same id can succeed again after a second confirm tap while rows stay
                    // ticked; the check keeps it listed once.
                    if (!removed.contains(bookId)) {
                        removed.add(bookId);
                    }
                    // The result is refreshed after every success, so a partial removal is still
                    // reported if the user leaves. Example: ticked a and b; a succeeds, giving
                    // "a"; b succeeds, giving "a,b", and the screen closes.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, TextUtils.join(",", removed)));
                    if (removed.containsAll(ticked)) {
                        finish();
                    }
                }

                @Override
                public void onError(String message) {
                    // The ticked rows stay checked, so confirm can be tapped again to retry.
                    ToastUtil.show(message);
                }
            });
        }
    }
}
