/*
 * Draws a text view on top of a filled circle in a chosen colour, with a thin black outline and,
 * when the view is selected, a red ring. The colour comes from the paletteColor attribute, or the
 * primary colour if that is absent, and can later be changed through setBgColor. onDraw paints the
 * circles first and the text last.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.veldatra.autoviewer.R;

public class PaletteTextView extends AppCompatTextView
{
    /**
     * 调色板圆背景色
     */
    public int bgColor;
    /**
     * 调色板边到边线距离
     */
    public int borderInset = 20;

    /**
     * How far inside the half-height the red selection ring is drawn, in pixels; it is smaller
     * than borderInset, so the ring lies outside the filled circle.
     */
    public int selectionInset = 10;

    public Paint paint;

    public PaletteTextView(Context context)
    {
        this(context, null);
    }

    public PaletteTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PaletteTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PaletteTextView);
        // Takes the paletteColor attribute as the circle colour, defaulting to the primary
        // color.
        setBgColor(ta.getColor(R.styleable.PaletteTextView_paletteColor, ContextCompat.getColor(context, R.color.colorPrimary)));
        ta.recycle();
    }

    public int getBgColor()
    {
        return bgColor;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // All radii come from the height, centred in the view; for a height of 100 the fill radius
        // is 30, the outline 30.5 and the selection ring 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() / 2f - borderInset, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(0.5f);
        // Half-pixel outline traced just outside the edge of the fill.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() / 2f - borderInset + 0.5f, paint);

        if (isSelected())
        {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);

            paint.setStrokeWidth(5);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() / 2f - selectionInset, paint);
        }
        // Called last so the text is drawn over the circles.
        super.onDraw(canvas);
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
        // Redraws so the new colour shows at once.
        invalidate();
    }
}
