/*
 * Builds the settings panel from dialog_setting and keeps every setting in the
 * "auto_viewer_setting" preferences. A step or reset button reads the stored value, moves it
 * within fixed bounds or back to its default, writes it, refreshes its label and posts one of the
 * shared SettingEvents objects. A palette tap stores both the background and the text colour of
 * the tapped entry. The three switches are handled by separate listener classes. These listeners
 * reach this view's preferences and events fields through their owner reference, so those fields
 * must be set before the listeners are attached.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.model.ColorChangeEvent;
import app.model.HighlightChangeEvent;
import app.model.LineSpaceChangeEvent;
import app.model.LocaleEvent;
import app.model.MarginChangeEvent;
import app.model.MirrorChangeEvent;
import app.model.SpeedChangeEvent;
import app.model.TextSizeChangeEvent;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.view.ProtocolActivity;
import com.veldatra.autoviewer.widget.PaletteTextView;

import org.greenrobot.eventbus.EventBus;

public class SettingView extends LinearLayout implements View.OnClickListener {

    /**
     * Written by onClick and by the three switch listeners through owner.preferences.
     */
    public SharedPreferences preferences;

    /**
     * After any palette tap exactly one of these is marked selected. After construction none is
     * marked if the stored colour matches no entry.
     */
    public PaletteTextView paletteColor1, paletteColor2, paletteColor3, paletteColor4, paletteColor5;

    /**
     * Created once per view. The same instance of each event is posted on every change rather than
     * a new one.
     */
    public SettingEvents events;

    public SettingView(Context context) {
        super(context, null, 0);
        // Inflating with this view as root adds the layout's children to it, so every findViewById
        // below depends on this running first.
        LayoutInflater.from(context).inflate(R.layout.dialog_setting, this);

        // The defaults read here are text size 50, line space 5, speed 50, margin 30, background
        // black, mirror on, and locale and highlight off. The first four and black match the
        // defaults onClick uses, so an unset value shows the same number in its label as the first
        // step starts from.
        preferences = context.getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);

        events = new SettingEvents();

        // Each step, reset, protocol and palette control routes to onClick, which tells them apart
        // by view id.
        findViewById(R.id.setting_text_size_decrease).setOnClickListener(this);
        findViewById(R.id.setting_text_size_default).setOnClickListener(this);

        findViewById(R.id.setting_text_size_increase).setOnClickListener(this);
        findViewById(R.id.setting_line_space_smaller).setOnClickListener(this);

        findViewById(R.id.setting_line_space_default).setOnClickListener(this);
        findViewById(R.id.setting_line_space_bigger).setOnClickListener(this);

        findViewById(R.id.setting_speed_slower).setOnClickListener(this);
        findViewById(R.id.setting_speed_default).setOnClickListener(this);

        findViewById(R.id.setting_speed_faster).setOnClickListener(this);
        findViewById(R.id.setting_margin_decrease).setOnClickListener(this);

        findViewById(R.id.setting_margin_default).setOnClickListener(this);
        findViewById(R.id.setting_margin_increase).setOnClickListener(this);

        // The labels set next show each stored value, or its default when none is stored, before
        // any button is pressed.
        findViewById(R.id.setting_protocol).setOnClickListener(this);

        ((TextView) findViewById(R.id.setting_current_font)).setText(
                getContext().getString(R.string.current_font,
                        preferences.getInt("KEY_TEXT_SIZE", 50)));
        ((TextView) findViewById(R.id.setting_current_space)).setText(
                getContext().getString(R.string.current_space,
                        preferences.getInt("KEY_LINE_SPACE", 5)));
        ((TextView) findViewById(R.id.setting_current_speed)).setText(
                getContext().getString(R.string.current_speed,
                        preferences.getInt("KEY_SPEED", 50)));
        ((TextView) findViewById(R.id.setting_current_margin)).setText(
                getContext().getString(R.string.current_margin,
                        preferences.getInt("KEY_MARGIN", 30)));

        paletteColor1 = findViewById(R.id.setting_color1);
        paletteColor1.setOnClickListener(this);

        paletteColor2 = findViewById(R.id.setting_color2);
        paletteColor2.setOnClickListener(this);

        paletteColor3 = findViewById(R.id.setting_color3);
        paletteColor3.setOnClickListener(this);

        paletteColor4 = findViewById(R.id.setting_color4);
        paletteColor4.setOnClickListener(this);

        paletteColor5 = findViewById(R.id.setting_color5);
        paletteColor5.setOnClickListener(this);

        // mark the palette entry matching the stored background colour
        int bgColor = preferences.getInt("KEY_TEXT_BG_COLOR", Color.BLACK);
        // Only the first entry whose background equals the stored colour is marked. With nothing
        // stored the colour is Color.BLACK.
        if (paletteColor1.getBgColor() == bgColor) {
            paletteColor1.setSelected(true);
        } else if (paletteColor2.getBgColor() == bgColor) {
            paletteColor2.setSelected(true);
        } else if (paletteColor3.getBgColor() == bgColor) {
            paletteColor3.setSelected(true);
        } else if (paletteColor4.getBgColor() == bgColor) {
            paletteColor4.setSelected(true);
        } else if (paletteColor5.getBgColor() == bgColor) {
            paletteColor5.setSelected(true);
        }

        SwitchCompat mirrorSwitch = findViewById(R.id.setting_mirror_switch);
        // The stored state is set before the listener is attached. Restoring the switch therefore
        // does not rewrite the preference or post an event.
        mirrorSwitch.setChecked(preferences.getBoolean("KEY_IS_MIRROR", true));
        mirrorSwitch.setOnCheckedChangeListener(new MirrorSwitchListener(this));

        SwitchCompat localeSwitch = findViewById(R.id.setting_locale_switch);
        localeSwitch.setChecked(preferences.getBoolean("KEY_LOCALE", false));
        // The same order applies here: restore first, then listen.
        localeSwitch.setOnCheckedChangeListener(new LocaleSwitchListener(this, context));

        SwitchCompat highlightSwitch = findViewById(R.id.setting_highlight_switch);
        highlightSwitch.setChecked(preferences.getBoolean("KEY_HIGHLIGHT", false));
        // The highlight switch follows the same restore-then-listen order, with a default of off.
        highlightSwitch.setOnCheckedChangeListener(new HighlightSwitchListener(this));
    }

    @Override public void onClick(View view) {
        // No default branch, so ids not listed below do nothing.
        switch (view.getId()) {
            case R.id.setting_color1:
            case R.id.setting_color2:
            case R.id.setting_color3:
            case R.id.setting_color4:
            case R.id.setting_color5:
                // Every entry is cleared before the tapped one is marked, which keeps a single
                // selection whichever entry was marked before.
                paletteColor1.setSelected(false);
                paletteColor2.setSelected(false);
                paletteColor3.setSelected(false);
                paletteColor4.setSelected(false);
                paletteColor5.setSelected(false);
                PaletteTextView palette = (PaletteTextView) view;
                palette.setSelected(true);
                // Both colours go in one edit, so a reader never sees the new background with the
                // old text colour. The text colour is the tapped entry's current text colour.
                preferences.edit().putInt("KEY_TEXT_BG_COLOR", palette.getBgColor()).putInt("KEY_TEXT_COLOR", palette.getCurrentTextColor()).apply();
                EventBus.getDefault().post(events.colorEvent);
                break;
            case R.id.setting_text_size_decrease: {
                int originValue = preferences.getInt("KEY_TEXT_SIZE", 50);
                // Text size steps by 1 and stops at 10. For example, 11 becomes 10, and 10 stays
                // 10.
                if (originValue > 10) {
                    originValue -= 1;
                }
                // The write, label update and event happen even when the value was already at the
                // bound and did not change.
                preferences.edit().putInt("KEY_TEXT_SIZE", originValue).apply();
                TextView text = findViewById(R.id.setting_current_font);
                text.setText(getContext().getString(R.string.current_font, originValue));
                EventBus.getDefault().post(events.textSizeEvent);
                break;
            }
            case R.id.setting_text_size_default: {
                // The same 50 used as the default when reading, so reset and a fresh install show
                // the same size.
                int defaultValue = 50;
                preferences.edit().putInt("KEY_TEXT_SIZE", defaultValue).apply();
                TextView text = findViewById(R.id.setting_current_font);
                text.setText(getContext().getString(R.string.current_font, defaultValue));
                EventBus.getDefault().post(events.textSizeEvent);
                break;
            }
            case R.id.setting_text_size_increase: {
                int originValue = preferences.getInt("KEY_TEXT_SIZE", 50);
                // Text size stops at 120: 119 becomes 120, and 120 stays 120.
                if (originValue < 120) {
                    originValue += 1;
                }
                preferences.edit().putInt("KEY_TEXT_SIZE", originValue).apply();
                TextView text = findViewById(R.id.setting_current_font);
                text.setText(getContext().getString(R.string.current_font, originValue));
                EventBus.getDefault().post(events.textSizeEvent);
                break;
            }
            case R.id.setting_line_space_smaller: {
                int originValue = preferences.getInt("KEY_LINE_SPACE", 5);
                // Line space steps by 1 and stops at 1. From the default of 5, it goes 4, 3, 2, 1
                // and then stays.
                if (originValue > 1) {
                    originValue -= 1;
                }
                preferences.edit().putInt("KEY_LINE_SPACE", originValue).apply();
                TextView text = findViewById(R.id.setting_current_space);
                text.setText(getContext().getString(R.string.current_space, originValue));
                EventBus.getDefault().post(events.lineSpaceEvent);
                break;
            }
            case R.id.setting_line_space_default: {
                int defaultValue = 5;
                preferences.edit().putInt("KEY_LINE_SPACE", defaultValue).apply();
                TextView text = findViewById(R.id.setting_current_space);
                text.setText(getContext().getString(R.string.current_space, defaultValue));
                EventBus.getDefault().post(events.lineSpaceEvent);
                break;
            }
            case R.id.setting_line_space_bigger: {
                int originValue = preferences.getInt("KEY_LINE_SPACE", 5);
                // Line space stops at 20. From 5, it takes 15 presses to reach it.
                if (originValue < 20) {
                    originValue += 1;
                }
                preferences.edit().putInt("KEY_LINE_SPACE", originValue).apply();
                TextView text = findViewById(R.id.setting_current_space);
                text.setText(getContext().getString(R.string.current_space, originValue));
                EventBus.getDefault().post(events.lineSpaceEvent);
                break;
            }
            case R.id.setting_speed_slower: {
                int originValue = preferences.getInt("KEY_SPEED", 50);
                // Speed steps by 2 but only while above 3. From the default of 50, it goes down
                // 48, 46, and so on to 4, then 2, and stays at 2.
                if (originValue > 3) {
                    originValue -= 2;
                }
                preferences.edit().putInt("KEY_SPEED", originValue).apply();
                TextView text = findViewById(R.id.setting_current_speed);
                text.setText(getContext().getString(R.string.current_speed, originValue));
                EventBus.getDefault().post(events.speedEvent);
                break;
            }
            case R.id.setting_speed_default: {
                int defaultValue = 50;
                preferences.edit().putInt("KEY_SPEED", defaultValue).apply();
                TextView text = findViewById(R.id.setting_current_speed);
                text.setText(getContext().getString(R.string.current_speed, defaultValue));
                EventBus.getDefault().post(events.speedEvent);
                break;
            }
            case R.id.setting_speed_faster: {
                int originValue = preferences.getInt("KEY_SPEED", 50);
                // Speed stops once it is no longer below 100. From 50, 25 presses reach 100, and
                // further presses leave it there.
                if (originValue < 100) {
                    originValue += 2;
                }
                preferences.edit().putInt("KEY_SPEED", originValue).apply();
                TextView text = findViewById(R.id.setting_current_speed);
                text.setText(getContext().getString(R.string.current_speed, originValue));
                EventBus.getDefault().post(events.speedEvent);
                break;
            }
            case R.id.setting_margin_decrease: {
                int originValue = preferences.getInt("KEY_MARGIN", 30);
                // The margin follows the same rule as speed. From the default of 30, it goes 28,
                // 26, and so on down to 2, where it stops.
                if (originValue > 3) {
                    originValue -= 2;
                }
                preferences.edit().putInt("KEY_MARGIN", originValue).apply();
                TextView text = findViewById(R.id.setting_current_margin);
                text.setText(getContext().getString(R.string.current_margin, originValue));
                EventBus.getDefault().post(events.marginEvent);
                break;
            }
            case R.id.setting_margin_default: {
                int defaultValue = 30;
                preferences.edit().putInt("KEY_MARGIN", defaultValue).apply();
                TextView text = findViewById(R.id.setting_current_margin);
                text.setText(getContext().getString(R.string.current_margin, defaultValue));
                EventBus.getDefault().post(events.marginEvent);
                break;
            }
            case R.id.setting_margin_increase: {
                int originValue = preferences.getInt("KEY_MARGIN", 30);
                // From 30, the margin rises by 2 until it reaches 90 after 30 presses, then stays.
                if (originValue < 90) {
                    originValue += 2;
                }
                preferences.edit().putInt("KEY_MARGIN", originValue).apply();
                TextView text = findViewById(R.id.setting_current_margin);
                text.setText(getContext().getString(R.string.current_margin, originValue));
                EventBus.getDefault().post(events.marginEvent);
                break;
            }
            case R.id.setting_protocol: {
                // The protocol button only opens ProtocolActivity. It stores nothing and posts no
                // event.
                Intent intent = new Intent(getContext(), ProtocolActivity.class);
                getContext().startActivity(intent);
                break;
            }
        }
    }

    // shared event instances posted when a setting changes
    public static class SettingEvents {

        /**
         * The fields below are plain instances. The switch listeners reach them through
         * owner.events, and onClick uses them directly.
         */
        public TextSizeChangeEvent textSizeEvent = new TextSizeChangeEvent();

        public SpeedChangeEvent speedEvent = new SpeedChangeEvent();

        public LineSpaceChangeEvent lineSpaceEvent = new LineSpaceChangeEvent();

        public ColorChangeEvent colorEvent = new ColorChangeEvent();

        public MirrorChangeEvent mirrorEvent = new MirrorChangeEvent();

        public LocaleEvent localeEvent = new LocaleEvent();

        public HighlightChangeEvent highlightEvent = new HighlightChangeEvent();

        public MarginChangeEvent marginEvent = new MarginChangeEvent();
    }
}
