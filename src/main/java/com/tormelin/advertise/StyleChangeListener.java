/*
 * Callback for a style switch, with two predefined style values.
 */
package com.tormelin.advertise;

public interface StyleChangeListener {

    int STYLE_ONE = 1;
    int STYLE_TWO = 2;

    void onStyleChange(int style);
}
