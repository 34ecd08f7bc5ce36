package com.tormelin.netutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields of a binary protocol answer in order. Numbers are little-endian (int 4 bytes,
 * long 8 bytes, decimal a 4-byte float); a string is its UTF-8 byte count as an int followed by
 * the bytes. Reading past the end gives 0, or "" for a string.
 */
public class DataReader {
    private final ByteBuffer buffer;

    public DataReader(byte[] data) {
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte readByte() {
        return buffer.remaining() >= 1 ? buffer.get() : 0;
    }

    public int readInt() {
        return buffer.remaining() >= 4 ? buffer.getInt() : 0;
    }

    public long readLong() {
        return buffer.remaining() >= 8 ? buffer.getLong() : 0L;
    }

    public float readDecimal() {
        return buffer.remaining() >= 4 ? buffer.getFloat() : 0f;
    }

    public String readString() {
        int length = readInt();
        if (length <= 0 || length > buffer.remaining()) {
            return "";
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
