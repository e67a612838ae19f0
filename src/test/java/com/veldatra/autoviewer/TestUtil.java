package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.viewer.core.task.BackgroundExecutor;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's background work and finds what it shows. */
public final class TestUtil {
    /** Waits for the app's background tasks, then runs what they posted to the main thread. */
    public static void drain() throws InterruptedException {
        // The latch task runs after the work queued ahead of it only if the executor runs tasks in
        // order.
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(latch::countDown);
        // After 10 seconds the wait ends without failing and idling goes on.
        latch.await(10, TimeUnit.SECONDS);
        // Runs only what is due at the current clock; delayed messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's messages one by one, advancing its clock, until the condition holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        for (int i = 0; i < 100000 && !done.getAsBoolean() && System.nanoTime() < deadline; i++) {
            // Zero means nothing is queued, so it sleeps to let background threads post.
            if (looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                Thread.sleep(1);
            } else {
                // Moves the clock to that task's time, so delayed messages run too.
                looper.runOneTask();
            }
        }
        // Fails if 100000 steps or 20 seconds pass first.
        assertTrue(done.getAsBoolean());
    }

    /** The latest dialog, which must be showing. */
    public static Dialog dialog() {
        // Null if no dialog was ever shown, which fails on the next line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Presses a button of the latest dialog, which must be showing, and runs what it posted. */
    public static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the file through the menu's picker and returns the intent that shows it. */
    public static Intent pick(Activity main, int menu, String type, Uri uri) {
        shadowOf(main).clickMenuItem(menu);
        // Consumes the recorded intent; null if the menu item started nothing.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(uri, shown.getParcelableExtra("INTENT_KEY_FILE_URI"));
        return shown;
    }

    /** Draws the view as a frame of the screen would; Robolectric draws none itself. */
    public static void draw(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The first view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root counts itself; children are searched depth first, in order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
