/*
 * Base screen for full-screen auto-scrolling display. It owns a control bar with back, settings,
 * play/stop, an elapsed-time text, and a countdown field and button, and it leaves the content
 * view, scrolling and paging to subclasses through abstract methods. Each display setting lives in
 * shared preferences and reaches the subclass through an EventBus handler that rereads the
 * preference, so posting an event is how a settings change takes effect. Playback is switched by
 * togglePlay, which is reached from the control button, the centre or Enter key, and the end of
 * the countdown. A DisplayHandler runs two self-repeating messages: the elapsed clock while
 * playing, and the countdown that starts playback when it reaches zero.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldatra.autoviewer.R;

import app.settings.SettingView;

import app.model.ColorChangeEvent;
import app.model.HighlightChangeEvent;
import app.model.LineSpaceChangeEvent;
import app.model.MarginChangeEvent;
import app.model.MirrorChangeEvent;
import app.model.SpeedChangeEvent;
import app.model.TextSizeChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public abstract class DisplayBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for DisplayHandler: the elapsed-time tick while playing, and the per-second
     * countdown tick before starting.
     */
    private static final int MSG_WHAT_TIME = 1000;
    private static final int MSG_WHAT_DELAY = 1001;

    public ViewGroup controlBar;
    public TextView backButton;
    public TextView settingButton;
    public TextView timelineText;
    public ImageView controlButton;
    public EditText delayEdit;
    public TextView delayButton;
    /**
     * Opened in onCreate from the file auto_viewer_setting. Every setting handler reads through
     * it, and the speed methods write through it.
     */
    public SharedPreferences prefs;

    /**
     * Only the handler increments this, and togglePlay never resets it, so after a stop the clock
     * resumes from its old value.
     */
    public int elapsedSeconds; // 耗时时间，单位秒
    /**
     * Seconds left in the start countdown. Any value above zero means a countdown is running;
     * cancelling or starting playback sets it back to zero.
     */
    public int delaySeconds;
    public DisplayHandler handler;

    /**
     * Lowers the stored speed by 5 and posts SpeedChangeEvent, so that onSpeedChangeEvent hands
     * the new value to setSpeed. Values below 6 are left alone, so from the default 50 the steps
     * run 45, 40 and on down to 5, then stop. It returns true in every case, so the key counts as
     * handled.
     */
    public boolean decreaseSpeed() {
        Log.i("DisplayActivityLog", "减速: ");
        int speed = prefs.getInt("KEY_SPEED", 50);
        if (speed < 6) {
            return true;
        }
        prefs.edit().putInt("KEY_SPEED", speed - 5).apply();
        EventBus.getDefault().post(new SpeedChangeEvent());
        return true;
    }

    /**
     * Paging keys act on release, and speed and play keys act on press. The other phase of the
     * same key is still returned as handled, so one press fires the action once and never reaches
     * default handling. Keys not listed here go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("DisplayActivityLog", "dispatchKeyEvent: " + event);
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Up and fast-forward go to the previous page, and prevPage's result is returned as
            // whether the key was consumed.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return prevPage();
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                return nextPage();
            // Right and next raise the speed by one step of 5; left and previous lower it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                increaseSpeed();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                decreaseSpeed();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                togglePlay();
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Hides the soft keyboard first, then dispatches by view id. If there is no current focus,
     * getWindowToken throws; the catch absorbs this, so the click is still handled.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            // ignore
        }
        switch (v.getId()) {
            case R.id.act_display_bar_back:
                BaseActivity.exit();
                break;

            case R.id.act_display_bar_setting:
                // Settings open in a cancelable dialog, and its view is given the same immersive
                // flags that hideSystemUi sets on the window.
                SettingView view = new SettingView(this);
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                new AlertDialog.Builder(this)
                        .setView(view)
                        .setCancelable(true)
                        .show();
                break;

            case R.id.act_display_bar_control:
                togglePlay();
                break;

            // Toggles the countdown: a running one is cancelled and the controls are reset,
            // otherwise the typed number of seconds starts a new one.
            case R.id.act_display_bar_delay_button:
                if (delaySeconds > 0) {
                    // 取消定时
                    delaySeconds = 0;
                    handler.removeMessages(MSG_WHAT_DELAY);
                    updateDelayButton();
                } else {
                    try {
                        // Empty or non-numeric text throws, is logged, and leaves delaySeconds at
                        // zero or below, so no countdown starts. A negative entry also starts
                        // nothing.
                        delaySeconds = Integer.parseInt(delayEdit.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (delaySeconds > 0) {
                        updateDelayButton();
                        // Clearing queued ticks first keeps only one countdown chain alive. With 3
                        // typed, the field shows "3 s", then "2 s" and "1 s" on the next ticks,
                        // then clears on the third tick. The fourth tick, about 3.9 s after the
                        // click, starts playback.
                        handler.removeMessages(MSG_WHAT_DELAY);
                        handler.sendEmptyMessageDelayed(MSG_WHAT_DELAY, 980);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Views are looked up only after setContentView. Prefs and handler are created before
     * setContentLayer and setupContent, so subclass code running there can already use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.act_base_display);

        controlBar = findViewById(R.id.act_display_bar);
        backButton = findViewById(R.id.act_display_bar_back);
        settingButton = findViewById(R.id.act_display_bar_setting);
        timelineText = findViewById(R.id.act_display_bar_timeline);
        controlButton = findViewById(R.id.act_display_bar_control);
        handler = new DisplayHandler(this);
        prefs = getSharedPreferences("auto_viewer_setting", MODE_PRIVATE);
        delayEdit = findViewById(R.id.act_display_bar_delay_edit);
        delayButton = findViewById(R.id.act_display_bar_delay_button);
        setContentLayer(findViewById(R.id.act_display_content));
        setupContent();

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        delayButton.setOnClickListener(this);

        // Each setting handler ignores its event argument and rereads prefs. Calling them with
        // null applies the stored settings once, before registering for later changes.
        onTextSizeChangeEvent(null);
        onColorChangeEvent(null);
        onSpeedChangeEvent(null);
        onMirrorChangeEvent(null);
        onHighlightChangeEvent(null);
        onMarginChangeEvent(null);
        onTextLineSpaceChangeEvent(null);
        // onDestroy undoes this registration.
        EventBus.getDefault().register(this);
    }
    /**
     * Mirror of decreaseSpeed: adds 5 unless the stored speed is above 94, so from 50 it climbs to
     * 95 and stops there.
     */
    public boolean increaseSpeed() {
        Log.i("DisplayActivityLog", "加速: ");
        int speed = prefs.getInt("KEY_SPEED", 50);
        if (speed > 94) {
            return true;
        }
        prefs.edit().putInt("KEY_SPEED", speed + 5).apply();
        EventBus.getDefault().post(new SpeedChangeEvent());
        return true;
    }

    /**
     * Receives the background and text colours read from prefs, which default to black and white.
     */
    public abstract void applyColors(int bgColor, int textColor);

    @Override
    public void finish() {
        if (isPlaying()) {
            stopAutoScroll();
        }
        super.finish();
    }

    public abstract boolean isPlaying();

    public abstract boolean nextPage();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideSystemUi();
        if (isPlaying()) {
            stopAutoScroll();
            delayButton.setEnabled(true);
            handler.removeMessages(MSG_WHAT_TIME);
            controlButton.setImageResource(R.drawable.ic_bar_stop);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColorChangeEvent(ColorChangeEvent event) {
        // The control tint and the back and settings text turn white only on an exactly black
        // background, and black for any other colour. Below API 21, only the content colours, bar
        // background and timeline colour change.
        int backgroundColor = prefs.getInt("KEY_TEXT_BG_COLOR", Color.BLACK);
        int textColor = prefs.getInt("KEY_TEXT_COLOR", Color.WHITE);
        applyColors(backgroundColor, textColor);
        controlBar.setBackgroundColor(backgroundColor);
        timelineText.setTextColor(textColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (backgroundColor == Color.BLACK) {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.white));
                backButton.setTextColor(Color.WHITE);
                settingButton.setTextColor(Color.WHITE);
            } else {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.black));
                backButton.setTextColor(Color.BLACK);
                settingButton.setTextColor(Color.BLACK);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlightChangeEvent(HighlightChangeEvent event) {
        setHighlight(prefs.getBoolean("KEY_HIGHLIGHT", false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarginChangeEvent(MarginChangeEvent event) {
        setMargin(prefs.getInt("KEY_MARGIN", 30));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMirrorChangeEvent(MirrorChangeEvent event) {
        // Mirroring is on when nothing has been stored, because the default here is true.
        setMirror(prefs.getBoolean("KEY_IS_MIRROR", true));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the queued clock and countdown messages, so neither runs on a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen may sleep only while paused; onResume sets the keep-on flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedChangeEvent(SpeedChangeEvent event) {
        // Speed defaults to 50, the same default that increaseSpeed and decreaseSpeed read.
        setSpeed(prefs.getInt("KEY_SPEED", 50));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextLineSpaceChangeEvent(LineSpaceChangeEvent event) {
        setLineSpace(prefs.getInt("KEY_LINE_SPACE", 5));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextSizeChangeEvent(TextSizeChangeEvent event) {
        setTextSize(prefs.getInt("KEY_TEXT_SIZE", 50));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    public abstract boolean prevPage();

    public abstract void setContentLayer(FrameLayout layout);

    public abstract void setHighlight(boolean isHighlight);

    public abstract void setMirror(boolean isMirror);

    public abstract void setLineSpace(int value);

    public abstract void setMargin(int value);

    public abstract void setSpeed(int value);

    public abstract void setTextSize(int value);

    /**
     * Shows the stopped look: the clock halts, the stop icon appears, the countdown button is
     * enabled, and the tint matches the stored background. It does not call stopAutoScroll itself.
     */
    public void showStopState() {
        handler.removeMessages(MSG_WHAT_TIME);
        controlButton.setImageResource(R.drawable.ic_bar_stop);
        delayButton.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (prefs.getInt("KEY_TEXT_BG_COLOR", Color.BLACK) == Color.BLACK) {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.white));
            } else {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.black));
            }
        }
    }

    /**
     * 隐藏系统UI
     */
    public final void hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly,
        // and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public abstract void setupContent();

    /**
     * Stopping halts the clock and re-enables the countdown button. Starting clears any running
     * countdown (its value, field and queued ticks), so the countdown cannot trigger a second
     * toggle. It then starts scrolling and the clock.
     */
    public void togglePlay() {
        if (isPlaying()) {
            stopAutoScroll();
            controlButton.setImageResource(R.drawable.ic_bar_stop);
            delayButton.setEnabled(true);
            handler.removeMessages(MSG_WHAT_TIME);
        } else {
            controlButton.setImageResource(R.drawable.ic_bar_play);
            delayButton.setEnabled(false);

            delaySeconds = 0;
            delayEdit.setText("");
            delayButton.setText(R.string.confirm);
            handler.removeMessages(MSG_WHAT_DELAY);

            startAutoScroll();
            // The first tick comes after 100 ms, so the clock moves on one second almost at once;
            // later ticks follow every 980 ms.
            handler.sendEmptyMessageDelayed(MSG_WHAT_TIME, 100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (prefs.getInt("KEY_TEXT_BG_COLOR", Color.BLACK) == Color.BLACK) {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.white));
            } else {
                controlButton.setImageTintList(getResources().getColorStateList(android.R.color.black));
            }
        }
    }

    /**
     * While a countdown runs, the play button is disabled and the field shows the remaining
     * seconds, such as "3 s". At zero or below, the play and countdown buttons are enabled and the
     * field and label are reset.
     */
    public final void updateDelayButton() {
        if (delayButton != null) {
            if (delaySeconds > 0) {
                controlButton.setEnabled(false);
                delayEdit.setText(String.format(Locale.ENGLISH, "%1$d s", delaySeconds));
                delayButton.setText(R.string.cancel);
            } else {
                controlButton.setEnabled(true);
                delayButton.setEnabled(true);
                delayEdit.setText("");
                delayButton.setText(R.string.confirm);
            }
        }
    }

    public abstract void startAutoScroll();

    public abstract void stopAutoScroll();

    /**
     * Holds the activity weakly, so queued messages do not keep a closed screen in memory. It is
     * built in onCreate with no Looper argument, so it is bound to the main thread's looper.
     */
    public static class DisplayHandler extends Handler {

        public WeakReference<DisplayBaseActivity> activityRef;

        public DisplayHandler(DisplayBaseActivity activity) {
            activityRef = new WeakReference<DisplayBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DisplayBaseActivity activity = activityRef.get();
            // A message that arrives after the activity has been collected is dropped and not
            // rescheduled, which ends its chain.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_TIME:
                    activity.elapsedSeconds++; // 耗时时间，单位秒

                    if (activity.timelineText != null) {
                        // For 3725 seconds: second is 5, minute is 62 % 60 = 2 and hour is 1,
                        // shown as 01:02:05. Hours do not wrap.
                        int second = activity.elapsedSeconds % 60;
                        int minute = (activity.elapsedSeconds / 60) % 60;
                        int hour = activity.elapsedSeconds / 3600;
                        activity.timelineText.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", hour, minute, second));
                    }
                    // Rescheduling here keeps the clock ticking until a stop path or onDestroy
                    // removes the message.
                    sendEmptyMessageDelayed(MSG_WHAT_TIME, 980);
                    break;
                case MSG_WHAT_DELAY:
                    // At zero, the field is reset and the play button re-enabled before the
                    // simulated click. That click goes through onClick to togglePlay and starts
                    // playback.
                    if (activity.delaySeconds <= 0) {
                        activity.updateDelayButton();
                        activity.controlButton.performClick();
                    } else {
                        activity.delaySeconds--;
                        activity.updateDelayButton();
                        sendEmptyMessageDelayed(MSG_WHAT_DELAY, 980);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
