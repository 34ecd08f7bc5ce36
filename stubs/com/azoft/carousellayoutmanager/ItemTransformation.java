package com.azoft.carousellayoutmanager;

/** Replacement for the carousel layout manager (com.azoft.carousellayoutmanager, not served): how a child is scaled and moved. */
public class ItemTransformation {
    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
