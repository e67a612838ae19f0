/*
 * Makes a child view scroll on its own by feeding it synthetic touch gestures, and can draw itself
 * flipped left to right. scheduleScroll posts a DOWN message. ScrollHandler then sends a down
 * event to the single child, followed by a move event every 50 ms that lifts the finger by
 * scrollSpeed/4, and an up event once scrolling is cleared. The scrolling and paused flags are
 * shared by the handler and dispatchTouchEvent. A real touch stops the cycle and marks it paused,
 * and the next real finger lift starts a new gesture 100 ms later.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoScrollRelativeLayout extends RelativeLayout
{
    /**
     * Divided by 4 to give the finger's upward step per 50 ms move; it stays 0 until
     * setScrollSpeed is called, and at 0 the finger does not move.
     */
    public int scrollSpeed;

    public boolean mirror;

    //自动滚动
    public long downTime;
    /**
     * The synthetic gesture's start time and finger position, which the handler updates.
     */
    public int yPosition;

    /**
     * scrolling is set on each DOWN message and cleared by stopScroll; paused marks a stop caused
     * by a real touch, so the next finger lift knows to restart.
     */
    public AtomicBoolean scrolling = new AtomicBoolean(false);
    public AtomicBoolean paused = new AtomicBoolean(false);

    public ScrollHandler handler;

    public AutoScrollRelativeLayout(Context context)
    {
        super(context);
        initialize(context);
    }

    public AutoScrollRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public AutoScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Each restart begins a fresh gesture, because the DOWN branch resets the finger to y=500
     * instead of resuming where the last gesture ended.
     */
    public void scheduleScroll(long delay)
    {
        handler.sendEmptyMessageDelayed(ScrollHandler.MSG_DOWN, delay);
    }

    public final void initialize(Context context)
    {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // the layout has to be built on a thread with a looper, normally the UI thread.
        handler = new ScrollHandler(this);
        SharedPreferences setting = context.getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);
        mirror = setting.getBoolean("KEY_IS_MIRROR", true);
        // Needed so onDraw runs for this ViewGroup and the mirror transform is applied.
        setWillNotDraw(false);
    }

    public void dispatchToChild(MotionEvent event)
    {
        // With zero or several children the synthetic event is dropped; events go straight to the
        // child, bypassing this layout's dispatchTouchEvent, so they never trigger the pause
        // logic.
        if (getChildCount() == 1)
        {
            getChildAt(0).dispatchTouchEvent(event);
        }
    }

    public boolean isScrolling()
    {
        return scrolling.get();
    }

    public void stopScroll()
    {
        scrolling.set(false);
        // Clearing the queue drops any pending DOWN, MOVE or UP message.
        handler.removeCallbacksAndMessages(null);
    }

    public static class ScrollHandler extends Handler
    {
        static final int MSG_DOWN = 1000;
        static final int MSG_MOVE = 1001;
        static final int MSG_UP = 1002;

        /**
         * Weak so that queued messages do not keep a detached layout alive; once it is collected,
         * incoming messages are ignored.
         */
        public WeakReference<AutoScrollRelativeLayout> layoutRef;

        public ScrollHandler(AutoScrollRelativeLayout layout)
        {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AutoScrollRelativeLayout layout = layoutRef.get();
            if (layout == null) return;
            switch (msg.what)
            {
                case MSG_DOWN:
                    layout.scrolling.set(true);
                    layout.downTime = System.currentTimeMillis();
                    layout.yPosition = 500;
                    MotionEvent downEvent = MotionEvent.obtain(layout.downTime,
                            layout.downTime,
                            MotionEvent.ACTION_DOWN, 400, layout.yPosition, 0);
                    layout.dispatchToChild(downEvent);
                    downEvent.recycle();
                    // Sent without delay so the first move follows the down at once.
                    sendEmptyMessage(MSG_MOVE);
                    break;
                case MSG_MOVE:
                    // The float result is narrowed back to int: at speed 50 the step is 12.5, so
                    // 500 becomes 487 on the first move and 474 on the second.
                    layout.yPosition -= layout.scrollSpeed / 4f;
                    MotionEvent moveEvent = MotionEvent.obtain(layout.downTime,
                            System.currentTimeMillis(),
                            MotionEvent.ACTION_MOVE, 400, layout.yPosition, 0);
                    layout.dispatchToChild(moveEvent);
                    moveEvent.recycle();
                    // Reposting every 50 ms keeps the gesture going at the set speed until
                    // scrolling is cleared.
                    if (layout.scrolling.get())
                        sendEmptyMessageDelayed(MSG_MOVE, 50);
                    else
                        sendEmptyMessage(MSG_UP);
                    break;
                case MSG_UP:
                    MotionEvent upEvent = MotionEvent.obtain(layout.downTime,
                            System.currentTimeMillis(),
                            MotionEvent.ACTION_UP, 400, layout.yPosition, 0);
                    layout.dispatchToChild(upEvent);
                    upEvent.recycle();
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A real finger lift after a pause restarts scrolling 100 ms later; the lift itself still
        // reaches the child through super.
        if (paused.get() && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP))
        {
            paused.set(false);
            scheduleScroll(100);
        }
        else if (isScrolling())
        {
            paused.set(true);
            stopScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Flips the canvas left to right about the centre; the scale is not restored, so any later
        // drawing on this canvas is flipped as well.
        if (mirror)
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
        // Redraws so the new orientation shows at once.
        invalidate();
    }

    public void setScrollSpeed(int scrollSpeed)
    {
        // Read on every MOVE message, so a new value takes effect in the gesture that is already
        // running.
        this.scrollSpeed = scrollSpeed;
    }
}
