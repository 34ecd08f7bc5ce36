package com.tormelin.reader.adapter;

/**
 * The VIP list adapter of the ChangXiang card screen. The screen keeps a field of this type but no
 * longer fills it, so the class holds no members.
 */
public class ChangxiangVipAdapter {
}
