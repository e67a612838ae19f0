/*
 * Robolectric tests that drive the main screen's settings dialog. They check what each control
 * stores in the "auto_viewer_setting" preferences, what it shows and which EventBus event it
 * posts. Tests start the main activity through startMain, which also waits for background work to
 * finish. Most then open the settings through the toolbar and take the SettingView from the latest
 * dialog. A Recorder on the default bus collects every posted event between setUp and tearDown.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.model.LineSpaceChangeEvent;
import app.model.MarginChangeEvent;
import app.model.SpeedChangeEvent;
import app.model.TextSizeChangeEvent;
import app.settings.SettingView;

import com.veldatra.autoviewer.view.EditActivity;
import com.veldatra.autoviewer.view.MainActivity;
import com.veldatra.autoviewer.view.ProtocolActivity;
import com.veldatra.autoviewer.widget.PaletteTextView;
import com.veldatra.autoviewer.widget.ProtocolView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * JUnit builds a new test instance per test, so each test gets its own empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    /** Records every event posted on the default bus. */
    public static class Recorder {
        /**
         * Tests read only index 0, so they clear the list right before the action whose event they
         * check.
         */
        public final List<Object> events = new ArrayList<>();

        /**
         * EventBus matches subscriber parameters by class hierarchy by default, so an Object
         * parameter receives every event type.
         */
        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);
        // Registering before the activity starts means events posted during startup are recorded
        // too.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        // The default bus is a process-wide singleton, so a Recorder left registered would keep
        // collecting events after its test.
        EventBus.getDefault().unregister(recorder);
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume. drain then waits for background tasks and runs
        // what they posted to the main looper, so views are filled before any assertion.
        TestUtil.drain();
        return main;
    }

    private static SettingView openSettings(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.act_main_toolbar);
        // The first ImageButton under the toolbar is the one clicked to open the settings.
        TestUtil.find(toolbar, ImageButton.class).performClick();
        // dialog() fails unless the latest dialog is showing.
        Dialog dialog = TestUtil.dialog();
        SettingView view = TestUtil.find(dialog.getWindow().getDecorView(), SettingView.class);
        assertNotNull(view);
        return view;
    }

    @Test
    public void agreementShowsOnFirstStartUntilAgreed() throws Exception {
        // A first activity runs its whole lifecycle and is destroyed. Even after 600 ms of looper
        // time, that destroyed activity must leave no AlertDialog behind.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        MainActivity main = startMain();
        // Right after start the agreement is not up yet; it shows only once the main looper's
        // clock is advanced by 600 ms.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ProtocolView protocol = TestUtil.find(TestUtil.dialog().getWindow().getDecorView(), ProtocolView.class);
        assertEquals(app.getString(R.string.protocol), TestUtil.find(protocol, TextView.class).getText().toString());
        TestUtil.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // Declining finishes the activity and stores nothing true; the default false means an
        // absent key also passes.
        assertFalse(prefs.getBoolean("KEY_AGREE_PROTO", false));

        // Because nothing was stored, a fresh start asks again, and accepting stores true.
        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestUtil.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("KEY_AGREE_PROTO", false));

        startMain();
        // Once agreed, even 2 s of looper time brings up no agreement dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void navigationButtonOpensTheSettings() throws Exception {
        openSettings(startMain());
    }

    @Test
    public void eachStepStoresItsValueWithinBoundsShowsItAndPostsItsEvent() throws Exception {
        SettingView view = openSettings(startMain());
        // key, -, default, +, value view, its text, event, lowest, highest, step, default
        Object[][] rows = {
                {"KEY_TEXT_SIZE", R.id.setting_text_size_decrease, R.id.setting_text_size_default, R.id.setting_text_size_increase,
                        R.id.setting_current_font, R.string.current_font, TextSizeChangeEvent.class, 10, 120, 1, 50},
                {"KEY_LINE_SPACE", R.id.setting_line_space_smaller, R.id.setting_line_space_default, R.id.setting_line_space_bigger,
                        R.id.setting_current_space, R.string.current_space, LineSpaceChangeEvent.class, 1, 20, 1, 5},
                {"KEY_SPEED", R.id.setting_speed_slower, R.id.setting_speed_default, R.id.setting_speed_faster,
                        R.id.setting_current_speed, R.string.current_speed, SpeedChangeEvent.class, 3, 100, 2, 50},
                {"KEY_MARGIN", R.id.setting_margin_decrease, R.id.setting_margin_default, R.id.setting_margin_increase,
                        R.id.setting_current_margin, R.string.current_margin, MarginChangeEvent.class, 3, 90, 2, 30},
        };
        for (Object[] row : rows) {
            String key = (String) row[0];
            int lowest = (Integer) row[7];
            int highest = (Integer) row[8];
            int step = (Integer) row[9];
            // Each press is {stored value, button id, expected value}. For text size (10..120,
            // step 1): decrease at 10 stays 10, at 11 gives 10, increase at 120 stays 120, at 119
            // gives 120, and default from 120 gives 50. For speed, step 2 makes 5 become 3 and 98
            // become 100.
            int[][] presses = {
                    {lowest, (Integer) row[1], lowest}, {lowest + step, (Integer) row[1], lowest},
                    {highest, (Integer) row[3], highest}, {highest - step, (Integer) row[3], highest},
                    {highest, (Integer) row[2], (Integer) row[10]},
            };
            for (int[] press : presses) {
                // apply() updates the in-memory preferences at once, and the test relies on the
                // click reading this stored value.
                prefs.edit().putInt(key, press[0]).apply();
                recorder.events.clear();
                view.findViewById(press[1]).performClick();
                // The key is the assertion message, so a failure names the setting.
                assertEquals(key, press[2], prefs.getInt(key, -1));
                // The shown text must be the row's format string filled with the expected value.
                assertEquals(app.getString((Integer) row[5], press[2]),
                        ((TextView) view.findViewById((Integer) row[4])).getText().toString());
                assertEquals(row[6], recorder.events.get(0).getClass());
            }
        }
    }

    @Test
    public void paletteAndSwitchesAreStored() throws Exception {
        MainActivity main = startMain();
        SettingView view = openSettings(main);
        // Before any click, the first palette entry is the selected one.
        assertTrue(view.paletteColor1.isSelected());
        view.paletteColor3.performClick();
        PaletteTextView[] palette = {view.paletteColor1, view.paletteColor2, view.paletteColor3, view.paletteColor4, view.paletteColor5};
        for (PaletteTextView color : palette) {
            // After clicking the third entry, exactly that entry is selected and the other four
            // are not.
            assertEquals(color == view.paletteColor3, color.isSelected());
        }
        assertEquals(view.paletteColor3.getBgColor(), prefs.getInt("KEY_TEXT_BG_COLOR", 0));
        assertEquals(view.paletteColor3.getCurrentTextColor(), prefs.getInt("KEY_TEXT_COLOR", 0));
        // A newly built SettingView selects the third entry too, so the choice is read back from
        // the stored colours.
        assertTrue(new SettingView(main).paletteColor3.isSelected());

        ((SwitchCompat) view.findViewById(R.id.setting_mirror_switch)).setChecked(false);
        ((SwitchCompat) view.findViewById(R.id.setting_highlight_switch)).setChecked(true);
        ((SwitchCompat) view.findViewById(R.id.setting_locale_switch)).setChecked(true);
        // Setting a switch stores its value without a click. The read defaults are the opposite of
        // the expected values, so an absent key fails.
        assertFalse(prefs.getBoolean("KEY_IS_MIRROR", true));
        assertTrue(prefs.getBoolean("KEY_HIGHLIGHT", false));
        assertTrue(prefs.getBoolean("KEY_LOCALE", false));
    }

    @Test
    @Config(qualifiers = "zh")
    public void languageSwitchTurnsTheStringsEnglishAndBack() throws Exception {
        MainActivity main = startMain();
        assertEquals("取消", main.getString(R.string.cancel));
        SwitchCompat locale = openSettings(main).findViewById(R.id.setting_locale_switch);

        // Switching on forces English for the toast, the running activity, a newly built
        // EditActivity and the application.
        locale.setChecked(true);
        assertTrue(prefs.getBoolean("KEY_LOCALE", false));
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", main.getString(R.string.cancel));
        assertEquals("Cancel", Robolectric.buildActivity(EditActivity.class).setup().get().getString(R.string.cancel));
        // onCreate is run again to check that the application applies the stored language when it
        // starts.
        app.onCreate();
        assertEquals("Cancel", app.getString(R.string.cancel));

        // Switching off stores false and returns the running activity's strings to Chinese.
        locale.setChecked(false);
        assertFalse(prefs.getBoolean("KEY_LOCALE", true));
        assertEquals("取消", main.getString(R.string.cancel));
    }

    @Test
    public void protocolEntryOpensTheAgreement() throws Exception {
        MainActivity main = startMain();
        openSettings(main).findViewById(R.id.setting_protocol).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        // The agreement screen is built from the intent the click started, and must show the same
        // protocol text as the first-start dialog.
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        TextView text = TestUtil.find(protocol.getWindow().getDecorView(), TextView.class);
        assertEquals(app.getString(R.string.protocol), text.getText().toString());
    }
}
