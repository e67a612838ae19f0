/*
 * Runnable that sends the PDF view of the PageScroller's activity back to page index 0 through
 * jumpTo, with its second argument false.
 */
package app.ui;

import com.veldatra.autoviewer.view.DisplayPdfActivity;

/**
 * 滚动到第一页的Runnable。
 */
public class PdfScrollTask implements Runnable {

    public final DisplayPdfActivity.PageScroller owner;

    public PdfScrollTask(DisplayPdfActivity.PageScroller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.pdfView.jumpTo(0, false);
    }

}
