/*
 * These Robolectric tests write small blank A4 PDFs to the cache and open them, either from the
 * main menu or with a direct intent. They check that keys page the document, that playback scrolls
 * to the end of the last page and then returns to the top, and that the screen closes when no
 * document is given.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.veldatra.autoviewer.view.DisplayPdfActivity;
import com.veldatra.autoviewer.view.MainActivity;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayPdfTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a PDF with the given number of blank A4 pages to one fixed cache file, replacing any
     * earlier one, and returns the file's URI.
     */
    private Uri pdf(int pages) throws Exception {
        File file = new File(app.getCacheDir(), "doc.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(PDRectangle.A4));
            }
            document.save(file);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pdfMenuPicksADocumentAndShowsIt() throws Exception {
        // Granting storage access up front lets the menu skip the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.drain();
        Intent shown = TestUtil.pick(main, R.id.action_pdf, "application/pdf", pdf(1));
        assertEquals(DisplayPdfActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void loadsThePagesAndScrollsThroughThemToTheEnd() throws Exception {
        Intent intent = new Intent(app, DisplayPdfActivity.class).putExtra("INTENT_KEY_FILE_URI", pdf(3));
        DisplayPdfActivity display = Robolectric.buildActivity(DisplayPdfActivity.class, intent).setup().get();
        // Waits until all three pages are counted before anything is measured.
        TestUtil.runUntil(() -> display.pdfView.getPageCount() == 3);
        float half = display.pdfView.getHeight() / 2F;

        display.controlButton.performClick();
        // A negative Y offset means the pages have moved up, and passing 50 px shows that playback
        // really scrolls.
        TestUtil.runUntil(() -> display.pdfView.getCurrentYOffset() < -50);
        assertTrue(display.isPlaying());
        display.controlButton.performClick();
        assertFalse(display.isPlaying());

        float stopped = display.pdfView.getCurrentYOffset();
        // With playback stopped, a down key moves the offset by half the view height and an up key
        // undoes that exactly.
        DisplayTextTest.key(display, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
        assertEquals(stopped - half, display.pdfView.getCurrentYOffset(), 0.01);
        DisplayTextTest.key(display, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
        assertEquals(stopped, display.pdfView.getCurrentYOffset(), 0.01);

        display.controlButton.performClick();
        // Waits for playback to begin first; otherwise the wait for its end would pass at once on
        // the stopped state left from before.
        TestUtil.runUntil(display::isPlaying);
        TestUtil.runUntil(() -> !display.isPlaying());
        // The end is page 2, the third page counted from zero, and a position offset of 1 means it
        // is scrolled fully through; the control shows the stop icon again.
        assertEquals(2, display.pdfView.getCurrentPage());
        assertEquals(1, display.pdfView.getPositionOffset(), 0.001);
        assertEquals(R.drawable.ic_bar_stop, shadowOf(display.controlButton.getDrawable()).getCreatedFromResId());
        // After reaching the end, the view returns to offset 0 on the first page.
        TestUtil.runUntil(() -> display.pdfView.getCurrentYOffset() == 0);
        assertEquals(0, display.pdfView.getCurrentPage());
    }

    @Test
    public void withoutADocumentTheScreenCloses() {
        DisplayPdfActivity display = Robolectric.buildActivity(DisplayPdfActivity.class).setup().get();
        assertTrue(display.isFinishing());
    }
}
