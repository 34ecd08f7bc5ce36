package com.tormelin.bookread.text;

/** The reader screen as its menus see it: they ask it to hide the menu when they act. */
public interface ReadMenuListener {
}
