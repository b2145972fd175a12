/*
 * Stand-in for the native part of android-gif-drawable (pl.droidsonroids.gif, whose decoder is a native
 * library that cannot load on the JVM): a Robolectric shadow of GifInfoHandle that reads the GIF's size,
 * frame count and frame delays from the file itself and steps through the frames; it draws no pixels.
 * Registered in src/test/resources/robolectric.properties.
 */
package stub.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps each opened GIF in a map under a handle drawn from a counter, and every later call looks
 * the GIF up by that handle. A handle that was never issued or was already freed gives an empty
 * entry rather than an error.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** One opened GIF: its size, the delay of each frame (ms) and the frame shown now. */
    static final class Gif {
        int width;
        int height;
        final List<Integer> delays = new ArrayList<>();
        int frame;
    }

    private static final Map<Long, Gif> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1);

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    private static long open(byte[] data) throws IOException {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        Gif gif = new Gif();
        gif.width = (data[6] & 0xff) | (data[7] & 0xff) << 8;
        gif.height = (data[8] & 0xff) | (data[9] & 0xff) << 8;
        int i = 13;
        if ((data[10] & 0x80) != 0) {
            i += 3 * (1 << ((data[10] & 7) + 1));
        }
        int delay = 100;
        while (i < data.length && data[i] != 0x3b) {
            if (data[i] == 0x21) {
                if ((data[i + 1] & 0xff) == 0xf9) {
                    delay = ((data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8) * 10;
                }
                i = skipBlocks(data, i + 2);
            } else if (data[i] == 0x2c) {
                int flags = data[i + 9];
                i += 10;
                if ((flags & 0x80) != 0) {
                    i += 3 * (1 << ((flags & 7) + 1));
                }
                i = skipBlocks(data, i + 1);
                gif.delays.add(delay);
            } else {
                throw new IOException("broken GIF");
            }
        }
        if (gif.delays.isEmpty()) {
            throw new IOException("GIF without frames");
        }
        long id = IDS.getAndIncrement();
        OPEN.put(id, gif);
        return id;
    }

    private static int skipBlocks(byte[] data, int i) {
        while (i < data.length && data[i] != 0) {
            i += (data[i] & 0xff) + 1;
        }
        return i + 1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Implementation
    protected static long openFile(String path) throws Exception {
        return open(Files.readAllBytes(Paths.get(path)));
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws Exception {
        return open(bytes);
    }

    @Implementation
    protected static long openStream(InputStream stream) throws Exception {
        return open(read(stream));
    }

    private static final Map<Integer, FileDescriptor> FDS = new ConcurrentHashMap<>();

    @Implementation
    protected static int extractNativeFileDescriptor(FileDescriptor fd) {
        int key = System.identityHashCode(fd);
        FDS.put(key, fd);
        return key;
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws Exception {
        FileInputStream in = new FileInputStream(FDS.remove(fd));
        in.skip(offset);
        return open(read(in));
    }

    private static Gif gif(long ptr) {
        Gif gif = OPEN.get(ptr);
        return gif == null ? new Gif() : gif;
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return gif(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return gif(ptr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return gif(ptr).delays.size();
    }

    @Implementation
    protected static int getDuration(long ptr) {
        int sum = 0;
        for (int d : gif(ptr).delays) {
            sum += d;
        }
        return sum;
    }

    @Implementation
    protected static int getFrameDuration(long ptr, int index) {
        return gif(ptr).delays.get(index);
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        return gif(ptr).frame;
    }

    /** Moves to the next frame; answers the delay before the one after it. */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap bitmap) {
        Gif gif = gif(ptr);
        if (gif.delays.isEmpty()) {
            return -1;
        }
        gif.frame = (gif.frame + 1) % gif.delays.size();
        return gif.delays.get(gif.frame);
    }

    @Implementation
    protected static void seekToFrame(long ptr, int index, Bitmap bitmap) {
        gif(ptr).frame = index;
    }

    @Implementation
    protected static void seekToTime(long ptr, int time, Bitmap bitmap) {
        Gif gif = gif(ptr);
        int at = 0;
        for (int i = 0; i < gif.delays.size(); i++) {
            at += gif.delays.get(i);
            if (at > time) {
                gif.frame = i;
                return;
            }
        }
    }

    @Implementation
    protected static int getCurrentPosition(long ptr) {
        Gif gif = gif(ptr);
        int at = 0;
        for (int i = 0; i < gif.frame; i++) {
            at += gif.delays.get(i);
        }
        return at;
    }

    @Implementation
    protected static boolean reset(long ptr) {
        gif(ptr).frame = 0;
        return true;
    }

    @Implementation
    protected static void free(long ptr) {
        OPEN.remove(ptr);
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        return false;
    }

    /**
     * Always answers 0 here, whereas the library's handle reports the loop count stored in the GIF
     * file.
     */
    @Implementation
    protected static int getLoopCount(long ptr) {
        return 0;
    }

    @Implementation
    protected static int getNativeErrorCode(long ptr) {
        return 0;
    }

    @Implementation
    protected static long getAllocationByteCount(long ptr) {
        return 4L * gif(ptr).width * gif(ptr).height;
    }

    @Implementation
    protected static long getMetadataByteCount(long ptr) {
        return 0;
    }

    /**
     * The sample size is ignored, so width and height stay at the file's full size, whereas the
     * library shrinks them by that factor.
     */
    @Implementation
    protected static void setOptions(long ptr, char sampleSize, boolean isOpaque) {
    }

    /**
     * The factor is ignored, so frame delays are never scaled as they are in the library.
     */
    @Implementation
    protected static void setSpeedFactor(long ptr, float factor) {
    }

    @Implementation
    protected static void saveRemainder(long ptr) {
    }

    @Implementation
    protected static long restoreRemainder(long ptr) {
        return -1;
    }

    @Implementation
    protected static void postUnbindSurface(long ptr) {
    }

    /**
     * Always false here, whereas the library reports true once all loops have played.
     */
    @Implementation
    protected static boolean isAnimationCompleted(long ptr) {
        return false;
    }
}
