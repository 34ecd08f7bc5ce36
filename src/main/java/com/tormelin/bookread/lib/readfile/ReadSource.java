package com.tormelin.bookread.lib.readfile;

/** A text source read paragraph by paragraph; the location is the offset reached so far. */
public interface ReadSource {
    long getLocation();
}
