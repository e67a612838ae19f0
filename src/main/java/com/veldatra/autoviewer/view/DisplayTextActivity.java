/*
 * Shows a text prompt in a MirrorDisplayView placed in a MirrorScrollView, with a GuideView
 * overlay, and applies the base activity's settings for colour, size, highlight, mirror, line
 * space, margin and speed. Text moves by changing the display view's translationY, and
 * scrollTextBy clamps that value between 0 and the scroll view height minus the display's scroll
 * height. Finger drags, stylus flings and page up and down all move the text through scrollTextBy.
 * A GestureDetector gets every touch on the scroll view, and a confirmed single tap toggles play.
 * Auto-scroll is driven by the display view's scrolling flag and its handler's roll message.
 */
package com.veldatra.autoviewer.view;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import app.ui.DisplayBaseActivity;

import app.model.db.PromptItem;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.widget.GuideView;
import com.veldatra.autoviewer.widget.MirrorDisplayView;
import com.veldatra.autoviewer.widget.MirrorScrollView;

import java.util.Locale;

public class DisplayTextActivity extends DisplayBaseActivity {
    public MirrorScrollView scrollView;
    public MirrorDisplayView displayView;
    public GuideView guideView;

    @Override
    public void setContentLayer(FrameLayout frameLayout) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_display_text, frameLayout, true);
        scrollView = view.findViewById(R.id.act_display_scroll_view);
        displayView = view.findViewById(R.id.act_display_display_view);
        guideView = view.findViewById(R.id.act_display_guide);
    }

    @Override
    public void setSpeed(int speed) {
        displayView.setScrollSpeed(speed);
    }

    @Override
    public void applyColors(int textBgColor, int textColor) {
        // The same background colour goes on both the scroll view and the text view so that no gap
        // shows between them.
        scrollView.setBackgroundColor(textBgColor);
        displayView.setTextBgColor(textBgColor);
        displayView.setTextColor(textColor);
    }

    @Override
    public void setTextSize(int textSize) {
        displayView.setTextSize(textSize);
        // The guide's text size is kept in step with the displayed text.
        guideView.setTextSize(textSize);
    }

    @Override
    public void setHighlight(boolean highlight) {
        // GONE also takes the guide out of layout, not just out of sight.
        guideView.setVisibility(highlight ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMirror(boolean mirror) {
        scrollView.setMirror(mirror);
        displayView.setMirror(mirror);
    }

    @Override
    public void setLineSpace(int lineSpace) {
        displayView.setLineSpace(lineSpace);
    }

    @Override
    public void setMargin(int margin) {
        displayView.setMargin(margin);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupContent() {
        scrollView.setOnClickListener(this);
        // When the display view reports that playback stopped, the activity switches its controls
        // to the stop state.
        displayView.setOnPlayStopListener(new MirrorDisplayView.PlayStopListener() {
            @Override
            public void onPlayStop() {
                showStopState();
            }
        });


        final GestureDetector gestureDetector = new GestureDetector(DisplayTextActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onDown: ");
                return super.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onShowPress: ");
                super.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onSingleTapUp: ");
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A finger drag moves the text without animation so it follows the finger.
                // distanceY is positive when the finger moves up, and its sign is flipped when
                // KEY_IS_MIRROR, which defaults to true, is false. Stylus drags are consumed
                // without moving anything, and other tool types go to the default handling.
                if (e2.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    Log.i("DisplayActivity", "GestureDetector " + String.format(Locale.ENGLISH, "onScrollXY: %1$f, %2$f", distanceX, distanceY));
                    if (distanceY != 0) {
                        if (!prefs.getBoolean("KEY_IS_MIRROR", true)) {
                            distanceY = -distanceY;
                        }
                        scrollTextBy(distanceY, false);
                    }
                    return true;
                } else if (e2.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                    return true;
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onLongPress: ");
                super.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i("DisplayActivity", "GestureDetector " + String.format(Locale.ENGLISH, "onFling: %1$f, %2$f", velocityX, velocityY));
                if (e2.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                    // Stylus flings are sorted by velocity. Mostly horizontal flings change speed:
                    // vx -300 with vy 10 increases it, and a rightward fling decreases it. Mostly
                    // vertical flings, with |vx| <= 20 and vy != 0, page: vy -400 calls nextPage
                    // and a positive vy calls prevPage. A diagonal fling such as vx 300 with vy
                    // 300 matches neither and falls through to the default.
                    if (Math.abs(velocityX) > 20 || velocityY == 0) {
                        if (velocityX != 0 && Math.abs(velocityY) <= 20) {
                            if (velocityX < 0) {
                                increaseSpeed();
                            } else {
                                decreaseSpeed();
                            }
                            return true;
                        }
                    } else {
                        if (velocityY < 0) {
                            nextPage();
                        } else {
                            prevPage();
                        }
                        return true;
                    }
                } else if (e2.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    // Finger flings are consumed, so they cause no motion beyond the drag already
                    // applied in onScroll.
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onDoubleTap: ");
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onDoubleTapEvent: ");
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onSingleTapConfirmed: ");
                // Single taps that are confirmed, meaning they are not part of a double tap,
                // toggle playback.
                togglePlay();
                return true;
            }

            @Override
            public boolean onContextClick(MotionEvent e) {
                Log.i("DisplayActivity", "GestureDetector " + "onContextClick: ");
                return super.onContextClick(e);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the scroll view's own touch scrolling
                // never runs and the text moves only through translationY.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        // The prompt extra is optional. Without it the top and bottom texts keep their current
        // values.
        PromptItem prompt = (PromptItem) getIntent().getSerializableExtra("INTENT_KEY_TEXT_PROMPT");
        if (prompt != null) {
            displayView.topText.setText(prompt.title);
            displayView.bottomText.setText(prompt.desc);
        }
    }

    @Override
    public boolean isPlaying() {
        return displayView.scrolling;
    }

    @Override
    public boolean nextPage() {
        Log.i("DisplayActivity", "遥控下");
        // With mirror off the step is negative: for a scroll view 1000 px tall the distance is
        // -500, which lifts the text to show later lines. With mirror on the sign is flipped. The
        // move is animated.
        boolean mirror = prefs.getBoolean("KEY_IS_MIRROR", true);
        float distance = -scrollView.getHeight() / 2F;
        if (mirror) {
            distance = -distance;
        }
        scrollTextBy(distance, true);
        return true;
    }

    @Override
    public boolean prevPage() {
        Log.i("DisplayActivity", "遥控上");
        boolean mirror = prefs.getBoolean("KEY_IS_MIRROR", true);
        float distance = scrollView.getHeight() / 2F;
        if (mirror) {
            distance = -distance;
        }
        scrollTextBy(distance, true);
        return true;
    }

    @Override
    public void startAutoScroll() {
        // The flag is set before the roll message is sent, and stopAutoScroll clears it and drops
        // pending roll messages. The two stay paired.
        displayView.scrolling = true;
        displayView.handler.sendEmptyMessage(MirrorDisplayView.AnimationHandler.MSG_ROLL);
    }

    @Override
    public void stopAutoScroll() {
        displayView.scrolling = false;
        displayView.handler.removeMessages(MirrorDisplayView.AnimationHandler.MSG_ROLL);
    }

    /**
     * translationY stays within [scrollView height - scroll height, 0]. For a view 1000 px tall
     * and a scroll height of 5000 the range is [-4000, 0]. From -3800, a step of -500 clamps to
     * -4000. From -200, a step of +500 clamps to 0. A zero distance returns at once.
     */
    public final void scrollTextBy(float distanceY, boolean animate) {
        if (distanceY == 0) {
            return;
        }
        boolean isYNegative = distanceY < 0;
        float translationScreenHeight = displayView.getTranslationY();
        float minTranslationY = scrollView.getHeight() - displayView.getScrollHeight();
        Log.i("DisplayActivity", "translationScreenHeight: mScrollView height " + scrollView.getHeight());
        if (!isYNegative) {
            if (translationScreenHeight + distanceY >= 0) {
                Log.i("DisplayActivity", "到顶");
                translationScreenHeight = Math.min(0, translationScreenHeight + distanceY);
            } else {
                translationScreenHeight += distanceY;
            }
        } else if (translationScreenHeight + distanceY <= minTranslationY) {
            Log.i("DisplayActivity", "到底");
            translationScreenHeight = Math.max(translationScreenHeight + distanceY, minTranslationY);
        } else {
            translationScreenHeight += distanceY;
        }
        // The 300 ms linear animation is used only when it is requested and auto-scroll is off.
        // While scrolling runs, the translation is set directly.
        if (animate && !displayView.scrolling) {
            displayView.animate().translationY(translationScreenHeight).setDuration(300L).setInterpolator(new LinearInterpolator()).start();
        } else {
            displayView.setTranslationY(translationScreenHeight);
        }
    }
}
