/*
 * Draws a translucent mask over the whole view with a full-width transparent band cut out at its
 * vertical centre, and sizes the band from a text size. onDraw lazily creates an offscreen bitmap,
 * a paint and two transfer modes. On each draw it clears that bitmap, fills it with the mask
 * colour, clears the band rectangle and copies the result over the view's own content. setTextSize
 * and onSizeChanged keep the band rectangle centred to the current height.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.veldatra.autoviewer.R;

/**
 * 根据新增文字大小动态设置高亮带
 */
public class GuideView extends FrameLayout
{
    /**
     * Offscreen layer where the mask is built before being copied to the view's canvas.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    //遮罩颜色
    public int backgroundColor;
    //镂空框大小
    public RectF highlightRect;
    //镂空框大小
    public float bandHeight;
    //透射模式
    public PorterDuffXfermode clearXfermode;
    public PorterDuffXfermode srcXfermode;
    /**
     * When false, onDraw draws only the default FrameLayout content and no mask.
     */
    public boolean drawEnabled = true;

    public GuideView(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (drawEnabled)
        {
            if (bitmap == null)
            {
                // Sized from the view at its first draw; later size changes are handled in
                // onSizeChanged.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (this.canvas == null)
            {
                this.canvas = new Canvas(bitmap);
            }
            if (paint == null)
            {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
            }
            if (clearXfermode == null)
            {
                //清空像素
                clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            }
            if (srcXfermode == null)
            {
                srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
            }
            // A value of 0 counts as unset and is replaced by the colour resource.
            if (backgroundColor == 0)
            {
                backgroundColor = ContextCompat.getColor(getContext(), R.color.color_gray_70);
            }
            // Built once from whatever band height is set at this moment; after that only set()
            // updates it.
            if (highlightRect == null)
            {
                highlightRect = new RectF(0, (getHeight() - bandHeight) / 2, getWidth(), (getHeight() + bandHeight) / 2);
            }

            Log.i("GuideView", "onDraw: " + highlightRect);
            //先清空画布像素
            paint.setXfermode(clearXfermode);
            this.canvas.drawPaint(paint);
            //把画笔设置为填充画布
            paint.setXfermode(srcXfermode);
            // SRC replaces every pixel with the mask colour, alpha included, instead of blending
            // with what is already there.
            paint.setColor(backgroundColor);
            this.canvas.drawPaint(paint);
            //单独清空镂空区域的像素
            paint.setXfermode(clearXfermode);
            // Zero corner radii make this a plain rectangle, and CLEAR makes its pixels fully
            // transparent.
            this.canvas.drawRoundRect(highlightRect, 0, 0, paint);
            // Drawn after super.onDraw, so the mask covers the view's own content.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only an existing bitmap is swapped, and the old one is recycled first; if none exists
        // yet, onDraw creates it at the new size.
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        if (highlightRect != null)
        {
            highlightRect.set(0, (getHeight() - bandHeight) / 2, getWidth(), (getHeight() + bandHeight) / 2);
        }
    }

    public void setTextSize(int newSize)
    {
        // Example: size 20 with scaledDensity 2 gives a band of 70 px, so in a view 1000 px tall
        // the band runs from y 465 to y 535.
        bandHeight = newSize * getContext().getResources().getDisplayMetrics().scaledDensity + 30;
        Log.i("GuideView", "setTextSize: " + bandHeight);
        // Before the first draw only bandHeight is stored, and onDraw builds the rectangle from it
        // later.
        if (highlightRect != null)
        {
            highlightRect.set(0, (getHeight() - bandHeight) / 2, getWidth(), (getHeight() + bandHeight) / 2);
            invalidate();
        }
    }


    public GuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }
}
