/*
 * These Robolectric tests open a tall picture, either from the photo menu or with a direct intent,
 * and follow the picture's centre in source pixels. They check paced scrolling and stopping,
 * paging by keys at scale 1 and at scale 0.5, the stop at the bottom followed by the return to the
 * top, the error toast when no picker exists, and that the screen closes when no picture is given.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.veldatra.autoviewer.view.DisplayPicActivity;
import com.veldatra.autoviewer.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayPicTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 300 by 2000 px all-black image, much taller than the view, so there is room to scroll.
     */
    private Uri png() throws Exception {
        File file = new File(app.getCacheDir(), "tall.png");
        ImageIO.write(new BufferedImage(300, 2000, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** The picture's centre, once a frame has been drawn. */
    private static PointF center(DisplayPicActivity display) {
        TestUtil.draw(display.picView);
        return display.picView.getCenter();
    }

    @Test
    public void photoMenuPicksAnImageAndShowsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.drain();
        Intent shown = TestUtil.pick(main, R.id.action_photo, "image/*", png());
        assertEquals(DisplayPicActivity.class.getName(), shown.getComponent().getClassName());

        // With activity checking on, starting an intent that no activity can handle fails, and the
        // photo menu must then show the pick error toast.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_photo);
        assertEquals(app.getString(R.string.toast_pick_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsThePictureAndScrollsItToItsBottom() throws Exception {
        Intent intent = new Intent(app, DisplayPicActivity.class).putExtra("INTENT_KEY_FILE_URI", png());
        DisplayPicActivity display = Robolectric.buildActivity(DisplayPicActivity.class, intent).setup().get();
        // The centre can be null before the picture is ready, so the wait checks both conditions.
        TestUtil.runUntil(() -> center(display) != null && display.picView.isReady());
        assertEquals(300, display.picView.getSWidth());
        assertEquals(2000, display.picView.getSHeight());
        float top = center(display).y;
        float half = display.picView.getHeight() / 2F;

        long started = SystemClock.uptimeMillis();
        display.controlButton.performClick();
        TestUtil.runUntil(() -> center(display).y > top + 50);
        assertTrue(display.isPlaying());
        // speed 50 moves the finger 12.5 px every 50 ms
        assertTrue(SystemClock.uptimeMillis() - started >= 150);
        display.controlButton.performClick();
        assertFalse(display.isPlaying());
        float stopped = center(display).y;
        // A further second of clock time must not move the picture once it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, center(display).y, 0.01);

        DisplayTextTest.key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        // At scale 1, a down key shifts the centre by half the view height.
        TestUtil.runUntil(() -> Math.abs(center(display).y - (stopped + half)) < 0.01);
        DisplayTextTest.key(display, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
        TestUtil.runUntil(() -> Math.abs(center(display).y - stopped) < 0.01);
        PointF unzoomed = center(display);
        // At scale 0.5, one screen pixel spans two source pixels, so the same half-view page moves
        // the centre by the full view height in source pixels.
        display.picView.setScaleAndCenter(0.5F, new PointF(150, 1000));
        float zoomed = center(display).y;
        DisplayTextTest.key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        TestUtil.runUntil(() -> Math.abs(center(display).y - (zoomed + half * 2)) < 0.01);
        display.picView.setScaleAndCenter(1, unzoomed);

        display.controlButton.performClick();
        // Waiting for play to begin keeps the next wait from passing at once.
        TestUtil.runUntil(display::isPlaying);
        TestUtil.runUntil(() -> center(display) != null && !display.isPlaying());
        // Playback stops with the image's bottom edge at the view's bottom, so centre y equals
        // 2000 minus half the view height, within 1 px.
        assertEquals(2000 - half, display.picView.getCenter().y, 1);
        assertEquals(R.drawable.ic_bar_stop, shadowOf(display.controlButton.getDrawable()).getCreatedFromResId());
        // Once stopped, the delay button is enabled again, and afterwards the picture returns to
        // the top centre it started from.
        assertTrue(display.delayButton.isEnabled());
        TestUtil.runUntil(() -> center(display).y == top);
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        DisplayPicActivity display = Robolectric.buildActivity(DisplayPicActivity.class).setup().get();
        assertTrue(display.isFinishing());
    }
}
