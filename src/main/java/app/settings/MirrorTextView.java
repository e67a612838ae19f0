package app.settings;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Draws its text flipped left to right when mirrored is set, and normally otherwise. setMirror
 * stores the flag and requests a redraw.
 */
public class MirrorTextView extends AppCompatTextView {

    public boolean mirrored;

    public MirrorTextView(Context context) {
        super(context);
    }

    @Override public void onDraw(Canvas canvas) {
        if (mirrored) {
            // flip horizontally around the view's centre
            canvas.save();
            // Integer division sets the pivot. An odd width of 301 pivots at x 150.
            canvas.scale(-1, 1, getWidth()/2, getHeight()/2);
            super.onDraw(canvas);
            // This restore pairs with save, so the flip does not carry over to anything drawn on
            // the canvas after this view.
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public void setMirror(boolean flag) {
        this.mirrored = flag;
        invalidate();
    }
}
