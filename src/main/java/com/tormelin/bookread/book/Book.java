package com.tormelin.bookread.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** The "info" file kept next to a downloaded book's chapters. */
public class Book {

    private final Properties props = new Properties();

    /** Reads the info file; null when it does not exist or cannot be read. */
    public static Book load(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        Book book = new Book();
        try (FileInputStream in = new FileInputStream(file)) {
            book.props.load(in);
            return book;
        } catch (IOException e) {
            return null;
        }
    }

    /** The site the book came from. */
    public String getSiteId() {
        return props.getProperty("siteId");
    }
}
