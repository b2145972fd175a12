/*
 * Starts BackendServer, then runs Launcher.launch through JUnitCore so that it gets Robolectric's
 * Android sandbox, prints any failure traces and exits with 0 on success or 1 otherwise. launch
 * builds WelcomeActivity and, up to ten times, advances the main looper and follows the next
 * activity the current one started, building it from that intent. On the screen it ends on, it
 * prints the text of each visible non-empty TextView depth-first. When the launch.screenshot
 * property names a file and the decor view has a size, it draws that view into a bitmap and saves
 * it as a PNG.
 */
package com.hm.op.yg_news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.demo.main.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.backend.BackendServer;

/**
 * The program's start: the manifest's launcher activity under Robolectric, with the stand-in servers
 * running; follows the screens it hands on to, then prints the visible texts of the screen it reaches
 * and writes a PNG screenshot of it (-Dlaunch.screenshot). Run with: mvn test-compile exec:exec@launch
 */
public final class LaunchMain {
    private LaunchMain() {
    }

    public static void main(String[] args) throws Exception {
        BackendServer.start();
        // Request.method selects only the launch method, and JUnitCore hands it to
        // RobolectricTestRunner, which builds the Android environment the activities need.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("LaunchMain: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // The exit status lets a calling build or script see the outcome: 0 when launch passed, 1
        // on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not a Surefire test (its name does not end in Test); run only through main(). */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Capped at ten hops, so a chain of screens that keeps starting new ones cannot loop
            // forever; a screen that starts nothing ends the loop early.
            for (int hops = 0; hops < 10; hops++) {
                // let timers (the splash countdown) and network answers come in
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // idleFor moves only the simulated clock, 50 × 100 ms = 5 s per hop; the real
                    // 10 ms sleeps, about 0.5 s per hop, give other threads time to post their
                    // answers to the looper.
                    Thread.sleep(10);
                }
                // Only the first intent the current activity started is followed; the shadow
                // removes it from its queue as it returns it.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                // The class is resolved by the name in the intent's component; asSubclass throws
                // ClassCastException if that class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building with the intent lets the new screen read the extras its predecessor put
                // on it.
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            // Runs any work still queued on the main looper, so that the printed texts reflect the
            // final state.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            String png = System.getProperty("launch.screenshot");
            // createBitmap rejects a zero width or height, so nothing is drawn when the property
            // is unset or the view was never laid out.
            if (png != null && root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing produces real pixels only because the class runs in Robolectric's NATIVE
                // graphics mode.
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + png);
            }
        }

        /**
         * Pre-order walk: a view that is INVISIBLE or GONE skips its whole subtree. TextView
         * subclasses such as Button and EditText are printed as well.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
