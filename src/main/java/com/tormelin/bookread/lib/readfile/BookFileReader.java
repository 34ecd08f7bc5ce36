/*
 * Reads text lines from a random-access file in the encoding chosen by setEncoding, one code unit
 * at a time, so getFilePointer gives a byte offset where the next read resumes. readLine stops
 * after a newline, drops every carriage return, and caps a line at a count of characters. It
 * rewinds to the first unit of the character that would pass the cap. Call setEncoding before
 * reading; the default is UTF-8.
 */
package com.tormelin.bookread.lib.readfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/** Reads a text file line by line in a given encoding, with byte offsets. */
public class BookFileReader {

    /** Encoding codes given to setEncoding. */
    public static final int ENCODING_GBK = 0;
    public static final int ENCODING_UTF8 = 1;
    public static final int ENCODING_UTF16LE = 2;
    public static final int ENCODING_UTF16BE = 3;

    private final RandomAccessFile file;

    private Charset charset = Charset.forName("UTF-8");

    private int encoding = ENCODING_UTF8;

    public BookFileReader(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    /**
     * Codes other than the three handled fall through to UTF-8, and encoding keeps the code as
     * given.
     */
    public void setEncoding(int code) {
        encoding = code;
        switch (code) {
            case ENCODING_GBK:
                charset = Charset.forName("GBK");
                break;
            case ENCODING_UTF16LE:
                charset = Charset.forName("UTF-16LE");
                break;
            case ENCODING_UTF16BE:
                charset = Charset.forName("UTF-16BE");
                break;
            default:
                charset = Charset.forName("UTF-8");
                break;
        }
    }

    public long length() throws IOException {
        return file.length();
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    /** The next line without its end, at most maxChars characters; null at the end of the file. */
    public String readLine(int maxChars) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean wide = encoding == ENCODING_UTF16LE || encoding == ENCODING_UTF16BE;
        int unit = wide ? 2 : 1;
        byte[] buf = new byte[unit];
        int chars = 0;
        boolean gbkTrail = false;
        while (true) {
            long pos = file.getFilePointer();
            int n = file.read(buf);
            // Ends the line at end of file; a last lone byte of a UTF-16 file is consumed and
            // dropped.
            if (n < unit) {
                break;
            }
            // Builds the code value. Single-byte encodings use the byte itself; UTF-16 joins two
            // bytes in the chosen order, for example bytes 0A 00 in little-endian give 0x000A, a
            // newline.
            int c = !wide ? buf[0] & 0xFF : encoding == ENCODING_UTF16LE
                    ? (buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8) : ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF);
            boolean start;
            // Only units that begin a character are counted. A GBK lead byte 0x81 to 0xFE marks
            // the next byte as its trail, a UTF-16 low surrogate continues a pair, and a UTF-8
            // byte of form 10xxxxxx continues a sequence.
            if (encoding == ENCODING_GBK) {
                start = !gbkTrail;
                gbkTrail = start && c >= 0x81 && c <= 0xFE;
            } else if (wide) {
                start = c < 0xDC00 || c > 0xDFFF;
            } else {
                start = (c & 0xC0) != 0x80;
            }
            // With maxChars 3 and "abc\n", the newline is put back and "abc" is returned; the next
            // call reads that newline and returns "".
            if (start && chars >= maxChars) {
                file.seek(pos);
                break;
            }
            if (c == '\n') {
                return new String(out.toByteArray(), charset);
            }
            if (c != '\r') {
                out.write(buf, 0, unit);
                if (start) {
                    chars++;
                }
            }
        }
        // Null is returned only when nothing was read at end of file; a last line without a
        // newline is still returned first.
        if (out.size() == 0 && chars == 0 && file.getFilePointer() >= file.length()) {
            return null;
        }
        return new String(out.toByteArray(), charset);
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
