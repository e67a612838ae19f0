/*
 * Stacks a heading and a body text vertically, styled from stored preferences, and can scroll the
 * whole view up through its own height before sliding it back into place. On each MSG_ROLL,
 * AnimationHandler moves translationY up by scrollSpeed/4 and reposts itself after 50 ms, until
 * the shift reaches the height recorded in onLayout. It then clears scrolling, notifies the
 * PlayStopListener, jumps the view one height downward and animates it back to 0 over 300 ms. The
 * setters update the stored fields and pass each change on to both text views.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.common.util.ui.DensityUtils;
import app.settings.MirrorTextView;

import java.lang.ref.WeakReference;

/**
 * 支持动画的展示视图
 */
public class MirrorDisplayView extends LinearLayout {
    /** 滚动高度 */
    public int scrollHeight;
    /** 滚动速度 */
    public int scrollSpeed;

    /**
     * topText is the heading: larger, centred and ellipsized after three lines. bottomText is
     * left-aligned with no line limit.
     */
    public MirrorTextView topText;
    public MirrorTextView bottomText;

    public boolean mirror;

    //滚动
    public volatile boolean scrolling;

    /** 动画处理 */
    public AnimationHandler handler;

    /**
     * Called once per roll, when the upward shift reaches scrollHeight; it may be null.
     */
    public PlayStopListener playStopListener;

    /**
     * Copies of the stored preferences; margin and lineSpace are in dp and are converted to pixels
     * when applied.
     */
    public int textColor;
    public int textBgColor;
    public int textSize;
    public int margin;
    public int lineSpace;

    public MirrorDisplayView(Context context) {
        this(context, null);
    }

