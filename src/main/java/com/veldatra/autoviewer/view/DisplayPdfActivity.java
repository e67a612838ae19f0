/*
 * Shows a PDF, taken from a URI in the launching intent, inside an auto-scrolling layout, and maps
 * the base activity's display hooks onto that layout. Speed, mirror, play state, start and stop go
 * to the layout, while the colour, text size, highlight, line space and margin hooks do nothing.
 * Page up and down shift the PDF by half the view height, stopping auto-scroll for the move and
 * restarting it afterwards if it was running. PageScroller watches scroll progress and ends
 * auto-scroll at the end of the document.
 */
package com.veldatra.autoviewer.view;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.DisplayBaseActivity;

import app.ui.PdfScrollTask;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.source.UriSource;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.widget.AutoScrollRelativeLayout;

public class DisplayPdfActivity extends DisplayBaseActivity {
    public PDFView pdfView;
    public AutoScrollRelativeLayout scrollLayout;

    @Override
    public void setContentLayer(FrameLayout frameLayout) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_display_pdf, frameLayout, true);
        pdfView = view.findViewById(R.id.display_pdf);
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
        // nextPage and prevPage use the same call to resume scrolling after a jump.
        scrollLayout.scheduleScroll(0);
    }

    @Override
    public void stopAutoScroll() {
        scrollLayout.stopScroll();
    }

    @Override
    public boolean nextPage() {
        // The state is read before stopScroll so the restart decision reflects whether scrolling
        // was running before the jump.
        boolean isPlaying = scrollLayout.isScrolling();
        if (isPlaying) {
            scrollLayout.stopScroll();
        }
        // A negative Y offset goes further into the document, so subtracting half the height moves
        // forward: for a view 1800 px tall at offset -2000, the new offset is -2900. prevPage adds
        // the half height instead.
        pdfView.moveTo(pdfView.getCurrentXOffset(), pdfView.getCurrentYOffset() - pdfView.getHeight() / 2F, true);
        if (isPlaying) {
            scrollLayout.scheduleScroll(0);
        }
        return true;
    }

    @Override
    public boolean prevPage() {
        boolean isPlaying = scrollLayout.isScrolling();
        if (isPlaying) {
            scrollLayout.stopScroll();
        }
        pdfView.moveTo(pdfView.getCurrentXOffset(), pdfView.getCurrentYOffset() + pdfView.getHeight() / 2F, true);
        if (isPlaying) {
            scrollLayout.scheduleScroll(0);
        }
        return true;
    }

    @Override
    public void setupContent() {
        // Without a URI the activity finishes and returns before pdfView is configured, so nothing
        // is loaded.
        Uri uri = getIntent().getParcelableExtra("INTENT_KEY_FILE_URI");
        if (uri == null) {
            finish();
            return;
        }

        // Loading starts at page 0, renders annotations, leaves 10 units between pages, fits pages
        // on both axes, and reports scroll progress to PageScroller.
        pdfView.fromSource(new UriSource(uri))
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .spacing(10)
                .onPageScroll(new PageScroller(this))
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }

    /**
     * When auto-scroll reaches the end of the document, it stops and returns to the first page
     * 500 ms later.
     */
    public static class PageScroller implements OnPageScrollListener {
        /**
         * Keeps the activity so the listener can reach its scroll layout and stop state.
         */
        public final DisplayPdfActivity activity;

        public PageScroller(DisplayPdfActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int page, float positionOffset) {
            // positionOffset runs from 0 at the top to 1 at the end of the document. The check
            // also requires auto-scroll to be running, so a manual scroll to the end does not
            // trigger the reset.
            if (positionOffset >= 1 && activity.scrollLayout.isScrolling()) {
                activity.scrollLayout.stopScroll();
                activity.showStopState();
                // The task gets this listener and runs on the layout's message queue after 500 ms.
                activity.scrollLayout.postDelayed(new PdfScrollTask(this), 500);
            }
        }
    }
}
