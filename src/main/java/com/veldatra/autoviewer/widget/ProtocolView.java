/*
 * Builds the agreement screen in code: a single TextView holding the agreement string inside a
 * ScrollView. The text is padded 16 dp on every side, converted to pixels by the display density.
 */
package com.veldatra.autoviewer.widget;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.util.ui.DensityUtils;

import com.veldatra.autoviewer.R;

/**
 * Shows the user agreement in a scrolling text.
 */
public class ProtocolView extends ScrollView {
    public ProtocolView(Context context) {
        super(context);
        TextView text = new TextView(context);
        int padding = DensityUtils.dpToPx(context, 16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.protocol);
        addView(text);
    }
}
