/*
 * Builds the chapter view model for one book id and change notifier, both fixed at construction,
 * whatever model class the provider asks for.
 */
package com.tormelin.bookread.viewmodel.factory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;

/** Creates the chapter view model of a book, wired to the reader's change notifier. */
public class ReadChapterViewModelFactory implements ViewModelProvider.Factory {

    private final String bookId;

    private final ReadChapterViewModel.ChapterChangeNotifier notifier;

    public ReadChapterViewModelFactory(String bookId, ReadChapterViewModel.ChapterChangeNotifier notifier) {
        this.bookId = bookId;
        this.notifier = notifier;
    }

    public String getBookId() {
        return bookId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so every call returns a new ReadChapterViewModel; asking for
        // another class gives a ClassCastException where the result is used.
        return (T) new ReadChapterViewModel(bookId, notifier);
    }
}
