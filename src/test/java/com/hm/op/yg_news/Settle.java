package com.hm.op.yg_news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Run after each test: lets the app's requests still in flight be answered and their callbacks run on
 * the main looper within the test, so that none reaches the next test's main looper.
 */
public final class Settle {
    private Settle() {
    }

    public static void settle() throws InterruptedException {
        // Read from system properties because those are shared across Robolectric's sandbox; with
        // no busy counter the wait is skipped.
        AtomicInteger busy = (AtomicInteger) System.getProperties().get("stub.backend.busy");
        AtomicLong last = (AtomicLong) System.getProperties().get("stub.backend.last");
        // At most 5 s: waits while requests are in flight or the last one ended under 300 ms ago.
        long end = System.currentTimeMillis() + 5000;
        while (busy != null && System.currentTimeMillis() < end
                && (busy.get() > 0 || System.currentTimeMillis() - last.get() < 300)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs what was posted at the end, or what was left when the wait timed out.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
