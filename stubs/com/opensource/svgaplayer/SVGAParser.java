/*
 * The cacheKey argument is never used and no decoded movie is kept, so each call parses its whole
 * stream again; the library's parser looks the key up in its cache first.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

import com.opensource.svgaplayer.utils.SVGARect;

/**
 * Replacement for SVGAPlayer-Android's parser (JitPack com.github.yyued:SVGAPlayer-Android, not
 * served). It reads the SVGA 2 format: a zlib-compressed protobuf MovieEntity holding the movie
 * params, the images and each sprite's frames (alpha, layout, transform). Vector shapes and the
 * older zip-based SVGA 1 files are not read; those end in onError. Decoding runs off the main
 * thread and the result comes back on it.
 */
public class SVGAParser {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * The context is ignored, where the library's parser keeps it for its cache directory and for
     * loading assets.
     */
    public SVGAParser(Context context) {
    }

    /** Told of the files an SVGA 1 movie was unpacked to; SVGA 1 is not read here, so never called. */
    public interface PlayCallback {
        void onPlay(java.util.List<java.io.File> files);
    }

    /** As the three-argument form; the stream is always closed, alias only names the movie in logs. */
    public void decodeFromInputStream(InputStream input, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream, PlayCallback playCallback, String alias) {
        decodeFromInputStream(input, cacheKey, callback);
    }

    /**
     * All parsers share one worker thread, so decodes run one after another in call order; the
     * library's parser hands them to a pool, where they can run at once.
     */
    public void decodeFromInputStream(InputStream input, String cacheKey, ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = input) {
                entity = parse(inflate(readAll(in)));
            } catch (IOException | RuntimeException e) {
                entity = null;
            }
            final SVGAVideoEntity result = entity;
            main.post(() -> {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError();
                }
            });
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws IOException {
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            throw new IOException("SVGA 1 (zip) files are not supported");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated SVGA data");
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** MovieEntity: 2 params, 3 images (map entries), 4 sprites. */
    private static SVGAVideoEntity parse(byte[] movie) {
        // Only the fields named here are read and any other goes to skip, such as the movie's
        // audio entries and a frame's clip path, so this stub plays no sound and applies no mask,
        // both of which the library supports.
        float width = 0;
        float height = 0;
        int fps = 0;
        int frames = 0;
        Proto r = new Proto(movie, 0, movie.length);
        while (r.more()) {
            int tag = r.tag();
            if (tag >> 3 == 2 && (tag & 7) == 2) {
                Proto p = r.message();
                while (p.more()) {
                    int t = p.tag();
                    switch (t >> 3) {
                        case 1: width = p.fixed32(t); break;
                        case 2: height = p.fixed32(t); break;
                        case 3: fps = (int) p.varint(); break;
                        case 4: frames = (int) p.varint(); break;
                        default: p.skip(t);
                    }
                }
            } else {
                r.skip(tag);
            }
        }
        SVGAVideoEntity entity = new SVGAVideoEntity(new SVGARect(width, height), fps, frames);
        r = new Proto(movie, 0, movie.length);
        while (r.more()) {
            int tag = r.tag();
            if (tag >> 3 == 3 && (tag & 7) == 2) {
                Proto e = r.message();
                String key = null;
                byte[] image = null;
                while (e.more()) {
                    int t = e.tag();
                    if (t >> 3 == 1) {
                        key = e.string();
                    } else if (t >> 3 == 2) {
                        image = e.bytes();
                    } else {
                        e.skip(t);
                    }
                }
                if (key != null && image != null) {
                    android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    if (bitmap != null) {
                        entity.images.put(key, bitmap);
                    }
                }
            } else if (tag >> 3 == 4 && (tag & 7) == 2) {
                entity.sprites.add(sprite(r.message()));
            } else {
                r.skip(tag);
            }
        }
        return entity;
    }

    /** SpriteEntity: 1 imageKey, 2 frames. FrameEntity: 1 alpha, 2 layout, 3 transform. */
    private static SVGAVideoEntity.Sprite sprite(Proto s) {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (s.more()) {
            int t = s.tag();
            if (t >> 3 == 1) {
                sprite.imageKey = s.string();
            } else if (t >> 3 == 2) {
                Proto f = s.message();
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                while (f.more()) {
                    int ft = f.tag();
                    if (ft >> 3 == 1) {
                        frame.alpha = f.fixed32(ft);
                    } else if (ft >> 3 == 2) {
                        float[] layout = floats(f.message(), 4);
                        frame.width = layout[2];
                        frame.height = layout[3];
                    } else if (ft >> 3 == 3) {
                        float[] m = floats(f.message(), 6);
                        frame.transform = m;
                    } else {
                        f.skip(ft);
                    }
                }
                sprite.frames.add(frame);
            } else {
                s.skip(t);
            }
        }
        return sprite;
    }

    /** A message of float fields 1..n; absent fields keep the identity defaults (a = d = 1). */
    private static float[] floats(Proto p, int n) {
        float[] v = n == 6 ? new float[]{1, 0, 0, 1, 0, 0} : new float[n];
        while (p.more()) {
            int t = p.tag();
            int field = t >> 3;
            if (field >= 1 && field <= n) {
                v[field - 1] = p.fixed32(t);
            } else {
                p.skip(t);
            }
        }
        return v;
    }

    /** The few protobuf wire-format reads the SVGA messages need. */
    private static final class Proto {
        private final byte[] b;
        private int pos;
        private final int end;

        Proto(byte[] b, int start, int end) {
            this.b = b;
            this.pos = start;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        int tag() {
            return (int) varint();
        }

        long varint() {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                byte x = b[pos++];
                result |= (long) (x & 0x7f) << shift;
                if ((x & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalStateException("bad varint");
        }

        float fixed32(int tag) {
            if ((tag & 7) != 5) {
                skip(tag);
                return 0;
            }
            int v = (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(v);
        }

        Proto message() {
            int len = (int) varint();
            Proto p = new Proto(b, pos, pos + len);
            pos += len;
            return p;
        }

        byte[] bytes() {
            int len = (int) varint();
            byte[] out = java.util.Arrays.copyOfRange(b, pos, pos + len);
            pos += len;
            return out;
        }

        String string() {
            return new String(bytes(), java.nio.charset.StandardCharsets.UTF_8);
        }

        void skip(int tag) {
            switch (tag & 7) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: pos += (int) varint(); break;
                case 5: pos += 4; break;
                default: throw new IllegalStateException("bad wire type " + (tag & 7));
            }
        }
    }
}
