/*
 * A ScrollView that draws itself turned half a turn about its centre when the stored mirror
 * preference is on, and always reports that it can scroll vertically. setMirror changes the flag
 * and redraws.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MirrorScrollView extends ScrollView
{
    public boolean mirror;

    public MirrorScrollView(Context context)
    {
        this(context, null);
    }

    public MirrorScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MirrorScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        SharedPreferences setting = context.getSharedPreferences("auto_viewer_setting", Context.MODE_PRIVATE);
        mirror = setting.getBoolean("KEY_IS_MIRROR", true);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (mirror)
            canvas.scale(-1, -1, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports that it can scroll in either direction, whatever the height of the content.
        return true;
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
        invalidate();
    }
}
