/*
 * Stand-in for the desugar runtime (not served; injected by the Android toolchain): the one method
 * the code calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
