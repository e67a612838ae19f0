/*
 * Shows an image, taken from a URI in the launching intent, in a SubsamplingScaleImageView inside
 * an auto-scrolling layout. Speed, mirror and play state go to the layout, and the text-only hooks
 * do nothing. Page up and down pan the image center by half the view height over 200 ms, pausing
 * auto-scroll and resuming it when the animation completes. A state listener updates panOffset on
 * each center change and, when the image bottom reaches the view bottom during auto-scroll, stops
 * scrolling and resets the image to scale 1 at source point (0, 0) after 500 ms.
 */
package com.veldatra.autoviewer.view;

import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.DisplayBaseActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.widget.AutoScrollRelativeLayout;

public class DisplayPicActivity extends DisplayBaseActivity {
    public AutoScrollRelativeLayout scrollLayout;
    public SubsamplingScaleImageView picView;

    @Override
    public void setContentLayer(FrameLayout frameLayout) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_display_pic, frameLayout, true);
        picView = view.findViewById(R.id.display_pic);
        scrollLayout = view.findViewById(R.id.display_auto_scroll_relative);
    }

    @Override
    public void setSpeed(int speed) {
        scrollLayout.setScrollSpeed(speed);
    }

    @Override
    public void applyColors(int textBgColor, int textColor) {

    }

    @Override
    public void setTextSize(int textSize) {

    }

    @Override
    public void setHighlight(boolean highlight) {

    }

    @Override
    public void setMirror(boolean mirror) {
        scrollLayout.setMirror(mirror);
    }

    @Override
    public void setLineSpace(int lineSpace) {

    }

    @Override
    public void setMargin(int margin) {

    }

    @Override
    public boolean isPlaying() {
        return scrollLayout.isScrolling();
    }

    @Override
    public void startAutoScroll() {
        scrollLayout.scheduleScroll(0);
    }

    @Override
    public void stopAutoScroll() {
        scrollLayout.stopScroll();
    }

    @Override
    public boolean nextPage() {
        final boolean isPlaying = scrollLayout.isScrolling();
        final PointF center = picView.getCenter();
        // With no center available, the method returns false before touching the scroll state, so
        // a running auto-scroll is left as it was.
        if (center == null) {
            return false;
        }
        if (isPlaying) {
            scrollLayout.stopScroll();
        }
        // The center moves down by half the view height, in source pixels. For a view 1200 px
        // tall, center.y grows by 600 at scale 1 and by 300 at scale 2.
        PointF newPoint = new PointF(center.x, center.y + picView.getHeight() / 2F / picView.getScale());
        // Passing the current scale makes the animation a pure pan.
        SubsamplingScaleImageView.AnimationBuilder animationBuilder = picView.animateScaleAndCenter(picView.getScale(), newPoint);
        if (animationBuilder != null) {
            animationBuilder.withOnAnimationEventListener(new SubsamplingScaleImageView.OnAnimationEventListener() {
                @Override
                public void onComplete() {
                    // Scrolling resumes only after the 200 ms pan completes, so the two movements
                    // never overlap. Because the animation is built non-interruptible, the
                    // interrupt callbacks are left empty.
                    if (isPlaying) {
                        scrollLayout.scheduleScroll(0);
                    }
                }

                @Override
                public void onInterruptedByNewAnim() {

                }

                @Override
                public void onInterruptedByUser() {

                }
            }).withDuration(200).withInterruptible(false).start();
        }
        return true;
    }

    @Override
    public boolean prevPage() {
        final boolean isPlaying = scrollLayout.isScrolling();
        final PointF center = picView.getCenter();
        if (center == null) {
            return false;
        }
        if (isPlaying) {
            scrollLayout.stopScroll();
        }
        // Same half-height step as nextPage but subtracted, so the image center moves up toward
        // the top of the source image.
        PointF newPoint = new PointF(center.x, center.y - picView.getHeight() / 2F / picView.getScale());
        SubsamplingScaleImageView.AnimationBuilder animationBuilder = picView.animateScaleAndCenter(picView.getScale(), newPoint);
        if (animationBuilder != null) {
            animationBuilder.withOnAnimationEventListener(new SubsamplingScaleImageView.OnAnimationEventListener() {
                @Override
                public void onComplete() {
                    if (isPlaying) {
                        scrollLayout.scheduleScroll(0);
                    }
                }

                @Override
                public void onInterruptedByNewAnim() {

                }

                @Override
                public void onInterruptedByUser() {

                }
            }).withDuration(200).withInterruptible(false).start();
        }
        return true;
    }

    @Override
    public void setupContent() {
        Uri uri = getIntent().getParcelableExtra("INTENT_KEY_FILE_URI");
        if (uri == null) {
            finish();
            return;
        }
        picView.setImage(ImageSource.uri(uri));
        // This is the same start state that the end-of-image reset restores, and panOffset is
        // zeroed to match it.
        picView.setScaleAndCenter(1, new PointF(0, 0));
        panOffset.x = 0;
        panOffset.y = 0;
        picView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                // panOffset is where the source origin lands in view pixels: the view center minus
                // the scaled center, less 0.5. For a view 1000 px wide at scale 2 with center x
                // 300, x = 500 - 600 - 0.5 = -100.5.
                panOffset.x = picView.getWidth() / 2F - picView.getScale() * newCenter.x - 0.5F;
                panOffset.y = picView.getHeight() / 2F - picView.getScale() * newCenter.y - 0.5F;


                // Only a negative Y offset, meaning the image has moved up, can mean the bottom
                // has been reached.
                if (panOffset.y < 0) {
                    float imageBottom = -picView.getSHeight();
                    // The test is true once the scaled image bottom is at or above the view
                    // bottom. For a view 1200 px tall, an image 3000 px tall and scale 1, the
                    // limit is 1200 - 3000 = -1800, so an offset of -1800 or lower matches.
                    if (panOffset.y <= picView.getHeight() + imageBottom * picView.getScale()) {
                        Log.i("DisplayPicActivity", "到底");
                        // 到底
                        if (scrollLayout.isScrolling()) {
                            // This runs only while auto-scroll is active, so manual panning to the
                            // bottom does not reset the view.
                            scrollLayout.stopScroll();
                            showStopState();
                            scrollLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 500 ms this restores the start state set in
                                    // setupContent.
                                    picView.setScaleAndCenter(1, new PointF(0, 0));
                                    panOffset.x = 0;
                                    panOffset.y = 0;
                                }
                            }, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Written by setupContent, by the center-change listener and by the delayed reset.
     */
    public PointF panOffset = new PointF();
}
