/*
 * These Robolectric tests open an 80-line prompt passed in the intent and drive the text display
 * through the control button, taps, keys, the delay countdown and the settings dialog. They check
 * the display view's translation, the clock text, the control icon and the preferences the screen
 * writes. They also cover opening a prompt from the list and the exit that closes all screens.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.model.db.PromptItem;
import app.common.util.ui.DensityUtils;
import app.model.db.PromptRepository;
import app.settings.SettingView;
import app.ui.DisplayBaseActivity;

import com.veldatra.autoviewer.view.DisplayTextActivity;
import com.veldatra.autoviewer.view.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DisplayTextTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This is the preferences file the display uses; tests set the mirror and speed keys in it
        // directly.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);
    }

    /**
     * Eighty numbered lines make the text much taller than the screen, so scrolling and paging
     * have room.
     */
    private static PromptItem prompt() {
        PromptItem item = new PromptItem();
        item.id = 1;
        item.title = "Speech";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            text.append("Line ").append(i).append(" of the speech.\n");
        }
        item.desc = text.toString();
        return item;
    }

    /**
     * The prompt travels as a Serializable extra, and setup runs the activity through creation to
     * resume.
     */
    private static ActivityController<DisplayTextActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayTextActivity.class)
                .putExtra("INTENT_KEY_TEXT_PROMPT", prompt());
        return Robolectric.buildActivity(DisplayTextActivity.class, intent).setup();
    }

    static DisplayTextActivity display() {
        DisplayTextActivity display = start().get();
        // Idling lets the work the screen posted while starting run before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return display;
    }

    private static int icon(DisplayTextActivity display) {
        return shadowOf(display.controlButton.getDrawable()).getCreatedFromResId();
    }

    /**
     * A row for the stored prompt opens the display, which shows the title on top and the full
     * text below.
     */
    @Test
    public void tapOnARowOpensThePrompt() throws Exception {
        PromptRepository.getInstance(RuntimeEnvironment.getApplication()).insert(prompt());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.drain();
        PromptListTest.list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayTextActivity.class.getName(), intent.getComponent().getClassName());
        DisplayTextActivity display = Robolectric.buildActivity(DisplayTextActivity.class, intent).setup().get();
        assertEquals("Speech", display.displayView.topText.getText().toString());
        assertEquals(prompt().desc, display.displayView.bottomText.getText().toString());
    }

    /**
     * A press and a release at one point, 50 ms apart, which the view treats as a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Sends one key event, then advances the clock 400 ms so the posted paging steps finish before
     * the checks.
     */
    static void key(DisplayBaseActivity display, int keyCode, int action) {
        display.dispatchKeyEvent(new KeyEvent(action, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * While playing, the delay button is disabled and the control shows ic_bar_play; when stopped,
     * the button is enabled and the control shows ic_bar_stop.
     */
    private static void assertPlaying(DisplayTextActivity display, boolean playing) {
        assertEquals(playing, display.isPlaying());
        assertEquals(!playing, display.delayButton.isEnabled());
        assertEquals(playing ? R.drawable.ic_bar_play : R.drawable.ic_bar_stop, icon(display));
    }

    /**
     * Covers starting and stopping by button, tap and keys, the clock that counts only during
     * play, and the stop at the end.
     */
    @Test
    public void controlTapAndKeysPlayAndStopAndTheEndStopsByItself() throws Exception {
        DisplayTextActivity display = display();
        display.controlButton.performClick();
        assertPlaying(display, true);
        TestUtil.runUntil(() -> display.displayView.getTranslationY() < 0);
        // the scroll is held so that the clock's ticks can be seen
        display.displayView.handler.removeMessages(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The clock reads hours, minutes and seconds; 980 ms later it has ticked one second
        // further.
        assertEquals("00:00:01", display.timelineText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(980));
        assertEquals("00:00:02", display.timelineText.getText().toString());

        display.controlButton.performClick();
        assertPlaying(display, false);
        // Two seconds while stopped leave the clock unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", display.timelineText.getText().toString());

        tap(display.scrollView);
        // A tap on the scroll area starts playback, though not necessarily at once, so the test
        // waits for it.
        TestUtil.runUntil(display::isPlaying);
        // Enter stops playback and the D-pad centre starts it again; both are sent as key-down
        // events.
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertPlaying(display, false);
        display.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertPlaying(display, true);

        float start = display.displayView.getTranslationY();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(display, true);
        // speed 50 moves 12.5 px at most every 50 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second holds 20 steps of 50 ms, plus possibly one at the start, so the text moves at
        // most 21 × 12.5 = 262.5 px, and more than one step must have happened.
        float moved = start - display.displayView.getTranslationY();
        assertTrue(moved > 12.5F && moved <= 21 * 12.5F);
        // The text stops by itself at the end and then moves back toward the top, so its
        // translation ends greater than where this measurement began.
        TestUtil.runUntil(() -> !display.isPlaying());
        assertPlaying(display, false);
        assertTrue(display.displayView.getTranslationY() > start);
    }

    /**
     * Paging is held at both ends and reverses when mirrored, and the left and right keys change
     * the speed by 5, staying between 5 and 95.
     */
    @Test
    public void keysPageTheTextWithinItAndChangeTheSpeed() throws Exception {
        prefs.edit().putBoolean("KEY_IS_MIRROR", false).apply();
        DisplayTextActivity display = display();
        float half = display.scrollView.getHeight() / 2F;
        key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        assertEquals(-half, display.displayView.getTranslationY(), 0.01);
        key(display, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
        key(display, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
        // Two ups from half a page end at 0, because the top stops any further movement.
        assertEquals(0, display.displayView.getTranslationY(), 0.01);
        for (int i = 0; i < 20; i++) {
            key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        }
        // Twenty half pages overshoot, so the translation stops where the text's bottom meets the
        // view's bottom.
        float end = display.scrollView.getHeight() - display.displayView.getScrollHeight();
        assertEquals(end, display.displayView.getTranslationY(), 0.01);

        prefs.edit().putBoolean("KEY_IS_MIRROR", true).apply();
        // The mirror flag is changed only in preferences, yet the next key already pages the other
        // way, by plus half a view.
        key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        assertEquals(end + half, display.displayView.getTranslationY(), 0.01);

        int[][] speeds = {{50, KeyEvent.KEYCODE_DPAD_RIGHT, 55}, {95, KeyEvent.KEYCODE_DPAD_RIGHT, 95},
                {50, KeyEvent.KEYCODE_DPAD_LEFT, 45}, {5, KeyEvent.KEYCODE_DPAD_LEFT, 5}};
        // Each row is the start speed, the key, and the expected speed: right goes from 50 to 55
        // but stays at 95, and left goes from 50 to 45 but stays at 5; the result must reach both
        // preferences and the view.
        for (int[] speed : speeds) {
            prefs.edit().putInt("KEY_SPEED", speed[0]).apply();
            display.displayView.setScrollSpeed(speed[0]);
            key(display, speed[1], KeyEvent.ACTION_DOWN);
            assertEquals(speed[2], prefs.getInt("KEY_SPEED", 0));
            assertEquals(speed[2], display.displayView.scrollSpeed);
        }
    }

    /**
     * Covers invalid input, counting down, cancelling, and a countdown still running when the
     * screen is destroyed.
     */
    @Test
    public void delayCountsDownThenPlaysAndCanBeCancelled() throws Exception {
        DisplayTextActivity display = display();
        // An empty delay and a non-numeric delay start nothing, even after 3 s.
        for (String input : new String[]{"", "soon"}) {
            display.delayEdit.setText(input);
            display.delayButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(display.isPlaying());
        }

        display.delayEdit.setText("3");
        display.delayButton.performClick();
        // A valid entry shows the remaining seconds followed by s; a second click cancels, clears
        // the field, and nothing plays.
        assertEquals("3 s", display.delayEdit.getText().toString());
        display.delayButton.performClick();
        assertEquals("", display.delayEdit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(display.isPlaying());

        display.delayEdit.setText("2");
        display.delayButton.performClick();
        assertEquals("2 s", display.delayEdit.getText().toString());
        // During the countdown the control button is disabled; the field shows 1 s after one
        // second, and play starts when the countdown runs out.
        assertFalse(display.controlButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(980));
        assertEquals("1 s", display.delayEdit.getText().toString());
        assertFalse(display.isPlaying());
        TestUtil.runUntil(display::isPlaying);

        // Destroying the screen mid-countdown must leave it stopped with the clock at zero.
        ActivityController<DisplayTextActivity> closed = start();
        closed.get().delayEdit.setText("1");
        closed.get().delayButton.performClick();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(closed.get().isPlaying());
        assertEquals("00:00:00", closed.get().timelineText.getText().toString());
    }

    /**
     * Each control in the settings dialog opened from the bar must change the display that is
     * already open.
     */
    @Test
    public void settingsFromTheBarApplyToTheOpenDisplay() throws Exception {
        DisplayTextActivity display = display();
        display.settingButton.performClick();
        SettingView settings = TestUtil.find(TestUtil.dialog().getWindow().getDecorView(), SettingView.class);
        assertNotNull(settings);
        settings.findViewById(R.id.setting_text_size_increase).performClick();
        assertEquals(51, display.displayView.textSize);
        settings.paletteColor2.performClick();
        // Palette colour 2 sets both the text background and the text colour to the swatch's own
        // colours.
        assertEquals(settings.paletteColor2.getBgColor(), display.displayView.textBgColor);
        assertEquals(settings.paletteColor2.getCurrentTextColor(), display.displayView.bottomText.getCurrentTextColor());
        settings.findViewById(R.id.setting_speed_faster).performClick();
        assertEquals(52, display.displayView.scrollSpeed);
        settings.findViewById(R.id.setting_mirror_switch).performClick();
        // The mirror switch turns the mirroring of both the text view and the scroll view off
        // here.
        assertFalse(display.displayView.mirror);
        assertFalse(display.scrollView.mirror);
        settings.findViewById(R.id.setting_highlight_switch).performClick();
        assertEquals(View.VISIBLE, display.guideView.getVisibility());
        settings.findViewById(R.id.setting_margin_increase).performClick();
        // Margin increase sets the text's left margin to 32 dp, converted to pixels by density.
        assertEquals(DensityUtils.dpToPx(display, 32),
                ((LinearLayout.LayoutParams) display.displayView.bottomText.getLayoutParams()).leftMargin);
        settings.findViewById(R.id.setting_line_space_bigger).performClick();
        assertEquals(DensityUtils.dpToPxFloat(display, 6), display.displayView.bottomText.getLineSpacingExtra(), 0.01);
    }

    /**
     * Back on the display must finish the main screen as well, not only the display.
     */
    @Test
    public void exitFinishesTheOpenScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.drain();
        DisplayTextActivity display = display();
        display.backButton.performClick();
        assertTrue(main.isFinishing());
        assertTrue(display.isFinishing());
    }
}