    public MirrorDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        handler = new AnimationHandler(this);
        SharedPreferences setting = context.getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);
        mirror = setting.getBoolean("KEY_IS_MIRROR", true);
        // When a key is missing these defaults apply: speed 50, white text on black, size 50, line
        // spacing 5 dp and margin 30 dp.
        scrollSpeed = setting.getInt("KEY_SPEED", 50);
        textColor = setting.getInt("KEY_TEXT_COLOR", Color.WHITE);
        textBgColor = setting.getInt("KEY_TEXT_BG_COLOR", Color.BLACK);
        textSize = setting.getInt("KEY_TEXT_SIZE", 50);
        lineSpace = setting.getInt("KEY_LINE_SPACE", 5);
        margin = setting.getInt("KEY_MARGIN", 30);

        setBackgroundColor(textBgColor);
        setOrientation(LinearLayout.VERTICAL);

        topText = new MirrorTextView(context);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A fixed 30 dp sits above the heading, while the side margins follow the stored margin.
        topParams.topMargin = DensityUtils.dpToPx(context, 30);
        topParams.leftMargin = DensityUtils.dpToPx(context, margin);
        topParams.rightMargin = DensityUtils.dpToPx(context, margin);
        topText.setLayoutParams(topParams);
        topText.setMaxLines(3);
        topText.setGravity(Gravity.CENTER);
        topText.setEllipsize(TextUtils.TruncateAt.END);
        topText.setTextColor(textColor);
        // The heading is always set 4 units larger than the body.
        topText.setTextSize(textSize + 4);
        // Adds the dp value, converted to pixels, as extra spacing between lines, with the
        // multiplier kept at 1.
        topText.setLineSpacing(DensityUtils.dpToPxFloat(context, lineSpace), 1);
        topText.setMirror(mirror);
        addView(topText);

        bottomText = new MirrorTextView(context);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fixed 20 dp gap between the heading and the body.
        bottomParams.topMargin = DensityUtils.dpToPx(context, 20);
        bottomParams.leftMargin = DensityUtils.dpToPx(context, margin);
        bottomParams.rightMargin = DensityUtils.dpToPx(context, margin);
        bottomText.setLayoutParams(bottomParams);
        bottomText.setGravity(Gravity.LEFT);
        bottomText.setTextColor(textColor);
        bottomText.setTextSize(textSize);
        bottomText.setLineSpacing(DensityUtils.dpToPxFloat(context, lineSpace), 1);
        bottomText.setMirror(mirror);
        addView(bottomText);
    }

    /**
     * 执行滚动
     */
    public static class AnimationHandler extends Handler {
        /** 开始动画 */
        public static final int MSG_ROLL = 1000;

        /* 重置 */
        private static final int MSG_RESET = 1001;

        /**
         * Weak so that a queued roll does not keep a removed view alive; messages for a collected
         * view are ignored.
         */
        public WeakReference<MirrorDisplayView> viewRef;

        public AnimationHandler(MirrorDisplayView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MirrorDisplayView displayView = viewRef.get();
            if (displayView == null) return;
            switch (msg.what) {
                case MSG_ROLL:
                    // translationY is negative while rolling upward, so its magnitude is what gets
                    // compared with the height.
                    float absTranslation = Math.abs(displayView.getTranslationY());
                    // Moves up by speed/4 every 50 ms until the offset reaches the laid-out
                    // height, e.g. speed 50 gives 12.5 px per step, 250 px a second.
                    if (absTranslation < displayView.scrollHeight) {
                        displayView.setTranslationY(displayView.getTranslationY() - displayView.scrollSpeed / 4f);
                        sendEmptyMessageDelayed(MSG_ROLL, 50);
                    } else {
                        displayView.scrolling = false;
                        if (displayView.playStopListener != null) {
                            displayView.playStopListener.onPlayStop();
                        }
                        // Jumps to a positive offset, one full height below the resting place, so
                        // the reset animation slides the view up into position.
                        displayView.setTranslationY(displayView.scrollHeight);
                        sendEmptyMessage(MSG_RESET);
                    }
                    break;
                case MSG_RESET:
                    // The 300 ms slide runs on the view's animator, so the handler posts no
                    // further messages.
                    displayView.animate().translationY(0).setDuration(300).start();
                    break;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Height in pixels from the layout bounds; a roll that starts before the first layout sees
        // 0 and ends on its first message.
        scrollHeight = b - t;
        Log.i("MirrorDisplayView", "onLayout scrollHeight: " + scrollHeight);
    }

    public int getScrollHeight() {
        return scrollHeight;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
        topText.setLineSpacing(DensityUtils.dpToPxFloat(getContext(), lineSpace), 1);
        bottomText.setLineSpacing(DensityUtils.dpToPxFloat(getContext(), lineSpace), 1);
    }

    /**
     * Converts the dp value to pixels for both texts' side margins; requestLayout applies the new
     * params.
     */
    public void setMargin(int margin) {
        LayoutParams topParams = (LayoutParams) topText.getLayoutParams();
        topParams.leftMargin = DensityUtils.dpToPx(getContext(), margin);
        topParams.rightMargin = DensityUtils.dpToPx(getContext(), margin);
        LayoutParams bottomParams = (LayoutParams) bottomText.getLayoutParams();
        bottomParams.leftMargin = DensityUtils.dpToPx(getContext(), margin);
        bottomParams.rightMargin = DensityUtils.dpToPx(getContext(), margin);
        requestLayout();
    }

    /**
     * Passes the flag on to both text views; this layout does not flip its own canvas.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        topText.setMirror(mirror);
        bottomText.setMirror(mirror);
        invalidate();
    }

    public void setOnPlayStopListener(PlayStopListener listener) {
        playStopListener = listener;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * The background fills the whole view, behind both texts.
     */
    public void setTextBgColor(int textBgColor) {
        this.textBgColor = textBgColor;
        setBackgroundColor(textBgColor);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        topText.setTextColor(this.textColor);
        bottomText.setTextColor(this.textColor);
    }

    /**
     * Keeps the heading 4 units larger than the body, as the constructor does.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        topText.setTextSize(textSize + 4);
        bottomText.setTextSize(textSize);
    }

    public interface PlayStopListener {
        void onPlayStop();
    }
}
